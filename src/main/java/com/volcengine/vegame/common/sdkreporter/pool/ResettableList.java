/*
 * Reusable list wrapper whose reset only empties it, with a nested pool that builds new instances.
 */
package com.volcengine.vegame.common.sdkreporter.pool;

import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;

import java.util.ArrayList;

public final class ResettableList<T extends Resettable> implements Resettable {

    /**
     * create returns plain ResettableList instances whatever the type argument; first 10 polls are
     * fresh, at most 50 kept idle.
     */
    public static final ResettableListPool<ChunkedBuffer> sharedPool = new ResettableListPool<>();

    public final ArrayList<T> items = new ArrayList<>();

    @Override
    public final void reset() {
        // Items are dropped, not reset or returned to any pool.
        items.clear();
    }

    public static final class ResettableListPool<T extends Resettable> extends ObjectPool {

        public ResettableListPool() {
            super(10, 50);
        }

        @Override
        public final Resettable create() {
            return new ResettableList<>();
        }

    }

}
