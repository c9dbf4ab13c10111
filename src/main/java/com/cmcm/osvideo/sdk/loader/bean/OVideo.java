/*
 * Describes one video item and builds it from a server JSON object. parse fills the fields through
 * setters, takes the type and id from the original URL or the first body video, sets an aspect
 * ratio and stamps the receive time in seconds. The Reportable getters hand back the content id,
 * ctype, display and cpack values for reporting. The stick fields work with the receive time to
 * decide whether a pin is still in force. The comment total adds a count from CommentLoader to the
 * server count. watched and relateUpack are transient, so a deserialized copy starts unwatched and
 * with a null upack.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import android.text.TextUtils;

import com.cmcm.osvideo.sdk.loader.CommentLoader;
import com.cmcm.osvideo.sdk.report.Reportable;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应视频数据类
 */
public class OVideo implements Reportable, ContentItem, Serializable {
    private static final long serialVersionUID = 453899832887777397L;

    private int clickCount = 0; // 点击数（播放次数）
    private int bodySize = 0; // 正文大小
    private int commentCount = 0; // 评论数
    private int commentCountLocal = 0; // 本地评论数
    private int stick = 0; // 服务器是否推荐置顶 1 表示推荐置顶，0表示普通，默认为0
    private long stickttl = 0; // 服务器置顶时间 单位秒 超过着个时间置顶就取消了
    private int stickloc = 0; // 服务器置顶位置 1 表示置顶第一，2置顶第二
    private int likeCount = 0; // 点赞数
    private int duration = 0; // 时长（秒）
    private int shareCount = 0; // 分享数
    private int thirdAds = 0; // 标示是否是3方广告
    private String cType = null; // 接口统计用
    private String display = null; // 上报用visits
    /**
     * Holds one of the TYPE_ constants when parse recognises the URL or error code; otherwise it
     * stays 0, which matches none of them.
     */
    public int videoType;

    /**
     * Returns 1 only for TYPE_FACEBOOK; every other type, including 0 and both YouTube types,
     * gives 0.
     */
    public int getOrigin(){
        int origin = 0; // 默认
        switch (videoType){
            case TYPE_FACEBOOK:
                origin = 1; // 直接FB拿取
                break;
        }
        return origin;
    }


    private long pubTime = 0; // 发布时间戳
    private String originalUrl = null; // 3方视频地址
    private String bodyUrl = null; // 正文
    private String videoId = null; // 3方视频的id
    private String source = null; // 视频来源
    private List<String> keywords = new ArrayList<String>(); // 关键词
    // 唯一标识，key=分配的id+地区／语言（分区）
    private String contentId = null;
    private String author = null; // 作者
    private String title = null; // 标题
    private String url = null; // 素材地址
    private String summary = null; // 视频简介
    private String cPack = null; // 上报
    private String cPid = null;
    private String country = null; // 国家
    private Publisher publisher = null; // 发布者信息
    private String thumbnail = null; // 图片
    private String action = null; // 视频点击地址
    private String offset = null;
    private List<String> categories = new ArrayList<String>(); // 分类
    private String clickText;

    private int posInVideoList; // 该视频对应在视频列表中的位置编号
    private String mAlbumId; // 视频所在专辑ID，视频属于某专辑时值为非空
    private String mMainVideoId; // 用户点击播放的视频ID，主要用于日志统计

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        this.mAlbumId = albumId;
    }

    public String getMainVideoId() {
        return mMainVideoId;
    }

    public void setMainVideoId(String mainVideoId) {
        this.mMainVideoId = mainVideoId;
    }

    @Override
    public String getReferId() {
        // The album id wins over the main video id. Both are stored as passed to parse, so the
        // result is null when both arguments were null.
        return mAlbumId != null ? mAlbumId : mMainVideoId;
    }

    public static final int TYPE_YOUTUBE = 0x10; // youtube 视频
    public static final int TYPE_FACEBOOK = 0x20; // face book视频
    public static final int TYPE_YOUTUBE_SDK = 0x40; // youtube sdk播放的视频

    public int getPosInVideoList() {
        return posInVideoList;
    }

    public void setPosInVideoList(int videoListPos) {
        this.posInVideoList = videoListPos;
    }

    /**
     * 视频宽高比例
     */
    private float mRatio = -1;
    private transient boolean watched = false;

    /**
     * 观看全屏后返回的upack
     */
    public transient String relateUpack = null;

    /** 接收数据时的时间戳（秒）  **/
    private long receiveTime = 0;

    /**
     * The formatted text is cached on the first call, so a later setClickCount does not change
     * what this returns.
     */
    public String getClickCountText() {
        if (clickText != null) {
            return clickText;
        }
        clickText = CommonUtils.formatCount(getClickCount());
        return clickText;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public String getCommentCountText() {
        return CommonUtils.formatCount(getCommentCount());
    }

    /**
     * Asks CommentLoader for the local count on each call and adds it to the server count; for
     * example, 12 from the server plus 3 local gives 15.
     */
    public int getCommentCount() {
        commentCountLocal = CommentLoader.countVideo(this);
        return commentCount + commentCountLocal;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * likeCount holds the server figure, so one is added when the caller reports the video as
     * liked; for example, 99 is formatted as 100.
     */
    public String getLikeCountText(boolean isVideoLiked) {
        return CommonUtils.formatCount(likeCount + (isVideoLiked ? 1 : 0));
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public boolean isForceInsert() {
        return false;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isNeedStick() {
        // Only a stick value of exactly 1 counts here; isStickValid also checks the ttl.
        return this.stick == 1;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public void setStickttl(long stickttl) {
        this.stickttl = stickttl;
    }

    public void setStickloc(int stickloc) {
        this.stickloc = stickloc;
    }

    public String getCPack() {
        return cPack;
    }

    public void setCPack(String cPack) {
        this.cPack = cPack;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * The fallback applies only when contentId is longer than two characters, for example
     * "12345us" gives "us". Otherwise country is returned as stored, which may be empty.
     */
    public String getCountry() {
        // 没有国家时取contentId的最后两位
        if (TextUtils.isEmpty(country) && contentId.length() > 2) {
            return contentId.substring(contentId.length() - 2);
        }
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCType() {
        return cType;
    }

    public void setCType(String cType) {
        this.cType = cType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * json must not be null. The result is null when publisher_info is missing or is not an
     * object, or when reading bodyvideos, categories or keywords throws a JSONException. Missing
     * scalar keys only leave 0 or empty strings.
     */
    public static OVideo parse(JSONObject json, String albumId, String mainVideoId) {
        OVideo video;
        try {
            video = new OVideo();
            video.setClickCount(json.optInt(KEY_clickCount));
            video.setCommentCount(json.optInt(KEY_commentCount));
            video.setLikeCount(json.optInt(KEY_likeCount));
            video.setShareCount(json.optInt(KEY_shareCount));
            video.setOriginalUrl(json.optString(KEY_originalUrl));
            video.setContentId(json.optString(KEY_contentId));
            video.setAuthor(json.optString(KEY_author));
            video.setTitle(json.optString(KEY_title));
            video.setUrl(json.optString(KEY_url));
            video.setStick(json.optInt(KEY_stick));
            video.setStickttl(json.optLong(KEY_stickttl));
            video.setStickloc(json.optInt(KEY_stickloc));
            video.setCPack(json.optString(KEY_cpack));
            video.setCType(json.optString(KEY_ctype));
            video.setAction(json.optString(KEY_action));
            video.setDisplay(json.optString(KEY_display));
            video.setPubTime(json.optLong(KEY_pubtime));

            // A video without publisher info is rejected outright, so callers drop it.
            Publisher publisher = Publisher.parse(json.optJSONObject(KEY_publisher));
            if (publisher == null) {
                return null;
            }
            video.setPublisher(publisher);
            video.setCountry(json.optString(KEY_country));
            video.setSource(json.optString(KEY_source));
            video.setOffset(json.optString(KEY_offset));
            JSONArray videos = json.optJSONArray(KEY_videos);
            // Stays 0 unless the first body video carries an error code.
            int errorCode = 0;
            // Only the first body video supplies the thumbnail, duration and error code; any later
            // entries are ignored.
            if (videos != null && videos.length() > 0) {
                video.setThumbnail(videos.getJSONObject(0).optString(KEY_thumbnail));
                video.setDuration(videos.getJSONObject(0).optInt(KEY_duration));
                errorCode = videos.getJSONObject(0).optInt(KEY_ERROR_CODE, 0);
            }

            // check videoType, first use original url, then use the first body video url
            String checkUrl = video.getOriginalUrl();
            if (TextUtils.isEmpty(checkUrl) && videos != null && videos.length() > 0) {
                checkUrl = videos.getJSONObject(0).optString(KEY_url, null);
            }
            if (checkUrl != null && checkUrl.startsWith("https://www.youtube.com")) {
                int index = checkUrl.lastIndexOf("v=");
                if (index != -1) {
                    video.setVideoType(TYPE_YOUTUBE);
                    video.setVideoId(checkUrl.substring(index + 2));
                }
            } else if (checkUrl != null && checkUrl.startsWith("https://www.facebook.com")) {
                // video id follows the "videos/" part of the url
                int index = checkUrl.lastIndexOf("videos/"); // must hava videos keyword
                if (index != -1) {
                    video.setVideoType(TYPE_FACEBOOK);
                    // The offset of 7 skips the seven characters of "videos/", so ".../videos/123"
                    // gives "123".
                    video.setVideoId(checkUrl.substring(index + 7));
                }
            }
            // Without a body video no ratio is set, and mRatio stays -1.
            if (videos != null && videos.length() > 0) {
                if (video.videoType == TYPE_YOUTUBE) {
                    video.setRatio(1.78f); // 屏幕比例（16:9 尺寸比例）
                } else {
                    // 从缩略图文件名中解析宽高比例
                    parseRatio(video);
                }
            }

            // youtube sdk的error_code
            if (errorCode == 101 || errorCode == 150) {
                // This runs after the URL check and the ratio choice. A YouTube URL with one of
                // these codes therefore keeps the fixed ratio but ends up as TYPE_YOUTUBE_SDK.
                video.videoType = TYPE_YOUTUBE_SDK;
            }

            JSONArray jsonArray = json.optJSONArray(KEY_categories);
            if (jsonArray != null) {
                List<String> categories = new ArrayList<String>();
                // getString can throw for an unreadable element, and the outer catch then turns
                // the whole video into null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String category = jsonArray.getString(i);
                    categories.add(category);
                }
                // A missing array keeps the default empty list, not null.
                video.setCategories(categories);
            }

            jsonArray = json.optJSONArray(KEY_keywords);
            if (jsonArray != null) {
                List<String> keywords = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String keyword = jsonArray.getString(i);
                    keywords.add(keyword);
                }
                video.setKeywords(keywords);
            }

            // 统计：视频所属的专辑的ID
            // 场景如专辑的子视频，或者猜你喜欢的广告封面视频
            video.setAlbumId(albumId);
            // 统计：视频所属的主视频ID
            // 场景为猜你喜欢中的广告位
            video.setMainVideoId(mainVideoId);

            // 记录接受时间戳 这里使用秒级
            video.setReceiveTime(System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            video = null;
        }
        return video;
    }

    public void addCommentCountLocal() {
        ++commentCountLocal;
    }

    /**
     * These are the JSON keys that parse reads; the country comes from "cn".
     */
    private static final String KEY_clickCount = "clickcount";
    private static final String KEY_commentCount = "commentcount";
    private static final String KEY_likeCount = "likecount";
    private static final String KEY_shareCount = "sharecount";
    private static final String KEY_originalUrl = "originalurl";
    private static final String KEY_contentId = "contentid";
    private static final String KEY_author = "author";
    private static final String KEY_title = "title";
    private static final String KEY_url = "url";
    private static final String KEY_stick = "stick";
    private static final String KEY_stickttl = "stickttl";
    private static final String KEY_stickloc = "stickloc";
    private static final String KEY_cpack = "cpack";
    private static final String KEY_ctype = "ctype";
    private static final String KEY_display = "display";
    private static final String KEY_action = "action";
    private static final String KEY_publisher = "publisher_info";
    private static final String KEY_pubtime = "pubtime";
    private static final String KEY_country = "cn";
    private static final String KEY_source = "source";
    private static final String KEY_offset = "offset";
    private static final String KEY_videos = "bodyvideos";
    private static final String KEY_ERROR_CODE = "errorcode";
    private static final String KEY_categories = "categories";
    private static final String KEY_keywords = "keywords";

    private static final String KEY_thumbnail = "thumbnail";
    private static final String KEY_duration = "duration";

    @Override
    public String getReportId() {
        return getContentId();
    }

    @Override
    public String getReportCType() {
        return getCType();
    }

    @Override
    public String getReportDisplay() {
        return getDisplay();
    }

    @Override
    public String getReportCPack() {
        return getCPack();
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return 1.78f;
    }

    /**
     * 根据缩略图文件名中的分辨率分析图片宽高比例，从而算出视频的屏幕比例
     */
    private static void parseRatio(OVideo ovideo) {
        // Expects a name ending in _WIDTH_HEIGHT.ext. For "thumb_640_360.jpg" the two underscores
        // give "640" and "360", so the ratio is about 1.78. Thumbnails without two underscores or
        // a dot, or with non-numeric parts, fall back to 1.78. A height of 0 divides as float and
        // yields Infinity or NaN rather than the fallback.
        final String thumbnail = ovideo.getThumbnail();
        int last = thumbnail.lastIndexOf('_');
        // When last is -1 the search starts at -2 and also returns -1, so the check below covers
        // both cases.
        int pre = thumbnail.lastIndexOf('_', last - 1);
        if (last == -1 || pre == -1) {
            ovideo.setRatio(1.78f);
            return;
        }

        int suffix = thumbnail.lastIndexOf('.');
        if (suffix == -1) {
            ovideo.setRatio(1.78f);
            return;
        }

        String strWidth = thumbnail.substring(pre + 1, last);
        // If the dot comes before the last underscore, substring throws; the catch below turns
        // that into the fallback ratio.
        String strHeight = thumbnail.substring(last + 1, suffix);
        try {
            final int width = Integer.parseInt(strWidth);
            final int height = Integer.parseInt(strHeight);
            final float ratio = (float) width / height;
            ovideo.setRatio(ratio);
        } catch (Exception e) {
            ovideo.setRatio(1.78f);
        }
    }

    @Override
    public boolean watched() {
        return watched;
    }

    @Override
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * The pin holds only while the seconds since receiveTime stay below stickttl. For example,
     * received at 1000 with a ttl of 600, it is valid through 1599 and not from 1600. A missing
     * ttl of 0 is never valid.
     */
    public boolean isStickValid(){
        return isNeedStick() && System.currentTimeMillis() / 1000 - getReceiveTime() < getStickttl();
    }

    private long getStickttl() {
        return stickttl;
    }

    public int getStickloc() {
        return stickloc;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
