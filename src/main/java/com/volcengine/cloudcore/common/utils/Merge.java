package com.volcengine.cloudcore.common.utils;

/**
 * Joins the latest value of two sources: each time both are present the combiner makes one result,
 * which goes to the consumer, and both sides start over.
 */
public final class Merge<A, B, R> {
    public interface Combiner<A, B, R> {
        R combine(A a, B b);
    }

    private final Combiner<A, B, R> mCombiner;
    private final VeConsumer<R> mConsumer;
    private A mFirst;
    private B mSecond;

    public Merge(Combiner<A, B, R> combiner, VeConsumer<R> consumer) {
        mCombiner = combiner;
        mConsumer = consumer;
    }

    /**
     * The latest value replaces any earlier one that was not yet paired. Passing null clears this
     * side and emits nothing.
     */
    public void updateFirst(A a) {
        R result = null;
        synchronized (this) {
            mFirst = a;
            if (mSecond != null) {
                // The combiner runs under the lock, while the consumer runs after the lock is
                // released.
                result = mCombiner.combine(mFirst, mSecond);
                mFirst = null;
                mSecond = null;
            }
        }
        // A null from the combiner emits nothing, though both sides have already been cleared.
        if (result != null) {
            mConsumer.accept(result);
        }
    }

    public void updateSecond(B b) {
        R result = null;
        synchronized (this) {
            mSecond = b;
            if (mFirst != null) {
                result = mCombiner.combine(mFirst, mSecond);
                mFirst = null;
                mSecond = null;
            }
        }
        if (result != null) {
            mConsumer.accept(result);
        }
    }
}
