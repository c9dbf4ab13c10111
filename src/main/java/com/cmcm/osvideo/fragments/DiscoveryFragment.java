/*
 * Hosts the discovery screen. onCreateView inflates the container layout as a DiscoveryView and
 * wraps it in a DiscoveryPresenter. When the fragment is attached to an activity, it also binds
 * the toolbar through VideoSDKManager. Becoming visible resumes the presenter and being hidden
 * pauses it. The upack stays null until updateUPack stores one.
 */
package com.cmcm.osvideo.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.discovery.DiscoveryPresenter;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.BaseFragment;
import com.cmcm.osvideo.view.DiscoveryView;
import com.cmcm.videome.R;

public class DiscoveryFragment extends BaseFragment {
    private DiscoveryPresenter mPresenter = null;
    public static final String sScenario = "0x003d0401";
    private String mUPack = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DiscoveryView view = (DiscoveryView) inflater.inflate(R.layout.discovery_container, container, false);
        // The presenter exists only after onCreateView, so the visibility callbacks below rely on
        // the view having been created first.
        mPresenter = new DiscoveryPresenter(this, view);

        if (getActivity() != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.os_toolbar);

            VideoSDKManager.bindToolbar(this, toolbar);
        }
        return view;
    }

    @Override
    public void onVisibleToUser(Bundle bundle) {
        super.onVisibleToUser(bundle);
        mPresenter.resume();
    }

    @Override
    public void onHideToUser(Bundle bundle) {
        super.onHideToUser(bundle);
        mPresenter.pause();
    }

    public boolean onBackPress() {
        // Returns false, so this fragment never consumes the back press.
        return false;
    }

    @Override
    public String getScenario() {
        return sScenario;
    }

    @Override
    public String getUpack() {
        return mUPack;
    }

    @Override
    public String getTitle() {
        return getString(R.string.discovery);
    }

    public void updateUPack(String pack) {
        mUPack = pack;
    }
}
