/*
 * Tracks when a fragment page becomes visible to or hidden from the user, and reports each change
 * to a PageStayTracker keyed by the subclass's scenario and upack. Three inputs feed it:
 * onHiddenChanged, setUserVisibleHint, and onStart/onStop. Each ends in onVisibleToUser or
 * onHideToUser, which subclasses extend and must chain to super for the report to happen.
 * Subclasses also supply the title, and onDestroyView rebinds the toolbar before the view goes
 * away.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.report.PageStayTracker;
import com.cmcm.osvideo.sdk.utilities.FontUtils;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.videome.R;

/**
 * 官方视频基础fragment。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Includes the runtime subclass name, so log lines from different pages can be told apart.
     */
    public final String TAG = "BaseFragment_" + getClass().getSimpleName();

    private boolean mResumed = false;
    /**
     * Mirrors the last onHiddenChanged value; _isVisible reads it.
     */
    private boolean mIsHidden = false;

    /**
     * The overrides call back into the subclass, so the tracker sees the current scenario and
     * upack whenever it asks, not values fixed at construction.
     */
    private PageStayTracker mPageReportHelper = new PageStayTracker() {
        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public String getScenario() {
            return BaseFragment.this.getScenario();
        }

        @Override
        public String getPageId() {
            return BaseFragment.this.getUpack();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger2.logDebug(TAG, "onHiddenChanged hidden:" + hidden
                + " getUserVisibleHint:" + getUserVisibleHint());

        mIsHidden = hidden;
        // Showing always reports a show. Hiding reports a hide only when the hint says the page
        // was user-visible.
        if (!hidden) {
            onVisibleToUser(null);
        } else {
            if (getUserVisibleHint()) {
                onHideToUser(null);
            }
        }
    }

    /**
     * Hint changes before onStart or after onStop are ignored. onStart reports the visible state at
     * that point instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.logDebug(TAG, "setUserVisibleHint mResumed:" + mResumed
                + " isVisibleToUser:" + isVisibleToUser);
        if (mResumed) {
            if (isVisibleToUser) {
                onVisibleToUser(null);
            } else {
                onHideToUser(null);
            }
        }
    }

    /**
     * Visible here means added, not hidden by a transaction, and having a created view whose own
     * visibility is VISIBLE; the user visible hint is not part of it.
     */
    public boolean _isVisible() {
        return isAdded() && !mIsHidden && getView() != null
                && getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart and cleared by onStop. It only gates setUserVisibleHint.
        mResumed = true;
        Logger2.logDebug(TAG, "onStart");
        // Both the view state and the hint must agree before a show is reported.
        if (_isVisible() && getUserVisibleHint()) {
            Logger2.logDebug(TAG, "onStart onVisibleToUser");
            onVisibleToUser(null);
        }
    }

    public boolean isFragmentVisible() {
        return this.isVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResumed = false;
        Logger2.logDebug(TAG, "onStop");
        // Reports the hide only under the same check onStart used to report the show.
        if (_isVisible() && getUserVisibleHint()) {
            Logger2.logDebug(TAG, "onStop onHideToUser");
            onHideToUser(null);
        }
    }

    public void onVisibleToUser(Bundle args) {
        Logger2.logDebug(TAG, "onVisibleToUser");
        // Subclass overrides must call super, or the tracker never hears of the show.
        mPageReportHelper.onShowFromUser();
    }

    public void onHideToUser(Bundle args) {
        Logger2.logDebug(TAG, "onHideToUser");
        // args carries extra report fields, such as the from tag AlbumDetailListFragment adds; the
        // show side ignores its args.
        mPageReportHelper.onHideToUser(args);
    }

    public long getShowTime() {
        return mPageReportHelper.getStartTime();
    }

    /**
     * 返回页面场景，便于后续上报区分页面
     *
     * @return String
     */
    public abstract String getScenario();

    /**
     * 返回页面缺省数据请求upack
     *
     * @return String
     */
    public abstract String getUpack();

    /**
     * 返回toolbar中title。
     *
     * @return String
     */
    public abstract String getTitle();

    public boolean supportToolBar() {
        return true;
    }

    /**
     * 配置toolbar中title。
     *
     * @param tv title TextView
     */
    public void setupToolBarTitle(TextView tv) {
        // Default title style: app font, 20sp, black at 0xB3 alpha; RecommendFragment overrides
        // it.
        FontUtils.applyFont(tv);
        tv.setTextSize(20f);
        tv.setTextColor(0xB3000000);
        tv.setText(getTitle());
    }

    @Override
    public void onDestroyView() {
        // Runs before super so that getView still returns the view holding the toolbar.
        VideoSDKManager.bindToolbarOnly((Toolbar) getView().findViewById(R.id.toolbar));
        super.onDestroyView();
    }
}
