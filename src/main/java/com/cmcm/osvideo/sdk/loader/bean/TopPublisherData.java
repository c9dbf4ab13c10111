package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPublisherData implements ResponseData, Serializable {
    private int ret = 0;
    private long stime;
    private int ttl;
    private String msg = null;
    private List<Serializable> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public List<Serializable> getData() {
        return data;
    }

    public void setData(List<Serializable> data) {
        this.data = data;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public long getSTime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    /**
     * Returns null for null input and also when there is no data array; malformed JSON throws.
     */
    public static TopPublisherData parse(String jsonData) throws JSONException {
        if (jsonData == null) {
            return null;
        } else {
            JSONObject objRet = new JSONObject(jsonData);
            TopPublisherData impl = new TopPublisherData();
            impl.setRet(objRet.optInt(KEY_RET));
            impl.setStime(objRet.optLong(KEY_STIME));
            // ttl defaults to 3600 when absent.
            impl.setTtl(objRet.optInt(KEYTTL, 3600));
            impl.setMsg(objRet.optString(KEY_R_MSG));
            JSONArray jsData = objRet.optJSONArray(KEY_DATA);
            if (jsData != null) {
                List<Serializable> list = new ArrayList<Serializable>();

                for (int index = 0; index < jsData.length(); ++index) {
                    // Every element must be a JSON object; any other element makes the cast throw.
                    Publisher publisher = Publisher.parse((JSONObject) jsData.get(index));
                    if (publisher != null) {
                        list.add(publisher);
                    }
                }
                // An empty data array gives an empty list rather than null.
                impl.setData(list);
                return impl;
            }
            // 没有data数组时视为无效数据
            return null;
        }
    }

    private static final String KEY_RET = "ret";
    private static final String KEY_STIME = "stime";
    private static final String KEYTTL = "ttl";
    private static final String KEY_R_MSG = "msg";
    private static final String KEY_DATA = "data";
}
