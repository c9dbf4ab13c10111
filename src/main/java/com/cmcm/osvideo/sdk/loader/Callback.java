package com.cmcm.osvideo.sdk.loader;

import com.android.volley.VolleyError;

/**
 * tryCache may call onSuccess with cached data before any network result arrives.
 */
public interface Callback<T> {

    /**
     *
     * Data request success callback
     * @param request the request
     * @param result the response data
     */
    public void onSuccess(final ORequest<T> request, T result);

    /**
     *
     * An error occurred during the request callback
     * @param request the request
     * @param error the error
     */
    public void onError(ORequest<T> request, VolleyError error);

}
