package com.cmcm.osvideo.sdk.loader;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.utilities.RequestManager;
import com.cmcm.osvideo.utilities.NetworkResult;

import java.util.Map;

public final class FormRequest extends com.android.volley.toolbox.m {
    private Map<String, String> params;
    private Map<String, String> headers;

    public FormRequest(boolean web, String url, Map<String, String> params, Map<String, String> headers,
                       com.android.volley.j<String> listener, com.android.volley.i errorListener) {
        // The params and headers maps are kept as passed and returned by g() and j(). A null map
        // is returned as null.
        super(1, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected final NetworkResult<String> a(OSPlayer player) {
        return super.a(player);
    }

    @Override
    public final Map<String, String> g() {
        return params;
    }

    @Override
    protected final Map<String, String> j() {
        return headers;
    }

    /**
     * Sets a(false) and the 15000 value, then passes the request to the shared queue from
     * RequestManager. Call this helper so those settings are always applied.
     */
    public static void enqueue(com.android.volley.toolbox.m request) {
        request.a(false);
        request.a(new com.android.volley.c(15000, 1, 1.0F));
        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).a(request);
    }
}
