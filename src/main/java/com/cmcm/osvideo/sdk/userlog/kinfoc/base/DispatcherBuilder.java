package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

public final class DispatcherBuilder<E> {
    /**
     * Becomes the dispatcher's idle wait in ms: 17000, i.e. 17 seconds, unless setWaitTimeout gives another.
     */
    int waitTimeout = 17000;
    Consumer<E> consumer = null;

    public final AsyncDispatcher<E> build() {
        return new AsyncDispatcher<>(this);
    }

    public final DispatcherBuilder<E> setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
        return this;
    }

    public final DispatcherBuilder<E> setConsumer(Consumer<E> consumer) {
        this.consumer = consumer;
        return this;
    }
}
