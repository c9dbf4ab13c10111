/*
 * Shows the follow feed: the base list plus a header from os_follow_header, which holds a top
 * follow view of publishers. updateDataOnLoggedIn refills an empty list. updateDataOnGetIt reloads
 * both the publisher feed and the header's publisher row.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.sdk.videolist.VideoListAdapter;
import com.cmcm.osvideo.sdk.view.TopFollowView;
import com.cmcm.videome.R;

/**
 * 视频关注fragment。
 */
public class FollowFragment extends VideoListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // container supplies the inflating context and layout params, so it must be non-null here.
        mListView.addHeaderView(
                LayoutInflater.from(container.getContext()).inflate(
                        R.layout.os_follow_header, container,
                        false), null);

        return view;
    }

    @Override
    public String getScenario() {
        return SCENARIO_FOLLOW;
    }

    @Override
    public String getUpack() {
        // Null until the view is created.
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.follow_title);
    }

    public void updateDataOnLoggedIn() {
        VideoListAdapter adapter = mListView.getAdapter();
        // Refreshes only when the adapter holds an item list that is empty, so a loaded feed is
        // kept and a null list is left alone.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() == 0) {
            mListView.refreshData();
        }
    }

    public void updateDataOnGetIt() {
        VideoListAdapter adapter = mListView.getAdapter();
        if (adapter != null && adapter.getItems() != null) {
            // Reloads whenever the adapter has an item list, empty or not.
            mListView.loadPublisherFeed(null);
        }

        TopFollowView topFollowView = (TopFollowView) mListView.findViewById(R.id.top_follow_view);
        // The top follow view lives in the header and may be missing; null is skipped.
        if (topFollowView != null) {
            topFollowView.loadPublishers();
        }
    }
}
