/*
 * Reads big-endian integers of three widths from byte arrays. Each method wraps the array in a
 * ByteBuffer and reads from offset 0.
 */
package com.volcengine.cloudcore.common.pb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Big-endian numbers from and to bytes.
 */
public final class NumberBytes {
    private NumberBytes() {
    }

    /**
     * Reads the first 8 bytes as a big-endian long. Any bytes after those are ignored, and fewer
     * than 8 bytes throws BufferUnderflowException.
     */
    public static long bytes2LongBigEndian(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getLong();
    }

    public static int bytes2IntBigEndian(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    public static short bytes2ShortBigEndian(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getShort();
    }
}
