/*
 * Builds the loader's network requests. Each public factory fills a fresh builder with an api
 * name, a scenario and hex-string parameters. buildUrl renders those into a query URL, getCacheKey
 * derives the FileCache key, and both are wrapped with the request type into a typed request
 * object. Several factories route through buildRequest, which also chooses the cache key. Some
 * parameter codes depend on the VideoItemType or the SDK level; they are computed on first use
 * into static fields and reused by every later request.
 */
package com.cmcm.osvideo.sdk.loader;

import android.os.Build;
import android.text.TextUtils;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.fragments.RecommendFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.ORequest.RequestType;
import com.cmcm.osvideo.sdk.loader.bean.ODiscoveryRequest;
import com.cmcm.osvideo.sdk.utilities.Logger2;

public class RequestBuilder {

    /**
     * These codes are filled lazily by the factories that need them and are shared across builder
     * instances. Once a code is non-null it is never recomputed.
     */
    private static String recommendCtype = null;
    private static String albumCtype = null;
    private static String detailListCtype = null;

    private static String recommendActionCode = null;
    private static String albumAction = null;
    private static String videoListAction = null;
    private static String freshAction = null;

    /**
     * The instance fields hold one request's parameters. Every factory creates its own builder, so
     * only the static codes carry over from one request to the next.
     */
    private RequestType requestType = RequestType.TYPE_INIT;
    private String offset = null;
    private String apiName = null;
    private String scenario = null;

    private String action = null;
    private String ctype = null;
    private String display = null;
    private String mode = null;
    private String publisherId = null;
    private String token = null;
    private String contentId = null;
    private String detailId = null;
    private String scenarioParam = null;
    private String count = null;


    /**
     * Shared by videolist and detaillist. At SDK 19 and above, 384 renders as 0x0180; below that,
     * 128 renders as 0x0080.
     */
    private static void initVideoListAction() {
        if (videoListAction == null) {
            if (Build.VERSION.SDK_INT >= 19) {
                videoListAction = formatHexCode(384);
            } else {
                videoListAction = formatHexCode(128);
            }
        }
    }


    /**
     * publisherId is never set on this builder, so the cache key depends on the scenario alone.
     * For SCENARIO_ALBUM that key is album_list_data followed by the scenario.
     */
    public static AlbumRequest newAlbumListRequest(RequestType requestType, String offset,
                                                   String scenario) {

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "videoalbum_list";
        requestBuilder.scenario = scenario;
        requestBuilder.action = "0x20";
        requestBuilder.ctype = "0x0020";
        requestBuilder.display = "0x100";
        requestBuilder.mode = "1";
        requestBuilder.offset = offset;

        // For example, with type PULL_MORE and offset 20 the URL becomes BASE_URL +
        // videoalbum_list?act=2&scenario=…&action=0x20&ctype=0x0020&display=0x100&mode=1&offset=20&count=10&userid=…,
        // with the common params appended after that.
        String requestUrl = requestBuilder.buildUrl();
        String cacheKey = getCacheKey(requestBuilder.publisherId, requestBuilder.scenario);
        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        Logger2.logDebug(RequestBuilder.class.getSimpleName(), "urlParam: " + requestUrl);
        return new AlbumRequest(requestUrl, cacheKey, requestBuilder.requestType);
    }

    public static ODiscoveryRequest newTabDiscoverRequest(RequestType requestType,
                                                          String scenario) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "tab_discover";
        requestBuilder.scenario = scenario;
        requestBuilder.action = "0x00a0";
        requestBuilder.ctype = "0x20022";
        requestBuilder.display = "0x0180";
        requestBuilder.mode = "1";

        String requestUrl = requestBuilder.buildUrl();
        String cacheKey = getCacheKey(requestBuilder.publisherId, requestBuilder.scenario);
        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        Logger2.logDebug(RequestBuilder.class.getSimpleName(), "urlParam: " + requestUrl);
        return new ODiscoveryRequest(requestUrl, cacheKey, requestBuilder.requestType);
    }

    public static VideoListRequest newAlbumRequest(RequestType requestType,
                                                   String contentId, String scenario) {

        // 3 renders as 0x0003 and 67 as 0x0043. With any other item type albumCtype stays null,
        // and the check runs again on the next call.
        if (albumCtype == null) {
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                albumCtype = formatHexCode(3);
            } else if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.COMPACT) {
                albumCtype = formatHexCode(67);
            }
        }

        if (albumAction == null) {
            // 448 renders as 0x01C0 and 192 as 0x00C0.
            if (Build.VERSION.SDK_INT >= 19) {
                albumAction = formatHexCode(448);
            } else {
                albumAction = formatHexCode(192);
            }
        }


        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "album";
        requestBuilder.scenario = scenario;

        requestBuilder.action = albumAction;
        requestBuilder.ctype = albumCtype;

        requestBuilder.display = "0x0280";
        requestBuilder.mode = "1";
        requestBuilder.contentId = contentId;

        String requestUrl = requestBuilder.buildUrl();
        // The cache key uses contentId as its sub-key, and the same id is handed to the request as
        // its channel id.
        String cacheKey = getCacheKey(requestBuilder.contentId, requestBuilder.scenario);
        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        Logger2.logDebug(RequestBuilder.class.getSimpleName(), "urlParam: " + requestUrl);
        VideoListRequest videoListRequest = new VideoListRequest(requestUrl, cacheKey,
                requestBuilder.requestType);
        videoListRequest.setChannelId(requestBuilder.contentId);
        return videoListRequest;
    }


    public static VideoListRequest newFreshWithParam(RequestType requestType, String offset,
                                                     String scenarioParam, String scenario) {

        if (freshAction == null) {
            // Same SDK-dependent values as the videolist action: 0x0180 or 0x0080.
            if (Build.VERSION.SDK_INT >= 19) {
                freshAction = formatHexCode(384);
            } else {
                freshAction = formatHexCode(128);
            }
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "fresh";
        requestBuilder.scenario = scenario;
        requestBuilder.action = freshAction;
        requestBuilder.ctype = "0x0002";
        requestBuilder.display = "0x0080";
        requestBuilder.mode = "1";
        requestBuilder.offset = offset;
        requestBuilder.scenarioParam = scenarioParam;

        // buildRequest supplies the cache key. For SCENARIO_DISCOVERY_CATEGORY it is keyed by
        // scenarioParam.
        return requestBuilder.buildRequest();
    }

    public static VideoListRequest newRecommendFreshRequest(RequestType requestType,
                                                            String offset, String scenario) {

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "fresh";
        requestBuilder.scenario = scenario;

        // In debug mode the recommend scenario is sent as the debug scenario. The recommend block
        // below tests the caller's original scenario argument, so its overrides still apply after
        // this swap.
        if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
            if (RecommendFragment.sDebug) {
                requestBuilder.scenario = VideoListFragment.SCENARIO_RECOMMEND_DEBUG;
            }
        }

        requestBuilder.action = "0x0080";
        requestBuilder.ctype = "0x0002";
        requestBuilder.display = "0x0080";
        requestBuilder.mode = "1";
        requestBuilder.offset = offset;

        // 首页推荐数据,单独设置内容参数
        if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
            // Both codes are filled together, and a null in either one recomputes both. ctype 34
            // becomes 0x0022 and 98 becomes 0x0062. The action codes are 417 → 0x01A1, 161 →
            // 0x00A1, 416 → 0x01A0 and 160 → 0x00A0.
            if (recommendCtype == null || recommendActionCode == null) {
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    recommendCtype = formatHexCode(34);
                    if (Build.VERSION.SDK_INT >= 19) {
                        recommendActionCode = formatHexCode(417);
                    } else {
                        recommendActionCode = formatHexCode(161);
                    }
                } else if (VideoSDKManager.getInstance().getVideoItemType()
                        == VideoItemType.COMPACT) {
                    recommendCtype = formatHexCode(98);
                    if (Build.VERSION.SDK_INT >= 19) {
                        recommendActionCode = formatHexCode(416);
                    } else {
                        recommendActionCode = formatHexCode(160);
                    }
                }
            }

            requestBuilder.action = recommendActionCode;
            requestBuilder.ctype = recommendCtype;
            requestBuilder.display = "0x0180";
        }

        return requestBuilder.buildRequest();
    }

    public static VideoListRequest newVideoListRequest(RequestType requestType,
                                                       String offset, String publisherId,
                                                       String token, String scenario) {

        initVideoListAction();

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "videolist";
        requestBuilder.scenario = scenario;

        requestBuilder.action = videoListAction;
        requestBuilder.ctype = "0x0002";
        requestBuilder.display = "0x0080";
        requestBuilder.mode = "1";
        requestBuilder.offset = offset;
        requestBuilder.publisherId = publisherId;
        requestBuilder.token = token;
        // For the recommend scenario, fixed action, ctype and display values replace the
        // SDK-dependent videoListAction and the defaults set above.
        if (VideoListFragment.SCENARIO_RECOMMEND.equals(scenario)) {
            requestBuilder.action = "0x00A0";
            requestBuilder.ctype = "0x0022";
            requestBuilder.display = "0x0180";
        }

        return requestBuilder.buildRequest();
    }

    public static VideoRequest newDetailRequest(RequestType requestType, String detailId,
                                                String scenario) {

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "detail";
        requestBuilder.scenario = scenario;
        requestBuilder.action = "0x0080";
        requestBuilder.ctype = "0x0002";
        requestBuilder.display = "0x0080";
        requestBuilder.mode = "1";
        requestBuilder.detailId = detailId;

        String requestUrl = requestBuilder.buildUrl();
        // The detail id serves as the cache sub-key, so each detail page gets its own cache entry.
        String cacheKey = getCacheKey(requestBuilder.detailId, requestBuilder.scenario);
        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        Logger2.logDebug(RequestBuilder.class.getSimpleName(), "urlParam: " + requestUrl);
        return new VideoRequest(requestUrl, cacheKey, requestBuilder.requestType);
    }

    public static VideoListRequest newDetailListRequest(RequestType requestType, String detailId,
                                                        String publisherId, String count,
                                                        String scenario) {

        // 2 renders as 0x0002 and 66 as 0x0042. With any other item type the field stays null
        // until a later call sets it.
        if (detailListCtype == null) {
            if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                detailListCtype = formatHexCode(2);
            } else if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.COMPACT) {
                detailListCtype = formatHexCode(66);
            }
        }

        initVideoListAction();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "detaillist";
        requestBuilder.scenario = scenario;
        requestBuilder.action = videoListAction;

        requestBuilder.ctype = detailListCtype;
        requestBuilder.display = "0x080";
        requestBuilder.mode = "1";
        requestBuilder.count = count;
        requestBuilder.publisherId = publisherId;
        requestBuilder.detailId = detailId;

        // buildRequest keys the cache by publisherId, so detailId and count do not take part in
        // the key.
        return requestBuilder.buildRequest();
    }

    private String buildUrl() {

        StringBuilder builder = new StringBuilder();
        builder.append(ORequest.BASE_URL);
        builder.append(apiName);
        builder.append("?");

        // INIT, ALWAYS_REQUEST_NET_WORK, NO_CACHE and PRELOAD send act 1, PULL_MORE sends 2 and
        // PULL_NEW sends 3. Any other type leaves act null.
        String act = null;
        switch (requestType) {
            case TYPE_NO_CACHE:
            case TYPE_ALWAYS_REQUEST_NET_WORK:
            case TYPE_INIT:
                act = "1";
                break;
            case TYPE_PRELOAD:
                act = "1";
                break;
            case TYPE_PULL_NEW:
                act = "3";
                break;
            case TYPE_PULL_MORE:
                act = "2";
                break;
            default:
                break;
        }

        String userId = VideoSDKManager.getInstance().getProductId();
        // Values are appended as they are, in this fixed order. A null offset is sent as an empty
        // value, and a missing product id is replaced by the literal text userId.
        builder.append("act=").append(act);
        builder.append("&scenario=").append(scenario);
        builder.append("&action=").append(action);
        builder.append("&ctype=").append(ctype);
        builder.append("&display=").append(display);
        builder.append("&mode=").append(mode);
        builder.append("&offset=").append(offset == null ? "" : offset);
        // count=10 is sent on every request. A caller-supplied count follows it as a second count
        // parameter.
        builder.append("&count=").append(10);
        builder.append("&userid=").append(userId == null ? "userId" : userId);

        if (count != null) {
            builder.append("&count=").append(count);
        }

        if (contentId != null) {
            builder.append("&contentid=").append(contentId);
        }

        // detailId goes out under the same contentid name that contentId uses.
        if (detailId != null) {
            builder.append("&contentid=").append(detailId);
        }

        // The token is only sent together with a publisher id. An empty or null token is replaced
        // by the literal text token.
        if (publisherId != null) {
            builder.append("&publisher_id=").append(publisherId);
            builder.append("&token=").append(TextUtils.isEmpty(token) ? "token" : token);
        }

        if (scenarioParam != null) {
            builder.append("&scenario_param=").append(scenarioParam);
        }

        // The shared parameters from ORequest always close the query string.
        builder.append(ORequest.getCommonParams());

        return builder.toString();
    }

    private VideoListRequest buildRequest() {
        String requestUrl = buildUrl();
        String cacheKey;
        // Discovery-category lists are keyed by scenarioParam; every other list is keyed by
        // publisherId, which may be null.
        if (VideoListFragment.SCENARIO_DISCOVERY_CATEGORY.equals(scenario)) {
            cacheKey = getCacheKey(scenarioParam, scenario);
        } else {
            cacheKey = getCacheKey(publisherId, scenario);
        }

        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        return new VideoListRequest(requestUrl, cacheKey, requestType);
    }

    /**
     * Keys are plain concatenations. Sub-key 123 with scenario 0x01 gives video_list_data1230x01.
     * A null sub-key adds nothing. SCENARIO_ALBUM ignores the sub-key and gives album_list_data
     * plus the scenario.
     */
    public static String getCacheKey(String subKey, String scenario) {
        String cacheKey;
        if (VideoListFragment.SCENARIO_ALBUM.equals(scenario)) {
            // album list cache key is special
            cacheKey = "album_list_data" + scenario;
        } else {
            cacheKey = "video_list_data" + (subKey == null ? "" : subKey) + scenario;
        }
        return cacheKey;
    }

    public static HotPublisherRequest newHotPublishersRequest(RequestType requestType,
                                                              String offset) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.requestType = requestType;
        requestBuilder.apiName = "hot_publishers";
        // With this fixed scenario and no publisher id, the cache key is always
        // video_list_data0x00000.
        requestBuilder.scenario = "0x00000";
        requestBuilder.action = "0x00A0";
        requestBuilder.ctype = "0x20022";
        requestBuilder.display = "0x0180";
        requestBuilder.mode = "1";
        requestBuilder.offset = offset;


        String requestUrl = requestBuilder.buildUrl();
        String cacheKey = getCacheKey(requestBuilder.publisherId, requestBuilder.scenario);
        if (cacheKey == null) {
            Logger2.logError(RequestBuilder.class.getSimpleName(),
                    "Request missing file cache " + requestUrl);
        }
        Logger2.logDebug(RequestBuilder.class.getSimpleName(), "urlParam: " + requestUrl);
        return new HotPublisherRequest(requestUrl, cacheKey, requestBuilder.requestType);
    }


    /**
     * Renders the value in uppercase hex, left-padded to four digits after 0x: 3 gives 0x0003, 448
     * gives 0x01C0 and 417 gives 0x01A1. Values with five or more hex digits are kept whole.
     */
    private static String formatHexCode(int hex) {
        String code = Integer.toHexString(hex).toUpperCase();
        if (code.length() == 1) {
            code = String.format("0x000%s", code);
        } else if (code.length() == 2) {
            code = String.format("0x00%s", code);
        } else if (code.length() == 3) {
            code = String.format("0x0%s", code);
        } else {
            code = String.format("0x%s", code);
        }
        return code;
    }

    /**
     * Returns true when position decodes to a value with any bit of flag set, e.g. flag 1 in 3.
     * Integer.decode accepts "0x", "#" and leading-zero octal forms. Null or unparsable input gives
     * false.
     */
    public static boolean isFlagSet(int flag, String position) {
        try {
            return (Integer.decode(position) & flag) != 0;
        } catch (Exception ex) {
        }

        return false;
    }

}
