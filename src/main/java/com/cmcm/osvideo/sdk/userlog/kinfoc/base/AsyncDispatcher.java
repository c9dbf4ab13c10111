package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queues elements and hands them to the consumer in FIFO order on one worker thread, started on
 * demand.
 */
public final class AsyncDispatcher<E> {
    /**
     * Milliseconds the worker waits on an empty queue; copied from the builder.
     */
    final int waitTimeout;
    final Queue<E> queue = new LinkedList<>();
    final Consumer<E> consumer;
    Thread worker = null;

    AsyncDispatcher(DispatcherBuilder<E> builder) {
        this.waitTimeout = builder.waitTimeout;
        this.consumer = builder.consumer;
    }

    /**
     * Null elements are dropped. The offer and the worker check share the queue lock, so a worker
     * that is exiting either sees the new element or has already cleared worker, and a new thread
     * is started.
     */
    public final void enqueue(final E element) {
        if (element != null) {
            synchronized (this.queue) {
                this.queue.offer(element);
                if (this.worker == null) {
                    // The worker exits once the queue stays empty for the whole wait timeout.
                    this.worker = new Thread() {
                        public final void run() {
                            while (true) {
                                E elementToProcess;
                                synchronized (queue) {
                                    if (queue.isEmpty()) {
                                        try {
                                            queue.wait(waitTimeout);
                                            if (queue.isEmpty()) {
                                                worker = null;
                                                return;
                                            }
                                        } catch (InterruptedException e) {
                                            worker = null;
                                            return;
                                        }
                                    }

                                    elementToProcess = queue.poll();
                                }

                                // The consumer runs outside the lock so enqueue is never blocked
                                // by processing; with a null consumer elements are discarded. An
                                // element the consumer fails on is dropped and the worker goes on.
                                if (consumer != null) {
                                    try {
                                        consumer.accept(elementToProcess);
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                    this.worker.start();
                }

                // Wakes a worker waiting on the empty queue.
                this.queue.notify();
            }
        }
    }
}
