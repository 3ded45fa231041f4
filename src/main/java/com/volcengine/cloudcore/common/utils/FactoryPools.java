/*
 * Keeps a bounded stack of reusable objects. SimplePool stores up to a fixed number of released
 * instances in an array and hands back the most recently released one. SynchronizedPool puts both
 * calls under the pool object's own lock. build wraps any pool so that acquire falls back to the
 * factory when the pool is empty, and simple pairs that wrapper with a synchronized pool. An
 * instance may be released only while it is not already pooled.
 */
package com.volcengine.cloudcore.common.utils;

import java.util.function.Supplier;

/**
 * Object pools: acquire() gives a pooled object or a new one from the factory; release() returns it.
 */
public final class FactoryPools {
    private FactoryPools() {
    }

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        /**
         * Slots 0..mSize-1 hold the pooled instances; acquire nulls each slot it empties, so slots
         * from mSize up are always null.
         */
        private final Object[] mPool;
        private int mSize;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            // Takes from the top: after releasing a then b into a pool of size 2, acquire returns
            // b and leaves only a. An empty pool returns null.
            if (mSize > 0) {
                int last = mSize - 1;
                T instance = (T) mPool[last];
                mPool[last] = null;
                mSize--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            // Compares by identity and only against stored instances. Releasing the same object
            // twice while it is pooled throws, while an equal but distinct object is accepted.
            for (int i = 0; i < mSize; i++) {
                if (mPool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            // A full pool refuses the instance and returns false, leaving it with the caller.
            if (mSize < mPool.length) {
                mPool[mSize++] = instance;
                return true;
            }
            return false;
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public synchronized T acquire() {
            return super.acquire();
        }

        @Override
        public synchronized boolean release(T instance) {
            return super.release(instance);
        }
    }

    /** A pool that makes a new object with the factory when it is empty. */
    public static <T> Pool<T> build(Pool<T> pool, Supplier<T> factory) {
        return new Pool<T>() {
            @Override
            public T acquire() {
                T instance = pool.acquire();
                // The wrapped pool's lock, if any, is already released when factory.get runs, so
                // object creation happens outside it.
                return instance != null ? instance : factory.get();
            }

            @Override
            public boolean release(T instance) {
                return pool.release(instance);
            }
        };
    }

    public static <T> Pool<T> simple(int size, Supplier<T> factory) {
        return build(new SynchronizedPool<>(size), factory);
    }
}
