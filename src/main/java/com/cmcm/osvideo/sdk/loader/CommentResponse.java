/*
 * Turns the JSON reply of a comment-list request into a result code and a list of Comment objects,
 * which CommentListRequest then checks. It also holds a helper that builds the publisher-info GET
 * URL from ORequest.BASE_URL and the common parameters, and queues a UserProfileRequest that
 * reports to the given listener.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.Comment;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;
import com.cmcm.osvideo.sdk.utilities.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponse {
    // 请求结果返回码
    int code = -1;
    // 评论列表
    List<Comment> comments = null;

    /**
     * Private, so instances come only from parse.
     */
    private CommentResponse() {
    }

    /**
     * Returns null for empty input, malformed JSON or a reply without a "data" array. A missing
     * "code" reads as 0, which CommentListRequest treats as success.
     */
    static CommentResponse parse(String commentsResult) {
        if (TextUtils.isEmpty(commentsResult)) {
            return null;
        }
        CommentResponse response = new CommentResponse();
        try {
            JSONObject json = new JSONObject(commentsResult);
            // optInt returns 0 when the key is missing.
            response.code = json.optInt("code");
            int cnt = json.optInt("cnt");
            response.comments = new ArrayList<>();
            JSONArray data = json.getJSONArray("data");
            // Each element of "data" is parsed by Comment.parse and added in the reply's order.
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                Comment comment = Comment.parse(obj);
                response.comments.add(comment);
            }
        } catch (JSONException e) {
            response = null;
        }
        return response;
    }

    /**
     * 拉取视频主页主发布者信息
     */
    public static void requestPublisherInfo(String uid, String token, String publisherId, Callback<UserProfile> listener) {
        // uid, token and publisherId are appended without URL encoding, so they must already be
        // URL-safe.
        StringBuilder sb = new StringBuilder(ORequest.BASE_URL + "publisherinfo");
        sb.append("?").append("userid=").append(uid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("publisher_id=").append(publisherId);
        sb.append(ORequest.getCommonParams());

        UserProfileRequest request = new UserProfileRequest(sb.toString());
        request.setListener(listener);

        // The listener receives the parsed profile or the error through the Volley queue.
        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).add(request);
    }

}
