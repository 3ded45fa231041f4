/*
 * Fixed-length byte array that a pool can reuse: reset zero-fills it in place, so a recycled chunk
 * reads as all zeros.
 */
package com.volcengine.vegame.common.sdkreporter.buffer;

import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

import java.util.Arrays;

public final class ByteChunk implements Resettable {

    public final byte[] data;

    public ByteChunk(int size) {
        this.data = new byte[size];
    }

    @Override
    public final void reset() {
        Arrays.fill(data, (byte)0);
    }

}
