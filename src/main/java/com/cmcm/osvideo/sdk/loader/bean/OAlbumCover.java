package com.cmcm.osvideo.sdk.loader.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header item of an album's video list: its first image, title and summary.
 */
public class OAlbumCover implements Serializable {

    private String firstImg;
    private String title;
    private String summary;

    /**
     * Returns null for a null json.
     */
    public static OAlbumCover parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        OAlbumCover cover = new OAlbumCover();
        JSONArray images = json.optJSONArray("images");
        // Only the first image is kept. A missing or empty images array gives "", so firstImg is
        // never null after parse.
        cover.firstImg = images != null ? images.optString(0) : "";
        cover.title = json.optString("title");
        cover.summary = json.optString("summary");
        return cover;
    }

    public String getFirstImg() {
        return firstImg;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
