/*
 * Turns one JSON object from a server response into an album entry and exposes its fields through
 * plain getters and setters, the report accessors and a stick check. parse fills every field from
 * the JSON, appends the images to the list created with the object, and stamps the receive time in
 * seconds. isStickValid later compares that stamp with the current time and the stick lifetime.
 * The watched flag is transient, so a deserialized copy comes back unwatched, while isRecommend is
 * never set by parse and stays false unless a caller sets it.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import com.cmcm.osvideo.sdk.report.Reportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAlbum represents a album data bean.
 */
public class OAlbum implements Reportable, ContentItem, Serializable {
    private static final long serialVersionUID = -5738440247738219645L;

    private String contentId;
    private String ctype;
    private String title;
    /**
     * Not read from JSON; only setRecommend changes it.
     */
    private boolean isRecommend = false;
    private long pubtime;
    private String display;
    private String action;
    /**
     * Only the value 1 marks the entry as sticky; any other value, including 0 when the key is
     * missing, means not sticky.
     */
    private int stick = 0;
    /**
     * Lifetime in seconds, counted from receiveTime, during which a sticky entry stays valid.
     */
    private long stickttl;
    private int stickloc = 0;
    private String cpack;
    private String titlebg;
    private String borderimg;
    private String tag;
    private String clicktype;
    private String clickparam;
    private String offset = null;
    private String dtitle = null;
    private String flag = null;
    private String summary = null;
    private String url = null;
    /**
     * Seconds since the epoch at which parse built this object; 0 until parse or setReceiveTime
     * runs.
     */
    private long receiveTime = 0L;

    /**
     * Created empty with the object so parse can append to it through getImageList; setImageList
     * replaces the list entirely.
     */
    private List<String> imageList = new ArrayList<>();
    private int videoCount = 0;

    /**
     * Transient, so it is not serialized and reads back as false.
     */
    private transient boolean watched = false;
    /**
     * Missing keys do not fail: optString yields an empty string, and optInt and optLong yield 0.
     * Only a JSONException while reading an image entry makes it return null, discarding the
     * partly built album.
     */
    public static OAlbum parse(JSONObject json) {
        try {
            OAlbum album = new OAlbum();
            album.setContentId(json.optString("contentid"));
            album.setCtype(json.optString("ctype"));
            album.setTitle(json.optString("title"));
            album.setPubtime(json.optLong("pubtime"));
            album.setDisplay(json.optString("display"));
            album.setAction(json.optString("action"));
            album.setStick(json.optInt("stick"));
            album.setStickttl(json.optLong("stickttl"));
            album.setStickloc(json.optInt("stickloc"));
            album.setCPack(json.optString("cpack"));
            album.setTitlebg(json.optString("titlebg"));
            album.setBorderimg(json.optString("borderimg"));
            album.setTag(json.optString("tag"));
            album.setClicktype(json.optString("clicktype"));
            album.setClickparam(json.optString("clickparam"));
            album.setOffset(json.optString("offset"));
            album.setDtitle(json.optString("dtitle"));
            album.setFlag(json.optString("flag"));
            album.setSummary(json.optString("summary"));
            album.setUrl(json.optString("url"));
            // The video count comes from the items_cnt key.
            album.setVideoCount(json.optInt("items_cnt"));

            JSONArray images = json.optJSONArray("images");
            if (images != null) {
                // Appends to the album's own list, so images land directly in the returned object.
                List<String> imagesList = album.getImageList();

                for (int i = 0; i < images.length(); i++) {
                    imagesList.add(images.getString(i));
                }
            }

            // receive time is kept in seconds
            album.setReceiveTime(System.currentTimeMillis() / 1000L);

            return album;
        } catch (JSONException e) {
        }
        return null;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    /**
     * Exactly the opposite of isNeedStick: an entry that is not sticky is force-inserted.
     */
    public boolean isForceInsert() {
        return !isNeedStick();
    }

    @Override
    public boolean isNeedStick() {
        return stick == 1;
    }

    /**
     * Valid only while sticky and fewer than stickttl seconds have passed since receipt. With
     * receiveTime 1000, now 1030 and stickttl 60, 30 < 60 so it is valid; at now 1060 it is not. A
     * stickttl of 0 is never valid.
     */
    public boolean isStickValid() {
        return isNeedStick() &&
                System.currentTimeMillis() / 1000L - getReceiveTime() < getStickttl();
    }

    /**
     * Returns the same value as getStickloc.
     */
    public int getStickLock() {
        return stickloc;
    }

    @Override
    public void setWatched(boolean watched) {

        this.watched = watched;
    }

    @Override
    public boolean watched() {
        return watched;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPubtime() {
        return pubtime;
    }

    public void setPubtime(long pubtime) {
        this.pubtime = pubtime;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public long getStickttl() {
        return stickttl;
    }

    public void setStickttl(long stickttl) {
        this.stickttl = stickttl;
    }

    public int getStickloc() {
        return stickloc;
    }

    public void setStickloc(int stickloc) {
        this.stickloc = stickloc;
    }

    public String getCPack() {
        return cpack;
    }

    public void setCPack(String cpack) {
        this.cpack = cpack;
    }

    public String getTitlebg() {
        return titlebg;
    }

    public void setTitlebg(String titlebg) {
        this.titlebg = titlebg;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getDtitle() {
        return dtitle;
    }

    public void setDtitle(String dtitle) {
        this.dtitle = dtitle;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBorderimg() {
        return borderimg;
    }

    public void setBorderimg(String borderimg) {
        this.borderimg = borderimg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getClicktype() {
        return clicktype;
    }

    public void setClicktype(String clicktype) {
        this.clicktype = clicktype;
    }

    public String getClickparam() {
        return clickparam;
    }

    public void setClickparam(String clickparam) {
        this.clickparam = clickparam;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * The report accessors map onto the content id, ctype, display and cpack fields.
     */
    @Override
    public String getReportId() {
        return getContentId();
    }

    @Override
    public String getReportCType() {
        return getCtype();
    }

    @Override
    public String getReportDisplay() {
        return getDisplay();
    }

    @Override
    public String getReportCPack() {
        return getCPack();
    }

    /**
     * Albums carry no refer id, so reports always get null.
     */
    @Override
    public String getReferId() {
        return null;
    }

    public void setVideoCount(int count) {
        this.videoCount = count;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
