/*
 * Shows the videos of one discovery category. onCreate reads a title and a tags string from the
 * fragment arguments. Once the base list is initialized, the tags go to the list view so it loads
 * that category. getTitle reports the stored title, and getUpack reports the list view's upack.
 */
package com.cmcm.osvideo.fragments;

import android.os.Bundle;

import com.cmcm.osvideo.sdk.fragments.VideoListFragment;

public class DiscoveryCategoryFragment extends VideoListFragment {

    private String mTags;
    private String mTitle;
    public static final String KEY_CATEGORY_TITLE = "KEY_CATEGORY_TITLE";
    public static final String KEY_CATEGORY_TAGS = "KEY_CATEGORY_TAGS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent; then both mTitle and mTags stay null, and null tags reach
        // setDiscoveryCategory.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(KEY_CATEGORY_TITLE);
            mTags = bundle.getString(KEY_CATEGORY_TAGS);
        }
    }

    @Override
    protected void onInitOVideos() {
        super.onInitOVideos();
        mListView.setDiscoveryCategory(mTags);
    }

    @Override
    public String getScenario() {
        return SCENARIO_DISCOVERY_CATEGORY;
    }

    @Override
    public String getUpack() {
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
