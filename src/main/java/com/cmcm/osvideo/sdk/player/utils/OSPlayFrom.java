/*
 * Wraps an enum of play sources, each carrying a fixed integer code from 0 to 7 that getPlayFrom
 * returns.
 */
package com.cmcm.osvideo.sdk.player.utils;

public class OSPlayFrom {

    public enum OVideoPlayFrom {
        UNKNOW(0), RECOMMEND(1), FOLLOW(2), PUBLISHER(3), LIKE(4), DETAIL(5), ALBUM(6), ALBUM_DETAIL(7);
        int from;
        private OVideoPlayFrom(int from) {
            this.from = from;
        }

        public final int getPlayFrom() {
            return from;
        }
    }
}
