/*
 * On click, reuses the fragment registered under the "FOLLOW" tag or creates a new one, refreshes
 * a reused fragment's data, and shows it through VideoSDKManager. It then clears that list's
 * current play id and logs a page-change event with the fragment's location.
 */
package com.cmcm.osvideo.sdk.videolist;

import android.view.View;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.FollowFragment;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.utilities.AppUtils;

final class FollowClickListener implements View.OnClickListener {
    FollowClickListener(VideoListView videoListView) {
    }

    @Override
    public final void onClick(View v) {

        FollowFragment fragment = (FollowFragment) VideoSDKManager.getInstance().findFragmentByTag("FOLLOW");
        if (fragment == null) {
            fragment = new FollowFragment();
        } else {
            fragment.updateDataOnGetIt();
        }
        VideoSDKManager.getInstance().addFragment(fragment, "FOLLOW");
        // With no current play id, a tap on the row that was playing before opens the player again
        // instead of being ignored.
        fragment.getVideoListView().clearCurrentPlayId();
        String location = AppUtils.getLocation(fragment.getScenario(), null);
        UserLog.onClick(false, "videogb_page_change", "location", location);

    }
}
