/*
 * Pools ByteChunk objects that all share the array size given to the constructor; the first 10
 * polls always create fresh chunks.
 */
package com.volcengine.vegame.common.sdkreporter.buffer;

import com.volcengine.vegame.common.sdkreporter.pool.ObjectPool;
import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

public final class ByteArrayPool extends ObjectPool {

    public final int size;

    public ByteArrayPool(int maxObjectNum, int size) {
        super(10, maxObjectNum);
        this.size = size;
    }

    @Override
    public final Resettable create() {
        return new ByteChunk(size);
    }

}
