package com.cmcm.osvideo.sdk.loader;

import com.android.volley.VolleyError;

/**
 * Empty Callback implementation with a done flag
 */
public class SimpleCallback<T> implements Callback<T> {
    /**
     * Starts false. markDone sets it to the given value.
     */
    private boolean done = false;

    public final boolean isDone() {
        return done;
    }

    public final void markDone(boolean done) {
        this.done = done;
    }

    /**
     * Both callbacks do nothing here, so a subclass can override just one.
     */
    @Override
    public void onSuccess(ORequest<T> request, T data) {
    }

    @Override
    public void onError(ORequest<T> request, VolleyError error) {
    }
}
