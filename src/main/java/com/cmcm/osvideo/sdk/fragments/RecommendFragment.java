/*
 * Shows the recommended video feed. It registers the host application with the SDK when none is
 * set, and fills the list from VideoPreloader data when some is waiting. It also styles its own
 * toolbar title and hides the detail player after the view is torn down.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.utilities.FontUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.videome.R;

import java.util.ArrayList;

/**
 * 视频推荐fragment。
 */
public class RecommendFragment extends VideoListFragment {
    public static boolean sDebug = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Sets the application only when the SDK has none and the context is an Activity, before
        // the base view is built.
        if (VideoSDKManager.getApplication() == null && getContext() != null
                && getContext() instanceof Activity) {
            VideoSDKManager.setApplication(((Activity) getContext()).getApplication());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean handlePreloadData() {
        boolean preloaded = false;
        // When takePreloaded returns null the list is left untouched and false is returned;
        // otherwise the data and its upack go into the list and true is returned.
        OVideoData data = VideoPreloader.takePreloaded();
        if (data != null) {
            mListView.setData((ArrayList) data.getData(), data.getUPack(), true);
            mListView.adjustToolbar();
            preloaded = true;
        }
        return preloaded;
    }

    @Override
    public String getScenario() {
        return SCENARIO_RECOMMEND;
    }

    @Override
    public String getUpack() {
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.recommend_title);
    }

    @Override
    public void setupToolBarTitle(TextView tv) {
        // The title font is applied only when running inside the com.cmcm.videome package; the
        // 29sp size and accent colour apply everywhere.
        if ("com.cmcm.videome".equals(tv.getContext().getPackageName())) {
            FontUtils.applyTitleFont(tv);
        }
        tv.setTextSize(29f);
        tv.setTextColor(getResources().getColor(R.color.os_accent));
        tv.setText(R.string.recommend_title);
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, the list view's detail controller, if there is one, is told to
        // hide its player.
        super.onDestroyView();
        VideoListView videoListView = getVideoListView();
        if (videoListView != null) {
            VideoDetailController detailController = videoListView.getVideoDetailController();
            if (detailController != null) {
                detailController.hidePlayer(getContext());
            }
        }
    }
}
