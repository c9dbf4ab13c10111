package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.osvideo.sdk.loader.StreamIo;

import java.io.File;

public final class RequestManager {

    private static  com.android.volley.h requestQueue = null;

    private static int threadCount = 4;

    private static boolean initialized = false;


    /**
     * The first call builds the queue and every later call returns that same queue, whatever
     * context is passed.
     */
    public static  com.android.volley.h getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built from the application context, so the cached queue does not keep the caller's
            // Activity alive.
            Context applicationContext = context.getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            // The cache lives in the "volley" folder under the app's cache directory.
            StreamIo  cache = new StreamIo(new File(applicationContext.getCacheDir(), "volley"));
            com.android.volley.toolbox.d httpStack = new com.android.volley.toolbox.d(null);
            com.android.volley.toolbox.a network = new com.android.volley.toolbox.a(httpStack);
            com.android.volley.h queue = new com.android.volley.h(cache, network, threadCount,
                    new com.android.volley.k(handler));
            queue.a();
            requestQueue = queue;
        }
        return requestQueue;
    }
}
