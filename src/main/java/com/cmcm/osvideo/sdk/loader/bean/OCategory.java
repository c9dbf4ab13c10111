/*
 * Converts a JSON object holding an id, a title and an image array into a small serializable
 * holder; parse is the only place the fields are filled from JSON.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import com.cmcm.osvideo.sdk.utilities.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCategory represents a category data bean.
 */
public class OCategory implements Serializable {

    private List<String> imageList;
    private String title;
    private String id;

    /**
     * The list is created here so parse can append images to it through getImageList.
     */
    public OCategory() {
        imageList = new ArrayList<>();
    }

    /**
     * Returns null when given null or when reading an image entry throws; the exception is logged
     * at debug level. Missing keys give empty strings rather than failing.
     */
    public static OCategory parse(JSONObject json) {
        if (json != null) {
            try {
                OCategory category = new OCategory();
                category.setId(json.optString("contentid"));
                JSONArray images = json.optJSONArray("images");
                if (images != null) {
                    List<String> imagesList = category.getImageList();

                    for (int i = 0; i < images.length(); i++) {
                        imagesList.add(images.getString(i));
                    }
                }
                category.setTitle(json.optString("title"));
                return category;
            } catch (JSONException e) {
                Logger2.logDebug(OCategory.class.getSimpleName(), "Parse Exception", e);
            }
        }

        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
