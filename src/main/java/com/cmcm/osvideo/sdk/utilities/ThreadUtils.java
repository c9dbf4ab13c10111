/*
 * Routes Runnables to one of four threads by index. Index 0 is the main looper, and 1 to 3 each
 * get a HandlerThread that is started on first use and kept for the process. post and
 * removeCallbacks go through getHandler, so any index outside 0..3 throws
 * InvalidParameterException.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.security.InvalidParameterException;

public final class ThreadUtils {
    public static final int THREAD_UI = 0;
    public static final int THREAD_IO = 1;
    public static final int THREAD_NET = 2;
    public static final int THREAD_BACKGROUND = 3;
    private static final int THREAD_COUNT = 4;

    /**
     * Indexed by the THREAD_ constants. Entry 0 is never used as a thread name, since index 0 maps
     * to the main looper.
     */
    private static final String[] threadNames = {"thread_ui","thread_io", "thread_net", "thread_background" };

    private static final Handler[] handlers = new Handler[THREAD_COUNT];

    public static void post(int threadId, Runnable runnable) {
        post(threadId, runnable, 0L);
    }

    public static void removeCallbacks(int threadId,Runnable runnable) {
        ThreadUtils.getHandler(threadId).removeCallbacks(runnable);
    }

    public static void post(int threadId, Runnable runnable, long delayMillis) {
        ThreadUtils.getHandler(threadId).postDelayed(runnable, delayMillis);
    }

    /**
     * Creation runs under the array lock and is rechecked inside it, so racing first callers start
     * only one HandlerThread per index.
     */
    public static Handler getHandler(int threadId) {
        if (threadId < 0 || threadId >= THREAD_COUNT) {
            throw new InvalidParameterException();
        }
        if (handlers[threadId] == null) {
            synchronized (handlers) {
                if (handlers[threadId] == null) {
                    if (threadId == THREAD_UI) {
                        handlers[threadId] = new Handler(Looper.getMainLooper());
                    } else {
                        HandlerThread handlerThread = new HandlerThread(threadNames[threadId]);
                        if(THREAD_UI != threadId){
                            handlerThread.setPriority(Thread.MAX_PRIORITY);
                        }
                        // getLooper waits until the started thread has prepared its looper, so the
                        // Handler is bound to that new thread.
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        handlers[threadId] = handler;
                    }
                }
            }
        }
        return handlers[threadId];
    }

    public static boolean isOnMainThread(int threadId) {
        // True when the calling thread's looper is the main looper. The threadId argument does not
        // affect the result.
        return getHandler(THREAD_UI).getLooper() == Looper.myLooper();
    }
}
