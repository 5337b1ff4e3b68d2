/*
 * Abstract AtomicInteger that also implements ValueQueue, but whose final offer always throws
 * UnsupportedOperationException.
 */
package app.emoji.queue;

import queues.ValueQueue;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RejectingAtomicInteger extends AtomicInteger implements ValueQueue {

    @Override
    public final boolean offer(Object o) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
