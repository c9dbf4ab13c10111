/*
 * Binds the publishers held by the owning FollowerFragment into rows with an avatar, a name and a
 * follow button, and handles taps on those three views through one shared click listener. A follow
 * tap checks login, then calls FollowManager.setPublisherFollow, and the button's progress doubles
 * as its state: 0 not followed, 50 request in flight, 100 followed. The fragment's
 * mIsRequestRunning flag is shared by every row, so at most one follow request runs at a time. The
 * publisher stored as a view tag in onBindViewHolder is what onClick and the callbacks read back.
 */
package com.cmcm.osvideo.fragments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginInfoProvider;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.videome.R;
import com.dd.CircularProgressButton;

final class FollowerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Owner of the data: its mPublishers list is read on every bind and count, and its
     * mIsRequestRunning flag is set and cleared here.
     */
    final FollowerFragment fragment;

    FollowerAdapter(FollowerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FollowerViewHolder holder = (FollowerViewHolder) viewHolder;
        Publisher publisher = this.fragment.mPublishers.get(position);
        holder.avatar.loadImageWithFade(publisher.getIcon(), R.drawable.me_default_avatar, true);
        holder.avatar.setTag(R.id.follower_avatar, publisher);
        holder.name.setText(publisher.getName());
        // Indeterminate mode is switched on so the intermediate value 50 set in onClick draws as
        // an ongoing request rather than a partial fill.
        holder.followButton.setIndeterminateProgressMode(true);
        boolean isFollowed = FollowManager.isFollowed(publisher.getId());
        // Each bind redraws the button from FollowManager, so a recycled row drops any 50 left by
        // another publisher's pending request.
        holder.followButton.setProgress(isFollowed ? 100 : 0);
        holder.followButton.setTag(R.id.follow_layout, publisher);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_item, parent, false);
        FollowerViewHolder holder = new FollowerViewHolder(itemView);
        // Listeners are attached once per created holder, not per bind; onClick tells the three
        // views apart by id and finds the publisher through tags.
        holder.followButton.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);
        holder.name.setOnClickListener(this);
        return holder;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return this.fragment.mPublishers == null ? 0 : this.fragment.mPublishers.size();
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.follow_layout_circular) {
            boolean isLogin = CmLoginControl.getInstance().isLoggedIn();
            if (!isLogin) {
                // The view's context is cast to Activity, so the list must live under an Activity
                // context; 100 is the request code handed to the login prompt.
                CmLoginControl.getInstance().startLoginPrompt((Activity) view.getContext(), 100);
            } else {
                LoginInfoProvider loginInfo = CmLoginControl.getInstance().getLoginInfo();
                // Taps are silently dropped while any row's request is running or when no login
                // info is available.
                if (loginInfo != null && !this.fragment.mIsRequestRunning) {
                    ((CircularProgressButton) view).setProgress(50);
                    this.fragment.mIsRequestRunning = true;
                    // Captured now so the callbacks can check whether this button was rebound to
                    // another publisher before the response arrived.
                    final Publisher publisher = (Publisher) view.getTag(R.id.follow_layout);
                    String nickname = loginInfo.getNickname();
                    String refresh = loginInfo.getRefreshToken();
                    String publisherId = publisher.getId();
                    // The followed state as it is before the tap is sent along with the publisher
                    // id.
                    boolean isFollowed = FollowManager.isFollowed(publisher.getId());
                    Callback listener = new Callback() {
                        @Override
                        public final void onSuccess(ORequest request, Object response) {
                            // The row may show another publisher by now (here and in onError); its bind drew
                            // that one's state.
                            if (!TextUtils.equals(((Publisher) view.getTag(R.id.follow_layout)).getId(), publisher.getId())) {
                                FollowerAdapter.this.fragment.mIsRequestRunning = false;
                                return;
                            }
                            ((CircularProgressButton) view).setProgress(100);
                            CircularProgressButton btn = (CircularProgressButton) view;
                            // The final state comes from FollowManager at callback time and
                            // overrides the 100 just set; if it still reports not followed, the
                            // button goes back to 0.
                            boolean isFollowed = FollowManager.isFollowed(publisher.getId());
                            btn.setProgress(isFollowed ? 100 : 0);
                            // Clearing the flag on each callback path is what lets later follow
                            // taps in any row go through.
                            FollowerAdapter.this.fragment.mIsRequestRunning = false;
                        }

                        @Override
                        public final void onError(ORequest request, VolleyError error) {
                            if (!TextUtils.equals(((Publisher) view.getTag(R.id.follow_layout)).getId(), publisher.getId())) {
                                FollowerAdapter.this.fragment.mIsRequestRunning = false;
                                return;
                            }
                            ((CircularProgressButton) view).setProgress(0);
                            CircularProgressButton btn = (CircularProgressButton) view;
                            // As on success, FollowManager decides the final state, so after an
                            // error the button shows its current answer rather than staying at 0.
                            boolean isFollowed = FollowManager.isFollowed(publisher.getId());
                            btn.setProgress(isFollowed ? 100 : 0);
                            FollowerAdapter.this.fragment.mIsRequestRunning = false;
                        }
                    };
                    // Until one of the callbacks runs, mIsRequestRunning stays true and every
                    // follow tap in the list is ignored.
                    FollowManager.setPublisherFollow(nickname, refresh, isFollowed, publisherId, listener);
                }
            }
        } else if (view.getId() == R.id.follower_name) {
            // The name and avatar both hand over their direct parent, so startPublisherFragment
            // receives the row container, not the clicked view.
            ViewParent parent = view.getParent();
            this.fragment.startPublisherFragment((View) parent);
        } else if (view.getId() == R.id.follower_avatar) {
            ViewParent parent = view.getParent();
            this.fragment.startPublisherFragment((View) parent);
        }
    }
}
