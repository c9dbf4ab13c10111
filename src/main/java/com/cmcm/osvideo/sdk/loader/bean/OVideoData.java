/*
 * Parses a feed response: the header counters and strings, then a data array whose entries become
 * albums, album covers or videos according to their ctype, all kept in one mixed item list.
 * addWithDuplicateCheck later puts newer items at the front of that list and removes older entries
 * that share a content id. The class implements ResponseData so generic loaders can read the
 * items, ttl and server time.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应数据类
 */
public class OVideoData implements ResponseData, Serializable {
    private static final long serialVersionUID = 6721633712962883459L;

    private int count = 0;
    private int reset = 0;
    private int ret = 0;
    private long sTime = 0;
    private int ttl = 0;
    private String msg = null;
    private String uPack = null;
    private String lastupdatetime = null;
    /**
     * Mixes OAlbum, OAlbumCover and OVideo entries; setVideoList may replace it with any list,
     * including null.
     */
    private List<Serializable> itemList = new ArrayList<Serializable>();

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

    @Override
    public List<Serializable> getData() {
        return itemList;
    }

    public void setVideoList(List<Serializable> videoList) {
        this.itemList = videoList;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    /**
     * A null string gives null, and malformed JSON throws from the JSONObject constructor. The ttl
     * defaults to 3600 when absent.
     */
    public static OVideoData parse(String jsonData, String albumId, String mainVideoId) throws JSONException {
        if (jsonData == null) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(jsonData);
        OVideoData videoData = new OVideoData();
        videoData.setCount(jsonObj.optInt(KEY_count));
        videoData.setReset(jsonObj.optInt(KEY_reset));
        videoData.setRet(jsonObj.optInt(KEY_ret));
        videoData.setSTime(jsonObj.optLong(KEY_sTime));
        videoData.setTtl(jsonObj.optInt(KEY_ttl, 3600));
        videoData.setUPack(jsonObj.optString(KEY_uPack));
        videoData.setMsg(jsonObj.optString(KEY_msg));
        videoData.setLastupdatetime(jsonObj.optString(KEY_lastupdatetime));

        JSONArray videoJsonArray = jsonObj.optJSONArray(KEY_data);
        if ((videoJsonArray != null)) {
            // 专辑
            long albumType = Long.decode("0x20");
            long albumCoverType = Long.decode("0x01");
            for (int i = 0; i < videoJsonArray.length(); i++) {
                // Entries that are not JSON objects are skipped.
                JSONObject jsonObject = videoJsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                // An empty or unparsable ctype throws inside decode and leaves 0, so the entry is
                // parsed as a plain video.
                long ctype = 0L;
                try {
                    ctype = Long.decode(jsonObject.optString("ctype"));
                } catch (Throwable e) {
                    // 无法解析的ctype按普通视频处理
                }
                if (albumType == ctype) {
                    OAlbum album = OAlbum.parse(jsonObject);
                    if (album != null) {
                        album.setRecommend(true);
                        videoData.itemList.add(album);
                    }

                } else if (albumCoverType == ctype) {
                    OAlbumCover albumCover = OAlbumCover.parse(jsonObject);
                    if (albumCover != null) {
                        videoData.itemList.add(albumCover);
                    }
                } else {

                    // Videos that OVideo.parse rejects (null) are dropped without an error.
                    OVideo video = OVideo.parse(jsonObject, albumId, mainVideoId);
                    if (video != null) {
                        videoData.itemList.add(video);
                    }
                }
            }
        }

        // A missing or zero count becomes the number of parsed items; for example, 5 entries with
        // one rejected video give 4.
        if (videoData.getCount() == 0) {
            videoData.setCount(videoData.getData().size());
        }

        return videoData;
    }

    /**
     * Walks newItems from last to first. For each ContentItem it removes the existing entry
     * nearest the end with the same content id, and every new item is collected in that reversed
     * order and inserted at the front. For example, existing [X, B] and new [A, B] give [B, A, X].
     * It returns false when newItems is null or empty, or when itemList is null.
     */
    public boolean addWithDuplicateCheck(List<Serializable> newItems) {

        boolean changed = false;
        if (newItems != null && !newItems.isEmpty() && itemList != null) {
            // An empty list takes the new items in their given order, with no duplicate check.
            if (itemList.isEmpty()) {
                itemList.addAll(0, newItems);
                changed = true;
            } else {
                List<Serializable> buffer = new ArrayList<>(10);
                for (int i = newItems.size() - 1; i >= 0; --i) {
                    if (newItems.get(i) instanceof ContentItem) {
                        for (int j = itemList.size() - 1; j >= 0; --j) {
                            if (itemList.get(j) instanceof ContentItem
                                    && ((ContentItem) itemList.get(j)).getContentId()
                                    .equals(((ContentItem) newItems.get(i)).getContentId())) {
                                itemList.remove(j);
                                // Only one match is removed per new item, so an earlier duplicate
                                // in itemList stays.
                                break;
                            }
                        }
                        buffer.add(newItems.get(i));
                    } else {
                        buffer.add(newItems.get(i));
                    }
                }
                itemList.addAll(0, buffer);
                // Every new item goes into buffer, so this is true whenever newItems was
                // non-empty.
                changed = !buffer.isEmpty();
            }
        }
        return changed;
    }

    private static final String KEY_count = "count";
    private static final String KEY_reset = "reset";
    private static final String KEY_ret = "ret";
    private static final String KEY_sTime = "stime";
    private static final String KEY_ttl = "ttl";
    private static final String KEY_uPack = "upack";
    private static final String KEY_msg = "msg";
    private static final String KEY_data = "data";
    private static final String KEY_lastupdatetime = "lastupdatetime";

}
