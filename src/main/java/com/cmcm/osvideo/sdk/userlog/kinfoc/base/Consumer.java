/*
 * Receives each element that AsyncDispatcher's worker takes from its queue, outside the queue
 * lock.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

public interface Consumer<T> {
    void accept(T element);
}
