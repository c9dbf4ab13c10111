/*
 * Builds a user profile from JSON, keeping the follower and following counts and the list of video
 * image URLs.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
    private int followerCount = 0; // 用户的粉丝数
    private int followingCount = 0;
    private List<String> videoImages = null;

    /**
     * json must not be null, because the first call on it would throw; missing counts become 0.
     */
    public static UserProfile parse(JSONObject json) {
        UserProfile userProfile = new UserProfile();
        json.optString("id");
        json.optString("name");
        json.optString("icon");
        json.optInt("commentcount");
        userProfile.followerCount = json.optInt("follwer_count");
        userProfile.followingCount = json.optInt("following_count");
        json.optInt("praise_count");
        json.optBoolean("followed");
        // The list is always non-null after parse and is empty when video_images is missing.
        userProfile.videoImages = new ArrayList<String>();
        JSONArray jsonArray = json.optJSONArray("video_images");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The try sits inside the loop, so one unreadable entry does not stop the rest
                // from loading.
                try {
                    String picUrl = jsonArray.getString(i);
                    userProfile.videoImages.add(picUrl);
                } catch (JSONException e) {
                    // 跳过无法读取的图片地址
                }
            }
        }
        return userProfile;
    }

    public final int getFollowerCount() {
        return followerCount;
    }

    public final int getFollowingCount() {
        return followingCount;
    }
}
