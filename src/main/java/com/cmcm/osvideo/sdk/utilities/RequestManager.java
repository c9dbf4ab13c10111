/*
 * Lazily builds one shared Volley RequestQueue per process. It has a disk cache, an
 * HttpURLConnection-based network, four dispatcher threads and response delivery on the main
 * thread.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class RequestManager {

    private static  RequestQueue requestQueue = null;

    private static int threadCount = 4;

    private static boolean initialized = false;


    /**
     * Synchronized so that concurrent first calls build and start only one queue. The caller's
     * context is used only to reach the application context's cache directory.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            Context applicationContext = context.getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            DiskBasedCache  cache = new DiskBasedCache(new File(applicationContext.getCacheDir(), "volley"));
            // A null URL rewriter means request URLs are sent unchanged.
            HurlStack httpStack = new HurlStack(null);
            BasicNetwork network = new BasicNetwork(httpStack);
            RequestQueue queue = new RequestQueue(cache, network, threadCount,
                    new ExecutorDelivery(handler));
            // The queue is started before being stored, so every caller receives a running queue.
            queue.start();
            requestQueue = queue;
        }
        return requestQueue;
    }
}
