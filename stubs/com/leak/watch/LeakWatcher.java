package com.leak.watch;

/**
 * Stand-in for the leak watcher, which this project cannot have. The app only loads it, and it
 * watches nothing.
 */
public enum LeakWatcher {
    INSTANCE
}
