/*
 * Lets callers read the item list, ttl and server time of a parsed response without knowing its
 * type.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 回复数据解析接口
 */
public interface ResponseData {
    public List<Serializable> getData();

    public int getTtl();

    public long getSTime();
}
