/*
 * Holds publisher info parsed from JSON. It appears nested in each OVideo and as the list entries
 * of TopPublisherData. The name, icon, description, follow state and red-dot flag can be changed
 * through setters after parsing.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 发布者信息
 */
public class Publisher implements Serializable {
    private static final long serialVersionUID = 9096991183402321875L;

    private String id = null;
    private String name = null;
    private String icon = null;
    private String desc = null;
    private String offset = null;
    private boolean followed = false;
    private boolean showRedDot = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * A null object gives null, which makes OVideo.parse reject the video. Missing strings become
     * empty and a missing followed value becomes false.
     */
    public static Publisher parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        Publisher publisher = new Publisher();
        publisher.id = json.optString(KEY_id);
        publisher.name = json.optString(KEY_name);
        publisher.icon = json.optString(KEY_icon);
        publisher.desc = json.optString(KEY_desc);
        publisher.offset = json.optString(KEY_offset);
        publisher.followed = json.optBoolean(KEY_followed);
        // Only the bit with value 4 in flag matters: flag 6 (binary 110) gives true, 3 gives
        // false, and a missing flag gives false.
        publisher.showRedDot = (json.optInt(KEY_flag, 0) & 0x04) > 0;

        return publisher;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    private static final String KEY_id = "id";
    private static final String KEY_name = "name";
    private static final String KEY_icon = "icon";
    private static final String KEY_desc = "desc";
    private static final String KEY_flag = "flag";
    private static final String KEY_offset = "offset";
    private static final String KEY_followed = "followed";

}
