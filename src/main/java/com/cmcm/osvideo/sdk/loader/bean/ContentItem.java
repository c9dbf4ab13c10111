/*
 * Marks list items that carry a content id and a flag for being pinned to the top.
 */
package com.cmcm.osvideo.sdk.loader.bean;

public interface ContentItem {
    public String getContentId();
    public boolean isNeedStick();
}
