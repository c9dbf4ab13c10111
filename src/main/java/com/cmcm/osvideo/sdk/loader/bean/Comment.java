/*
 * Holds one comment parsed from a server JSON object. parse copies the id, text, modified time,
 * avatar, nickname and like count into a new instance, and the liked flag is the only field that a
 * setter can change afterwards.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import org.json.JSONObject;

public final class Comment {
    private String id;
    private String content;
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

    public static Comment parse(JSONObject json) {
        // A null object gives null rather than an empty comment, so callers must check the result;
        // missing string keys give empty strings and missing numbers give 0.
        if (json == null) {
            return null;
        } else {
            Comment comment = new Comment();
            comment.id = json.optString("cid");
            comment.content = json.optString("cn");
            json.optLong("st");
            comment.modifiedTime = json.optLong("mst");
            json.optString("openid");
            json.optString("rid");
            comment.avatar = json.optString("avatar");
            comment.nickname = json.optString("nickname");
            comment.likeCount = json.optInt("like_count");
            // Only a value of exactly 1 counts as liked; a missing key, 0 or any other number
            // gives false.
            int liked = json.optInt("have_liked", 0);
            comment.haveLiked = (liked == 1);
            return comment;
        }
    }

    public final String getContent() {
        return content;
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
