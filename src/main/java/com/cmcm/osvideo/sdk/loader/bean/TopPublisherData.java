/*
 * Parses a response whose data array lists publishers, keeping the return code, server time,
 * message and ttl, which defaults to 3600 when absent. parse accepts a response only when it
 * contains a data array.
 */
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
    /**
     * Stays null until parse or setData assigns a list.
     */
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
     * A null string gives null, and malformed JSON throws JSONException from the constructor.
     */
    public static TopPublisherData parse(String jsonData) throws JSONException {
        if (jsonData == null) {
            return null;
        } else {
            JSONObject json = new JSONObject(jsonData);
            TopPublisherData publisherData = new TopPublisherData();
            publisherData.setRet(json.optInt(KEY_RET));
            publisherData.setStime(json.optLong(KEY_STIME));
            publisherData.setTtl(json.optInt(KEY_TTL, 3600));
            publisherData.setMsg(json.optString(KEY_MSG));
            JSONArray dataArray = json.optJSONArray(KEY_DATA);
            if (dataArray != null) {
                List<Serializable> list = new ArrayList<Serializable>();

                for (int index = 0; index < dataArray.length(); ++index) {
                    // Each element must be a JSON object, because the cast throws
                    // ClassCastException for any other value and that is not caught here.
                    Publisher publisher = Publisher.parse((JSONObject) dataArray.get(index));
                    if (publisher != null) {
                        list.add(publisher);
                    }
                }
                // An empty data array still yields a valid result with an empty list.
                publisherData.setData(list);
                return publisherData;
            }
            // 没有data数组时视为无效数据
            return null;
        }
    }

    private static final String KEY_RET = "ret";
    private static final String KEY_STIME = "stime";
    private static final String KEY_TTL = "ttl";
    private static final String KEY_MSG = "msg";
    private static final String KEY_DATA = "data";
}
