package com.cmcm.osvideo.sdk.loader.bean;

import org.json.JSONObject;

public final class UserInfo {
    private String id;
    private String country;
    private long modifiedTime;
    private String avatar;
    private String nickname;
    private int likeCount;
    private boolean haveLiked;

    public final String getId() {
        return id;
    }

    public final boolean isHaveLiked() {
        return haveLiked;
    }

    public final void setHaveLiked(boolean haveLiked) {
        this.haveLiked = haveLiked;
    }

    /**
     * Returns null only for null input; missing keys become "", 0 or false.
     */
    public static UserInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.id = json.optString("cid");
            userInfo.country = json.optString("cn");
            json.optLong("st");
            userInfo.modifiedTime = json.optLong("mst");
            json.optString("openid");
            json.optString("rid");
            userInfo.avatar = json.optString("avatar");
            userInfo.nickname = json.optString("nickname");
            userInfo.likeCount = json.optInt("like_count");
            int is_like = json.optInt("have_liked", 0);
            // Only a have_liked value of exactly 1 counts as liked; a missing or different value
            // is false.
            userInfo.haveLiked = (is_like == 1);
            return userInfo;
        }
    }

    public final String getCountry() {
        return country;
    }

    public final long getModifiedTime() {
        return modifiedTime;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getNickname() {
        return nickname;
    }

    public final int getLikeCount() {
        return likeCount;
    }
}
