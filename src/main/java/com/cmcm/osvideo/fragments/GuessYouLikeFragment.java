/*
 * A video list whose type field picks the title and the header. Every type except TOP_PUBLISHER
 * gets the subtitle header above the list. getTitle maps TOP_PUBLISHER and GUESS_YOU_LIKE to their
 * own strings and any other type to the followed title.
 */
package com.cmcm.osvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.videome.R;

public class GuessYouLikeFragment extends VideoListFragment {
    /**
     * Must be set before onCreateView and getTitle. A null value passes the header check, but
     * switching on a null enum throws a NullPointerException.
     */
    public GuessYouLikeFragmentType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (type != GuessYouLikeFragmentType.TOP_PUBLISHER) {
            // The header is inflated against container, so container must not be null here.
            mListView.addHeaderView(LayoutInflater.from(container.getContext()).inflate(R.layout.guess_you_like_subtitle, container, false), null);
        }
        return view;
    }

    @Override
    public String getScenario() {
        return SCENARIO_GUESS_YOU_LIKE;
    }

    @Override
    public String getUpack() {
        return mListView != null ? mListView.getUPack() : null;
    }

    @Override
    public String getTitle() {
        int res;
        switch (type) {
            case TOP_PUBLISHER:
                res = R.string.top_publisher;
                break;
            case GUESS_YOU_LIKE:
                res = R.string.guess_you_like;
                break;
            default:
                res = R.string.followed;
                break;
        }

        // Reads the string through the application instance, which does not need the fragment to
        // be attached.
        return OApplication.getInstance().getString(res);
    }

    @Override
    public void onHideToUser(Bundle bundle) {
        super.onHideToUser(bundle);
    }
}
