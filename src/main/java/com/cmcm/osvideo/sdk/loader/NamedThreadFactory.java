/*
 * Builds the threads for the loader's pool. Each thread joins the security manager's thread group,
 * or the creator's group if there is no security manager, and is named with a counter that starts
 * at 1 ("OLoader-thread-1", "OLoader-thread-2", ...). Each is also non-daemon and runs at top
 * priority.
 */
package com.cmcm.osvideo.sdk.loader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Thread factory with a custom name
 */
final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final ThreadGroup group;
    private final String namePrefix;

    NamedThreadFactory(){
        final SecurityManager securityManager = System.getSecurityManager();
        group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "OLoader-thread-";
    }

    /**
     * Creates a numbered non-daemon thread with maximum priority
     */
    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 lets the VM choose its default.
        Thread thread = new Thread(
            group, runnable,
            namePrefix + threadCounter.getAndIncrement(),
            0l
        );
        // A new thread inherits daemon status from the thread that creates it, so that status is
        // cleared here.
        if(thread.isDaemon()){
            thread.setDaemon(false);
        }
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
}
