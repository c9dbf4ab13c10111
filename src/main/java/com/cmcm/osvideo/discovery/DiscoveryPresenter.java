package com.cmcm.osvideo.discovery;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.fragments.DiscoveryFragment;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.loader.bean.ODiscoveryData;
import com.cmcm.osvideo.sdk.loader.bean.ODiscoveryRequest;
import com.cmcm.osvideo.view.DiscoveryView;

/**
 * Loads the discovery tab while it is on screen and fills the view once; the reply's upack becomes
 * the fragment's.
 */
public class DiscoveryPresenter implements Callback<ODiscoveryData> {
    private final DiscoveryFragment fragment;
    private final DiscoveryView view;
    private ODiscoveryRequest request;
    /**
     * Set by the first reply. Nothing here clears it, so later shows never reload.
     */
    private boolean loaded = false;

    public DiscoveryPresenter(DiscoveryFragment fragment, DiscoveryView view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Shown: loads unless the page is filled or a load is running.
     */
    public void resume() {
        // request doubles as the in-flight flag, so repeated resumes submit only one load.
        if (loaded || request != null) {
            return;
        }
        request = RequestBuilder.newTabDiscoverRequest(ORequest.RequestType.TYPE_INIT, fragment.getScenario());
        request.setListener(this);
        VideoPreloader.submit(request);
    }

    /**
     * Hidden: a running load is dropped, so its reply never reaches the page; the next show loads
     * again.
     */
    public void pause() {
        if (request != null) {
            // Detached before the cancel, so this presenter is no longer the request's listener.
            request.setListener(null);
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onSuccess(ORequest request, ODiscoveryData data) {
        // Cleared first, so a later pause has nothing to cancel.
        this.request = null;
        loaded = true;
        view.setData(data);
        // The view is filled before the fragment takes the reply's upack.
        fragment.updateUPack(data.getUPack());
    }

    /**
     * The next show tries again.
     */
    @Override
    public void onError(ORequest request, VolleyError error) {
        this.request = null;
    }
}
