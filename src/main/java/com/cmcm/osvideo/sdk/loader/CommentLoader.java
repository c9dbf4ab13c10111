/*
 * Static entry points for loading, posting and liking comments, plus a process-wide list of
 * videos. Loading and liking put request objects on the application's Volley queue. Posting
 * instead builds the signed body itself, sends it from a new thread with AppUtils.postForm, and
 * posts the listener callback to the UI thread. buildCommonParams, toQueryString and
 * computeSignature produce the signed query body that all three comment request classes send. The
 * videos list is shared state, guarded by videoLock for adding and counting.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.Comment;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.Md5Util;
import com.cmcm.osvideo.sdk.utilities.RequestManager;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class CommentLoader {
    private static final String TAG = "CommentLoader";
    private static final Object videoLock = new Object();
    /**
     * Stays null until the first non-null addVideo call.
     */
    private static List<OVideo> videos = null;

    public static void loadComment(Callback<List<Comment>> listener, String country, String resId,
            int limit, String lastCid, String lastSt, boolean isHotComment) {

        Logger2.logDebug(TAG, String.format("loadComment resId:%s,limit:%s,last_cid:%s,last_st:%s, " +
                "hot:%s", resId, limit, lastCid, lastSt, isHotComment));

        // An empty country or resId fails at once on the caller's thread with a null request,
        // and nothing is queued.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(resId)) {
            if (listener != null) {
                listener.onError(null, new VolleyError("IllegalArgumentException"));
            }
            return;
        }

        CommentListRequest request = new CommentListRequest(isHotComment);
        // setParams must run before add, because the queue may ask for the body on its own thread
        // at any point after the request is added.
        request.setListener(listener);
        request.setParams(country, resId, limit, lastCid, lastSt);

        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).add(request);
    }

    public static void sendComment(final Callback<Comment> listener, final String country,
            final String stoken, final String resId, final String content, final String rid,
            final String nanoTime) {

        // The stoken is masked in the log. The time field logs the current milliseconds and a
        // random number, not nanoTime.
        Logger2.logDebug(TAG, String.format("sendComment stoken:%s,resId:%s,content:%s,rid:%s," +
                "time:%s", "***", resId, content, rid, System.currentTimeMillis() + ":"
                + Math.random()));

        // rid and nanoTime may be empty. An empty rid is left out of the body, while nanoTime is
        // always put as given.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(stoken)
                || TextUtils.isEmpty(resId) || TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.onError(null, new VolleyError("IllegalArgumentException"));
            }
            return;
        }

        final SendCommentRequest request = new SendCommentRequest();
        request.setListener(listener);
        request.setParams(country, stoken, resId, content, rid, nanoTime);

        new Thread() {
            @Override
            public void run() {
                try {
                    // The request never goes through the queue. This is its first getBody call, so
                    // the call returns the UTF-8 signed query.
                    String result = AppUtils.postForm(request.getUrl(), request.getBody());
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        // optInt defaults to -1 here, so a reply without "code" counts as a
                        // failure; {"code":0,"data":[{...}]} succeeds.
                        if (json.optInt("code", -1) == 0) {
                            // Only the first element of "data" is used. An empty or missing array
                            // throws, and the error path below runs.
                            final Comment info = Comment.parse(json.getJSONArray("data")
                                    .getJSONObject(0));
                            if (info != null && listener != null) {
                                // This runs on a background thread, so the callback is posted to
                                // the UI thread.
                                ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(request, info);
                                    }
                                });
                                // Returning here keeps the error callback below from also firing.
                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Reached on a null result, a nonzero or missing code, a null Comment or any
                // thrown error. The error passed is null.
                if (listener != null) {
                    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(request, null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns a new mutable map on each call, which callers extend and then sign. For example,
     * "st" for 1700000000123 ms is "1700000000", and a null aid is sent as the literal "NULL".
     */
    static HashMap<String, String> buildCommonParams(String country) {
        HashMap<String, String> params = new HashMap<>();
        params.put("st", "" + System.currentTimeMillis() / 1000L);
        String aid = DeviceInfo.getAid();
        params.put("aid", aid == null ? "NULL" : aid);
        params.put("country", country);
        params.put("os", "1");
        params.put("app_version", DeviceInfo.getAppVersion());
        params.put("app", "video");
        return params;
    }

    /**
     * Sorts the keys, concatenates each key with its URL-decoded value without separators, and
     * hashes the string with Md5Util. For example, {b:"1", a:"x%20y"} hashes "ax yb1". Because
     * values are decoded first, the URL-encoded "cn" content is signed in its raw form.
     */
    private static String computeSignature(HashMap<String, String> params) {
        Set<String> keys = params.keySet();
        LinkedList<String> sortedNames = new LinkedList<>();
        sortedNames.addAll(keys);
        Collections.sort(sortedNames);
        StringBuffer sb = new StringBuffer();
        for (String key : sortedNames) {
            try {
                sb.append(key).append(URLDecoder.decode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // When decoding fails, the raw value is signed instead.
                sb.append(key).append(params.get(key));
            }
        }
        return Md5Util.hashString(sb.toString());
    }

    /**
     * Builds the signed body for posting a comment. The content is URL-encoded here because
     * toQueryString appends values without encoding them.
     */
    static String buildSendQuery(String country, String stoken, String resId, String content, String rid, String nanoTime) {
        HashMap<String, String> params = buildCommonParams(country);
        params.put("stoken", stoken);
        params.put("resid", resId);
        params.put("nanotime", nanoTime);
        try {
            params.put("cn", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }

        // An empty or null rid leaves "rid" out of both the body and the signature.
        if (!TextUtils.isEmpty(rid)) {
            params.put("rid", rid);
        }

        return toQueryString(params);
    }

    /**
     * Adds "sg" to the caller's map, so the map passed in is changed by this call. Pairs follow
     * HashMap iteration order, which does not affect the signature because computeSignature sorts
     * the keys. A null map gives "".
     */
    static String toQueryString(HashMap<String, String> params) {
        String queryRequest = "";
        if (params != null) {
            String sign = computeSignature(params);
            // The signature is computed before "sg" is added, so it never covers itself.
            params.put("sg", sign);
            StringBuffer sb = new StringBuffer();
            boolean isFirst = true;

            Set<Map.Entry<String, String>> entries = params.entrySet();

            for (Map.Entry<String, String> entry : entries) {
                if (!isFirst) {
                    sb.append("&");
                } else {
                    isFirst = false;
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            queryRequest = sb.toString();
        }

        return queryRequest;
    }

    public static void likeComment(final Callback<Boolean> listener, String country, String objId,
            String resId, boolean isLike) {

        Logger2.logDebug(TAG, String.format("likeComment obj_id:%s,resid:%s,like:%s", objId, resId,
                isLike));

        // Each check fails straight away on the caller's thread, with a null request, and nothing
        // is queued.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(objId)
                || TextUtils.isEmpty(resId)) {
            if (listener != null) {
                listener.onError(null, new VolleyError("IllegalArgumentException"));
            }
            return;
        }
        LikeCommentRequest request = new LikeCommentRequest();
        request.setListener(listener);
        request.setParams(country, objId, resId, isLike);
        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).add(request);
    }

    /**
     * 添加SDK使用的一些信息到CommentLoader
     */
    public static void addVideo(OVideo video) {
        if (video == null) {
            return;
        }
        // Creates the list once. The second null check under the lock stops two threads that both
        // saw null from each creating a list.
        if (videos == null) {
            synchronized (videoLock) {
                if (videos == null) {
                    videos = new ArrayList<OVideo>();
                }
            }
        }
        synchronized (videoLock) {
            videos.add(video);
        }
    }

    /**
     * 返回已添加的视频中与该video的contentId相同的数量
     */
    public static int countVideo(OVideo video) {
        // Returns 0 when addVideo has never stored a video.
        if (videos == null || videos.size() == 0) {
            return 0;
        }

        int count = 0;
        synchronized (videoLock) {
            for (int i = 0; i < videos.size(); i++) {
                OVideo tmp = videos.get(i);
                // Stored videos with a null content id are never counted. For example, with stored
                // ids A, A and B, countVideo for a video with id A returns 2.
                if (tmp.getContentId() != null
                        && tmp.getContentId().equals(video.getContentId())) {
                    count++;
                }
            }
        }
        return count;
    }

}
