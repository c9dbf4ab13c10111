package com.cmcm.osvideo.feedback.activity;

/**
 * Device and app facts sent with a feedback report and written to system.info.
 */
public final class FeedbackInfo {
    /**
     * FeedbackConfig.buildFeedbackInfo fills every field except extraInfo, which it leaves null.
     */
    public String version;
    public String mcc;
    public String uuid;
    public String androidId;
    public String productId;
    public String channel;
    public String deviceId;
    public boolean rooted;
    /**
     * Appended to the description when not empty.
     */
    public String extraInfo;
}
