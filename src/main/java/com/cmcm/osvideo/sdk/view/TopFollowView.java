/*
 * Horizontal strip of top publishers shown above a video list, filled from FollowManager as soon
 * as the view is inflated. The loaded publishers go into the publishers list, which is cleared and
 * refilled on each successful load, after which the adapter is notified. The parent's
 * list_header_container is shown once publishers exist and hidden when loading fails. emptyState
 * records whether updateVisibility last found no publishers, so a load that finishes later can
 * still show the header.
 */
package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.loader.bean.TopPublisherData;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopFollowView extends FrameLayout implements View.OnClickListener {
    PublisherListAdapter adapter;
    List<Publisher> publishers = new ArrayList<>();

    boolean emptyState = false;

    public TopFollowView(Context context) {
        super(context);
    }

    public TopFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The list scrolls horizontally, and the adapter is given this view.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.top_follow_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PublisherListAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.top_follow_all).setOnClickListener(this);

        // Loading starts right after the list and adapter are set up, so the callback can always
        // notify the adapter.
        loadPublishers();
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isRapidTap()) {
            return;
        }
        // Logged-out users are asked to log in instead of seeing the following list; they must tap
        // again after logging in.
        if (v.getId() == R.id.top_follow_all) {
            if (!VideoSDKManager.getInstance().isLoggedIn()){
                VideoSDKManager.getInstance().requestLogin();
                return;
            }
            VideoSDKManager.getInstance().showFollowingList();
            UserLog.onClick(false, "videogb_follower_all", "click", "1");
        }
    }

    /**
     * With publishers loaded and a View parent, this shows the header and clears emptyState;
     * otherwise it sets emptyState and leaves the header as it is.
     */
    public final void updateVisibility() {
        ViewParent parent = getParent();
        if (!publishers.isEmpty() && parent instanceof View) {
            ((View) parent).findViewById(R.id.list_header_container).setVisibility(VISIBLE);
            emptyState = false;
        } else {
            emptyState = true;
        }
    }

    public final void loadPublishers() {
        String userId;
        String token;
        // Logged-out users send the fixed strings shown; logged-in users send the product id and
        // the YouTube API key, and the user id is passed twice.
        if (!VideoSDKManager.getInstance().isLoggedIn()) {
            userId = "userId";
            token = "token";
        } else {
            userId = VideoSDKManager.getInstance().getProductId();
            token = VideoSDKManager.getInstance().getYoutubeApiKey();
        }
        FollowManager.fetchTopFollowing(userId, token, userId, new Callback() {
            @Override
            public void onSuccess(ORequest request, Object object) {
                TopPublisherData data = (TopPublisherData) object;
                // Each success replaces the whole list, and entries that are not Publisher objects
                // are skipped.
                publishers.clear();
                for (Serializable entry : data.getData()) {
                    if (entry instanceof Publisher) {
                        Publisher publisher = (Publisher) entry;
                        publishers.add(publisher);
                    }
                }
                adapter.notifyDataSetChanged();

                ViewParent parent = getParent();
                // The header is shown here only if an earlier updateVisibility found the list
                // empty; emptyState starts false, so a load that finishes first leaves showing the
                // header to updateVisibility.
                if (!publishers.isEmpty() && parent instanceof View && emptyState) {
                    ((View) parent).findViewById(R.id.list_header_container).setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError(ORequest request, VolleyError error) {
                // Any load error hides the header container completely, but the publishers already
                // in the list are kept.
                ViewParent parent = getParent();
                if (parent instanceof View) {
                    ((View) parent).findViewById(R.id.list_header_container).setVisibility(GONE);
                }
            }
        });
    }

}
