/*
 * Names the three page kinds of the guess-you-like video screen.
 */
package com.cmcm.osvideo.sdk.constant;

/**
 * 影片猜你喜欢页面类型。
 */

public enum GuessYouLikeFragmentType {
    MAIN,
    GUESS_YOU_LIKE,
    TOP_PUBLISHER
}
