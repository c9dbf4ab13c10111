/*
 * Keeps the followed publisher ids and the top-following snapshot in memory, backed by FileCache
 * under the keys follow_cache and top_follow_cache, and sends the server requests that change or
 * refresh them. Both fields start null and are filled lazily: read paths call the load methods
 * first, and these read the file only while the field is still null. Changes to the fields happen
 * under lock. Saves are posted to the ThreadUtils.THREAD_IO thread, where each writes the field's
 * value at the time it runs. Follow, unfollow and server sync feed the id list, and
 * fetchTopFollowing replaces the snapshot that clearRedDot edits.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.loader.bean.TopPublisherData;
import com.cmcm.osvideo.sdk.loader.bean.TopPublisherRequest;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public final class FollowManager {

    /**
     * Null means the list is not yet loaded; once loadFollowCache runs it holds the stored ids or
     * an empty list.
     */
    static List<String> followedIds = null;
    /**
     * Holds the last top-following data from the network or the file, and may stay null if neither
     * has supplied any.
     */
    static TopPublisherData topFollowCache = null;
    /**
     * Guards both fields and the FileCache writes of them.
     */
    static final Object lock = new Object();

    public static void fetchFollowingPublishers(String act, String userId, String token, String publisherId, String offset, Callback<List<Publisher>> callback) {
        // Asks for a page of 20, and act selects the request type as mapped in
        // requestFollowingPage.
        requestFollowingPage(act, userId, token, publisherId, 20, offset, callback);
    }

    private static void requestFollowingPage(String act, String userId, String token, String publisherId, int count, String offset, Callback<List<Publisher>> callback) {
        // The query carries act, userid, token, publisher_id, offset and count, then the shared
        // parameters; values are appended as given, with no encoding here.
        StringBuilder url = new StringBuilder(ORequest.BASE_URL).append("following?");
        url.append("act=").append(act)
                .append("&userid=").append(userId)
                .append("&token=").append(token)
                .append("&publisher_id=").append(publisherId)
                .append("&offset=").append(offset)
                .append("&count=").append(count);
        url.append(ORequest.getCommonParams());

        // publisherId also becomes the request's id for comparison with the product id, so a
        // listing for the product's own id also updates followedIds while it is parsed.
        PublisherListRequest request = new PublisherListRequest(url.toString(), publisherId);
        // Act "1" is a first load, "2" loads more and "3" loads newer items; any other value
        // leaves the request type as it is.
        switch (act) {
            case "1":
                request.setRequestType(ORequest.RequestType.TYPE_INIT);
                break;
            case "2":
                request.setRequestType(ORequest.RequestType.TYPE_PULL_MORE);
                break;
            case "3":
                request.setRequestType(ORequest.RequestType.TYPE_PULL_NEW);
                break;
        }
        request.setListener(callback);
        VideoPreloader.submit(request);
    }

    public static void fetchTopFollowing(String userId, String token, String publisherId, final Callback<TopPublisherData> callback) {
        StringBuilder url = new StringBuilder(ORequest.BASE_URL).append("following?act=1")
                .append("&userid=").append(userId)
                .append("&token=").append(token)
                .append("&publisher_id=").append(publisherId)
                .append("&count=20");
        url.append(ORequest.getCommonParams());

        // Always goes to the network. The result is stored under the key that loadTopFollowCache
        // reads, and replaces the snapshot that clearRedDot saves back.
        TopPublisherRequest request = new TopPublisherRequest(url.toString(), "top_follow_cache", ORequest.RequestType.TYPE_ALWAYS_REQUEST_NET_WORK);
        request.setListener(new Callback<TopPublisherData>() {
            @Override
            public final void onSuccess(ORequest<TopPublisherData> request, TopPublisherData data) {
                // The snapshot is replaced before the caller hears of the result, so a clearRedDot
                // run from the callback edits this new data.
                synchronized (lock) {
                    topFollowCache = data;
                }
                callback.onSuccess(request, data);
            }

            @Override
            public final void onError(ORequest<TopPublisherData> request, VolleyError error) {
                callback.onError(request, error);
            }
        });
        VideoPreloader.submit(request);
    }

    public static void setPublisherFollow(String userId, String token, final boolean cancel, final String publisherId, final Callback<FollowResponse> callback) {
        final StringBuilder url = new StringBuilder(ORequest.BASE_URL).append("pbfollow?");
        url.append("userid=").append(userId)
                .append("&token=").append(token)
                .append("&cancel=").append(cancel)
                .append("&publisher_id=").append(publisherId);
        url.append(ORequest.getCommonParams());

        FollowActionRequest followRequest = new FollowActionRequest(Request.Method.DEPRECATED_GET_OR_POST, url.toString(), null);
        followRequest.setListener(new Callback<FollowResponse>() {
            @Override
            public final void onSuccess(ORequest<FollowResponse> request, final FollowResponse info) {
                // Only a successful reply changes the local list. Unfollow removes the id, and
                // follow adds it if missing. Each case posts a save before the caller is notified.
                if (cancel) {
                    if (followedIds == null) {
                        loadFollowCache();
                    }
                    synchronized (lock) {
                        if (followedIds != null) {
                            followedIds.remove(publisherId);
                            saveFollowCache();
                        }
                    }
                } else {
                    addFollowedIdAndSave(publisherId);
                }
                callback.onSuccess(request, info);
            }

            @Override
            public final void onError(ORequest request, VolleyError error) {
                callback.onError(request, error);
            }
        });
        VideoPreloader.submit(followRequest);
    }

    public static void loadFollowCachesAsync() {
        // Both loads run on the IO thread, and each reads the file only if its field is still
        // null, so data already in memory is kept.
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public final void run() {
                loadFollowCache();
                loadTopFollowCache();
            }
        });
    }

    /**
     * Writes on the ThreadUtils.THREAD_IO thread. It stores the list as it is when
     * the task runs, not when it was queued. A null list is stored as an empty one.
     */
    public static void saveFollowCache() {
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    FileCache.getInstance().put("follow_cache", followedIds != null ? followedIds : new ArrayList<>());
                }
            }
        });
    }

    static void loadFollowCache() {
        synchronized (lock) {
            // The file is read only on the first load; later calls keep the list in memory.
            if (followedIds == null) {
                //noinspection unchecked
                followedIds = (List<String>) FileCache.getInstance().get("follow_cache");
            }
            // If the file holds nothing the list starts empty, so after this the field is
            // non-null.
            if (followedIds == null) {
                followedIds = new ArrayList<>();
            }
        }
    }

    static void addFollowedId(String publisherId, boolean saveCache) {
        // The check outside the lock only decides whether to call the loader; loadFollowCache
        // checks again under lock.
        if (followedIds == null) {
            loadFollowCache();
        }
        synchronized (lock) {
            if (followedIds != null) {
                // Duplicates are ignored, so adding the same id twice leaves one entry.
                if (!followedIds.contains(publisherId)) {
                    followedIds.add(publisherId);
                }
            }
        }
        // Callers that add many ids pass false and save once at the end.
        if (saveCache) {
            saveFollowCache();
        }
    }

    static void addFollowedIdAndSave(String publisherId) {
        addFollowedId(publisherId, true);
    }

    /**
     * A list never loaded is loaded first, so the stored ids are cleared and saved too.
     */
    public static void clearFollowed() {
        if (followedIds == null) {
            loadFollowCache();
        }
        synchronized (lock) {
            if (followedIds != null) {
                followedIds.clear();
                saveFollowCache();
            }
        }
    }

    public static boolean isFollowed(String publisherId) {
        // The first call may read the file on the calling thread.
        if (followedIds == null) {
            loadFollowCache();
        }
        synchronized (lock) {
            return followedIds != null && followedIds.contains(publisherId);
        }
    }

    public static int followedCount() {
        synchronized (lock) {
            // Does not load, so it returns 0 until some other call has loaded the list.
            return followedIds == null ? 0 : followedIds.size();
        }
    }

    public static void syncFollowingFromServer() {
        final String productId = VideoSDKManager.getInstance().getProductId();
        String youtubeApiKey = VideoSDKManager.getInstance().getYoutubeApiKey();
        // Without both an API key and a product id, no request is sent.
        if (TextUtils.isEmpty(youtubeApiKey) || TextUtils.isEmpty(productId)) {
            return;
        }
        // Asks for up to 200 followed publishers from the start (act 1, empty offset), with the
        // product id as both user and publisher id and the API key as token.
        requestFollowingPage("1", productId, youtubeApiKey, productId, 200, "", new Callback<List<Publisher>>() {
            @Override
            public final void onSuccess(ORequest<List<Publisher>> request, List<Publisher> publishers) {
                // A non-null reply replaces the local list: it is cleared, refilled without a save
                // per id, and then saved once. For example, a reply with ids a, b, a leaves [a,
                // b]. Errors leave the list untouched.
                if (publishers != null) {
                    clearFollowed();
                    for (Publisher publisher:
                            publishers) {
                        addFollowedId(publisher.getId(), false);
                    }
                    saveFollowCache();
                }
            }

            @Override
            public final void onError(ORequest request, VolleyError error) {
            }
        });
    }

    public static void clearRedDot(Publisher publisher) {
        if (publisher == null) {
            return;
        }
        // Loads the stored snapshot if none is in memory; if there is still none, nothing is
        // changed or saved.
        if (topFollowCache == null) {
            loadTopFollowCache();
        }
        synchronized (lock) {
            if (topFollowCache != null) {
                boolean found = false;
                String id = publisher.getId();

                List<?> data = topFollowCache.getData();
                // Only the first entry whose id matches is changed, and entries that are not
                // Publisher objects are skipped.
                for (Object item : data) {
                    if (item instanceof Publisher) {
                        Publisher topPublisher = (Publisher) item;
                        if (id.equals(topPublisher.getId())) {
                            found = true;
                            topPublisher.setShowRedDot(false);
                            break;
                        }
                    }
                }
                // The caller's object is updated only when its id is present in the snapshot.
                if (found) {
                    publisher.setShowRedDot(false);
                }
                // The snapshot is saved even when no entry matched, and the task writes whatever
                // topFollowCache holds when it runs.
                ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            FileCache.getInstance().put("top_follow_cache", topFollowCache);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike loadFollowCache, an empty file leaves the field null.
     */
    static void loadTopFollowCache() {
        synchronized (lock) {
            if (topFollowCache == null) {
                topFollowCache = (TopPublisherData) FileCache.getInstance().get("top_follow_cache");
            }
        }
    }
}
