/*
 * Parses a whole discovery response string into header values plus three lists: albums, top
 * publishers and categories. parse reads the header keys, then walks the data array and hands each
 * card to a private helper chosen by its contentid. Each helper delegates every item to the
 * matching item class's parse. Any JSONException in the header, the data array or a card's items
 * aborts the whole parse with null. getData exposes only the category list, so callers using the
 * ResponseData interface see categories while albums and publishers need their own getters.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import android.text.TextUtils;

import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ODiscoveryData represents a complete discovery data bean.
 */
public class ODiscoveryData implements ResponseData, Serializable {

    private int count;
    private String msg;
    private int reset;
    private int ret;
    private long stime;
    private int ttl;
    private String UPack;

    /**
     * Start empty so a response lacking a card still yields empty lists, not null.
     */
    private List<Serializable> albumData = new ArrayList<>();
    private List<Serializable> topPublisherData = new ArrayList<>();
    private List<Serializable> categoryData = new ArrayList<>();

    /**
     * Null or empty input returns null at once. The data key is required: getJSONArray throws when
     * it is missing, which is logged and turns into null. ttl falls back to 3600 when the key is
     * absent.
     */
    public static ODiscoveryData parse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                ODiscoveryData discoveryData = new ODiscoveryData();

                discoveryData.setCount(json.optInt("count"));
                discoveryData.setMsg(json.optString("msg"));
                discoveryData.setReset(json.optInt("reset"));
                discoveryData.setRet(json.optInt("ret"));
                discoveryData.setStime(json.optLong("stime"));
                discoveryData.setTtl(json.optInt("ttl", 3600));
                discoveryData.setUPack(json.optString("upack"));

                JSONArray dataArr = json.getJSONArray("data");

                if (dataArr != null) {
                    JSONObject partJson;
                    for (int i = 0; i < dataArr.length(); i++) {
                        // getJSONObject throws for an entry that is not an object, which also ends
                        // the whole parse.
                        partJson = dataArr.getJSONObject(i);
                        if (partJson != null) {
                            // each card is identified by its contentid
                            switch (partJson.optString("contentid")) {
                                case "hot_album_card":
                                    // Setters assign rather than append, so a repeated card
                                    // replaces the list from an earlier one.
                                    discoveryData.setAlbumData(parseAlbum(partJson));
                                    break;
                                case "hot_pa_card":
                                    discoveryData.setTopPublisherData(parseTopPublisher(partJson));
                                    break;
                                case "hot_cg_card":
                                    discoveryData.setCategoryData(parseCategory(partJson));
                                    break;
                                // Cards with any other contentid, including a missing one that
                                // optString turns into an empty string, are skipped.
                                default:
                                    break;
                            }
                        }
                    }
                }

                return discoveryData;
            } catch (JSONException e) {
                Logger2.logDebug(ODiscoveryData.class.getSimpleName(), "Parse Exception", e);
            }
        }

        return null;
    }

    /**
     * A missing items key throws and aborts the enclosing parse. An item that OAlbum.parse cannot
     * read is added as null, so list positions match the JSON array.
     */
    private static List<Serializable> parseAlbum(JSONObject json) throws JSONException {
        JSONArray itemsArr = json.getJSONArray("items");

        List<Serializable> data = new ArrayList<>();
        if (itemsArr != null) {
            for (int i = 0; i < itemsArr.length(); i++) {
                OAlbum item = OAlbum.parse(itemsArr.getJSONObject(i));
                data.add(item);
            }
        }

        return data;
    }

    /**
     * Same shape as parseAlbum, but each item goes through Publisher.parse and its result is added
     * without a null check.
     */
    private static List<Serializable> parseTopPublisher(JSONObject json) throws JSONException {
        JSONArray itemsArr = json.getJSONArray("items");

        List<Serializable> data = new ArrayList<>();
        if (itemsArr != null) {
            for (int i = 0; i < itemsArr.length(); i++) {
                Publisher item = Publisher.parse(itemsArr.getJSONObject(i));
                data.add(item);
            }
        }

        return data;
    }
    
    /**
     * Same shape again with OCategory.parse, which returns null for an item whose images fail to
     * read; that null is kept in the list.
     */
    private static List<Serializable> parseCategory(JSONObject json) throws JSONException {
        JSONArray itemsArr = json.getJSONArray("items");

        List<Serializable> data = new ArrayList<>();
        if (itemsArr != null) {
            for (int i = 0; i < itemsArr.length(); i++) {
                OCategory item = OCategory.parse(itemsArr.getJSONObject(i));
                data.add(item);
            }
        }

        return data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public void setStime(long stime) {
        this.stime = stime;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getUPack() {
        return UPack;
    }

    public void setUPack(String UPack) {
        this.UPack = UPack;
    }

    @Override
    public List<Serializable> getData() {
        return categoryData;
    }

    @Override
    public long getSTime() {
        return 0;
    }

    public List<Serializable> getAlbumData() {
        return albumData;
    }

    public void setAlbumData(List<Serializable> albumData) {
        this.albumData = albumData;
    }

    public List<Serializable> getTopPublisherData() {
        return topPublisherData;
    }

    public void setTopPublisherData(List<Serializable> topPublisherData) {
        this.topPublisherData = topPublisherData;
    }

    public List<Serializable> getCategoryData() {
        return categoryData;
    }

    public void setCategoryData(List<Serializable> categoryData) {
        this.categoryData = categoryData;
    }
}
