/*
 * Bounded ring-buffer queue for one producer thread and one consumer thread, keeping elements in
 * the atomic array slots, where null marks a free slot. offer writes the element before publishing
 * the advanced producer index. poll reads the slot at the consumer index, advances that index and
 * nulls the slot to hand it back. Indices grow without bound and are masked to a slot.
 */
package spsc;

import queues.BaseQueue;

import io.reactivex.internal.util.Pow2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SpscArrayQueue extends AtomicReferenceArray implements BaseQueue {

    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger(
            "jctools.spsc.max.lookahead.step",
            4096
    );

    final int lookAheadStep;

    final int mask;

    final AtomicLong producerIndex;
    long producerLimit;
    final AtomicLong consumerIndex;

    public SpscArrayQueue(int capacity) {
        // Length is rounded up to a power of two so masking replaces modulo: capacity 10 gives 16
        // slots, mask 15, and index 17 maps to slot 1.
        super(Pow2.roundToPowerOfTwo(capacity));

        this.mask = this.length() - 1;
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        // Derived from the requested capacity: 10 gives a step of 2, capped at the property value.
        this.lookAheadStep = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP);
    }

    int calcElementOffset(long index) {
        return (int) index & this.mask;
    }

    int calcWrappedOffset(long index, int mask) {
        return (int) index & mask;
    }

    void spElement(int offset, Object value) {
        lazySet(offset, value);
    }

    Object lvElement(int offset) {
        return get(offset);
    }

    void soConsumerIndex(long l) {
        this.consumerIndex.lazySet(l);
    }

    void soProducerIndex(long l) {
        this.producerIndex.lazySet(l);
    }

    @Override
    public void clear() {
        while (this.poll() != null || !this.isEmpty()) {

        }
    }

    @Override
    public boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public boolean offer(Object e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        final int mask = this.mask;
        // A plain read then lazySet with no compare-and-set, so only one thread may call offer.
        long producerIndex = this.producerIndex.get();
        int offset = this.calcWrappedOffset(producerIndex, mask);

        // Probe a slot further ahead so the full check is not needed on every offer.
        if (producerIndex >= this.producerLimit) {
            long lookAheadElementOffset = producerIndex + lookAheadStep;
            if (null == lvElement(this.calcWrappedOffset(lookAheadElementOffset, mask))) {
                // Slots are freed in order, so an empty slot ahead means every slot before it is
                // free; with step 4, index 0 sets the limit to 4 and indices 1 to 3 skip this
                // check.
                this.producerLimit = lookAheadElementOffset;
            } else {
                if (null != lvElement(offset)) {
                    return false;
                }
            }
        }

        spElement(offset, e);

        this.soProducerIndex(producerIndex + 1L);

        return true;
    }

    @Override
    public Object poll() {
        long consumerIndex = this.consumerIndex.get();
        int offset = this.calcElementOffset(consumerIndex);
        Object value = this.lvElement(offset);
        if (null == value) {
            return null;
        } else {
            this.soConsumerIndex(consumerIndex + 1L);
            this.spElement(offset, null);
            return value;
        }
    }
}
