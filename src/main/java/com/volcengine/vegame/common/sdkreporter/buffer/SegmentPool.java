/*
 * Pool of reusable ChunkedBuffer objects; the first 10 polls create new buffers and at most 50
 * idle ones are kept.
 */
package com.volcengine.vegame.common.sdkreporter.buffer;

import com.volcengine.vegame.common.sdkreporter.pool.ObjectPool;
import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

public final class SegmentPool extends ObjectPool {

    public SegmentPool() {
        super(10, 50);
    }

    @Override
    public final Resettable create() {
        return new ChunkedBuffer();
    }

}
