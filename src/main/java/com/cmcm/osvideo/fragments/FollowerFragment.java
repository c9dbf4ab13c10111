/*
 * Shows the publishers the current user follows, with a full-screen loading view, a try-again
 * panel and a refreshable recycler list. Every load goes through loadData, which passes a page
 * code and an offset to FollowManager along with the shared listener. The code is "1" for the
 * first load and retry, "2" when the footer asks for more and "3" on reset. The listener updates
 * mPublishers, notifies the adapter and clears mIsLoadRunning. While the loading view is up, the
 * listener holds back results until that view has shown for at least one second.
 */
package com.cmcm.osvideo.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginInfoProvider;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.view.AsyncCircleImageView;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.manager.RecyclerBuilderHolder;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.scroll.LoadingFooterListener;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;
import com.cmcm.videome.R;

import java.util.ArrayList;
import java.util.List;

public class FollowerFragment extends Fragment {
    /**
     * Time the full-screen loading view was last shown; both callbacks measure the one-second
     * minimum from it.
     */
    long mStartLoadingStamp = 0;
    /**
     * Set in onViewCreated and null before that; the callbacks call finishLoading on it.
     */
    RefreshRecyclerView mRecyclerView = null;
    FollowerAdapter mAdapter = null;
    /**
     * Publishers loaded so far. Init and pull-new results replace it, and other results append to
     * it. The last entry's offset is the cursor for the next page.
     */
    List<Publisher> mPublishers = new ArrayList<>();
    boolean mIsRequestRunning = false;
    /**
     * True while a footer-triggered load is in flight. isLoading reports it, and both callbacks
     * reset it to false.
     */
    boolean mIsLoadRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follower_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list stays hidden until the first successful result, when onSuccess swaps it in for
        // the loading view.
        getView().findViewById(R.id.follower_list_view).setVisibility(View.INVISIBLE);

        // The stamp is taken before the request starts, so the one-second minimum counts from when
        // the loading view appears.
        mStartLoadingStamp = System.currentTimeMillis();
        getView().findViewById(R.id.ll_try_again).setVisibility(View.GONE);
        getView().findViewById(R.id.oloading_view).setVisibility(View.VISIBLE);
        // onViewCreated has already run by now, so mAdapter and mRecyclerView exist when the
        // callback needs them.
        loadData("1", "");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // mAdapter is built in onViewCreated, so it is set by the time the fragment can be
            // shown again.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.o_title_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.o_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.button_try_again).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats the first-load steps: a new stamp, the try-again panel
                        // hidden, the loading view shown and page "1".
                        mStartLoadingStamp = System.currentTimeMillis();
                        getView().findViewById(R.id.ll_try_again).setVisibility(View.GONE);
                        getView().findViewById(R.id.oloading_view).setVisibility(View.VISIBLE);
                        loadData("1", "");
                    }
                }
        );

        ((TextView) view.findViewById(R.id.o_title)).setText(R.string.followed);

        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.follower_list_view);
        mAdapter = new FollowerAdapter(this);
        RotateRefreshHeader loadingFooter = new RotateRefreshHeader(getContext(), RecyclerMode.BOTTOM);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Wires the adapter, layout manager and loading footer into mRecyclerView; the listener
        // turns footer events into loadData calls.
        RecyclerBuilderHolder.create(mAdapter, layoutManager)
                .setMode(RecyclerMode.BOTH)
                .addFooterView(loadingFooter)
                .setLoadingFooterListener(new LoadingFooterListener() {
                    @Override
                    public void reset() {
                        mIsLoadRunning = true;
                        // Reset reloads with page code "3" and no offset.
                        loadData("3", "");
                    }

                    @Override
                    public void startLoading() {
                        mIsLoadRunning = true;

                        // The cursor is the last loaded publisher's offset: with 20 loaded it is
                        // item 19's offset, and an empty list gives "".
                        String offset = (mPublishers == null || mPublishers.isEmpty()) ? "" : mPublishers.get(mPublishers.size() - 1).getOffset();
                        loadData("2", offset);
                    }

                    @Override
                    public boolean isLoading() {
                        return mIsLoadRunning;
                    }
                })
                .attachTo(mRecyclerView, getContext());
    }

    final void loadData(String page, String offset) {
        LoginInfoProvider loginInfo = CmLoginControl.getInstance().getLoginInfo();

        // 未登录时使用默认值
        String userId = loginInfo == null ? "userId":loginInfo.getNickname();

        String token = loginInfo == null ? "token" : loginInfo.getRefreshToken();

        // The same userId is passed in two argument positions; page and offset go through
        // unchanged.
        FollowManager.fetchFollowingPublishers(page, userId, token, userId, offset, listener);
    }

    /**
     * Shared by every loadData call. Each result is applied in a runnable that may be delayed, so
     * the runnable checks getView again before touching views.
     */
    Callback<List<Publisher>> listener = new Callback<List<Publisher>>() {
        @Override
        public final void onSuccess(final ORequest<List<Publisher>> request, final List<Publisher> list) {
            if (getView() != null) {
                // The loading view's visibility decides both whether to delay and whether to
                // reveal the list.
                final View loadingView = getView().findViewById(R.id.oloading_view);

                Runnable run = new Runnable() {
                    @Override
                    public final void run() {
                        if (getView() != null) {
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                                getView().findViewById(R.id.follower_list_view).setVisibility(View.VISIBLE);
                            }

                            if (mAdapter != null) {
                                // Init and pull-new replace the data, and a null list clears it.
                                // All other request types append; a null list adds nothing.
                                if (request.getRequestType() == ORequest.RequestType.TYPE_INIT || request.getRequestType() ==
                                        ORequest.RequestType.TYPE_PULL_NEW) {
                                    if (list == null) {
                                        mPublishers.clear();
                                    } else {
                                        // mPublishers takes the returned list object itself, so
                                        // later appends go into that list.
                                        mPublishers = list;
                                    }
                                } else if (list != null) {
                                    mPublishers.addAll(list);
                                }

                                mAdapter.notifyDataSetChanged();
                            }

                            // Clearing the flag lets the footer ask for the next page, and
                            // finishLoading tells the recycler that this load is over.
                            mIsLoadRunning = false;
                            mRecyclerView.finishLoading();
                        }
                    }
                };
                // 加载动画至少显示1秒
                if (loadingView.getVisibility() == View.VISIBLE && System.currentTimeMillis() - mStartLoadingStamp < 1000) {
                    // The delay is the rest of the second. Stamp 10,000 ms and result at 10,300
                    // give 1000 - 10300 + 10000 = 700 ms, and Math.max keeps it from going
                    // negative.
                    ThreadUtils.post(ThreadUtils.THREAD_UI, run, Math.max(0, 1000 - System.currentTimeMillis() + mStartLoadingStamp));
                } else {
                    // If the loading view is already gone, as in a footer load, or a second has
                    // passed, the result is applied at once on the current thread.
                    run.run();
                }
            }
        }

        @Override
        public final void onError(ORequest request, VolleyError error) {
            if (getView() != null) {
                final View loadingView = getView().findViewById(R.id.oloading_view);
                Runnable run = new Runnable() {
                    @Override
                    public final void run() {
                        if (getView() != null) {
                            // An error also ends the footer load so paging can be tried again.
                            // Only the full-screen case swaps to the try-again panel.
                            mIsLoadRunning = false;
                            mRecyclerView.finishLoading();
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                                getView().findViewById(R.id.ll_try_again).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                // Same one-second minimum as in onSuccess.
                if (loadingView.getVisibility() == View.VISIBLE && System.currentTimeMillis() - mStartLoadingStamp < 1000) {
                    ThreadUtils.post(ThreadUtils.THREAD_UI, run, Math.max(0, 1000 - System.currentTimeMillis() + mStartLoadingStamp));
                } else {
                    run.run();
                }
            }
        }
    };

    // 进入关注人的视频列表界面
    final void startPublisherFragment(View view) {
        AsyncCircleImageView imageView = (AsyncCircleImageView) view.findViewById(R.id.follower_avatar);

        // The view must contain follower_avatar, whose tag under that same id holds the row's
        // Publisher.
        Publisher publisher = (Publisher) imageView.getTag(R.id.follower_avatar);

        String publisherId = publisher.getId();

        PublisherVideoFragment fragment = new PublisherVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_ID, publisher.getId());
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_NAME, publisher.getName());
        bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_AVATAR_URL, publisher.getIcon());

        if (imageView.getDrawable() != null) {
            // Hands the already-loaded avatar bitmap to the next screen; the cast requires the
            // drawable to be a BitmapDrawable.
            bundle.putParcelable(PublisherVideoFragment.KEY_PUBLISHER_AVATAR, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
        }
        fragment.setArguments(bundle);

        if (OSVideoActivity.getInstance() != null) {
            // The publisher fragment is added only while OSVideoActivity has an instance, with the
            // publisher id as the second argument.
            VideoSDKManager.getInstance().addFragment(fragment, publisherId);
        }
    }
}
