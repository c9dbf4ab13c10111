/*
 * Parses one JSON page of albums into counters, server fields and a list of OAlbum items, which
 * are then reached through getters and setters. The ResponseData methods give callers the server
 * time, cache lifetime and items.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the album list. Its items are OAlbum.
 */
public class OAlbumData implements ResponseData, Serializable {

    private int count = 0;
    private int reset = 0;
    private int ret = 0;
    private long sTime = 0;
    private int ttl = 0;
    private String msg = null;
    private String uPack = null;
    /**
     * The list is typed as Serializable to match ResponseData.getData, but parse fills it only
     * with OAlbum objects.
     */
    private List<Serializable> itemList = new ArrayList<Serializable>();

    /**
     * Returns null for null or malformed input. Albums that fail to parse are left out.
     */
    public static OAlbumData parse(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            OAlbumData albumData = new OAlbumData();
            albumData.setCount(jsonObj.optInt("count"));
            albumData.setReset(jsonObj.optInt("reset"));
            albumData.setRet(jsonObj.optInt("ret"));
            albumData.setSTime(jsonObj.optLong("stime"));
            // A missing ttl defaults to 3600. Other missing numbers become 0 and missing strings
            // become empty, so msg and uPack are "" rather than null after parse.
            albumData.setTtl(jsonObj.optInt("ttl", 3600));
            albumData.setUPack(jsonObj.optString("upack"));
            albumData.setMsg(jsonObj.optString("msg"));
            JSONArray array = jsonObj.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not a JSON object throws here, and the whole page becomes
                    // null. Only an OAlbum.parse that returns null drops a single album.
                    OAlbum album = OAlbum.parse(array.getJSONObject(i));
                    if (album != null) {
                        albumData.itemList.add(album);
                    }
                }
            }
            // A missing or zero count falls back to the parsed size. For example, no "count" key
            // with three good albums gives count 3.
            if (albumData.getCount() == 0) {
                albumData.setCount(albumData.itemList.size());
            }
            return albumData;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public long getSTime() {
        return sTime;
    }

    public void setSTime(long sTime) {
        this.sTime = sTime;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getUPack() {
        return uPack;
    }

    public void setUPack(String uPack) {
        this.uPack = uPack;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public List<Serializable> getData() {
        return itemList;
    }

    public void setData(List<Serializable> itemList) {
        this.itemList = itemList;
    }
}
