package com.cmcm.osvideo.sdk.loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.RequestManager;

import java.util.Map;

public final class FormRequest extends StringRequest {
    private Map<String, String> params;
    private Map<String, String> headers;

    public FormRequest(boolean web, String url, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The params and headers maps are kept as passed and returned by getParams() and
        // getHeaders(). A null map is returned as null.
        super(Method.POST, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected final Map<String, String> getParams() {
        return params;
    }

    /**
     * Turns caching off and sets the 15000 ms timeout, then passes the request to the shared
     * queue from RequestManager. Call this helper so those settings are always applied.
     */
    public static void enqueue(StringRequest request) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getRequestQueue(VideoSDKManager.getApplication()).add(request);
    }
}
