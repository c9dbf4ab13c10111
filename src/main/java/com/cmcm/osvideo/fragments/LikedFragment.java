/*
 * A non-paging list of liked videos read from LikeCache. onCreateView switches the list to NONE
 * mode. onActivityCreated reads the cache on the IO thread, then on the UI thread either appends
 * the entries or shows an empty message centred below the app bar.
 */
package com.cmcm.osvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.videome.R;

import java.util.ArrayList;
import java.util.List;

public class LikedFragment extends VideoListFragment {

    @Override
    public String getScenario() {
        return SCENARIO_LIKE;
    }

    @Override
    public String getUpack() {
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.like);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mListView.setRecyclerMode(RecyclerMode.NONE);
        // Returns mListView itself as the root and discards the view that super created.
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在后台读取点赞列表，再回到主线程显示
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public void run() {
                final List list = LikeCache.getList();
                ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            // The whole cached list goes in one appendData call with an empty
                            // offset.
                            appendData((ArrayList) list, "", true);
                        } else {
                            showEmpty();
                        }
                    }
                });
            }
        });
    }

    /**
     * Swaps the recycler for the empty text and centres that text once layout has given sizes; it
     * does nothing if the view is gone.
     */
    final void showEmpty() {
        View view = getView();
        if (view == null) {
            return;
        }
        final TextView textView = (TextView) view.findViewById(R.id.empty_view);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.like_no_like);
        view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Removed first, so the centring runs only on the first layout pass.
                AppUtils.removeOnGlobalLayoutListener(textView, this);
                View view = getView();
                if (view != null) {
                    // 将空视图居中显示在标题栏下方的区域
                    View appBar = view.findViewById(R.id.os_appbar);
                    textView.setTranslationX((view.getWidth() - textView.getWidth()) / 2);
                    // Centres the text in the area between the app bar's bottom and the view's
                    // bottom. A view 1000 high, app bar bottom 200 and text 100 give (1000 + 200 -
                    // 100) / 2 = 550, so the text spans 550 to 650, centred at 600.
                    textView.setTranslationY((view.getHeight() + appBar.getBottom() - textView.getHeight()) / 2);
                }
            }
        });
        textView.setVisibility(View.VISIBLE);
    }
}
