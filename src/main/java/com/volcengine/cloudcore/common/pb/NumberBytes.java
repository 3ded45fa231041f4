package com.volcengine.cloudcore.common.pb;

/**
 * Reads the big-endian numbers of a packet header.
 */
public final class NumberBytes {

    private NumberBytes() {
    }

    public static long bytes2LongBigEndian(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int bytes2IntBigEndian(byte[] bytes) {
        return (int) bytes2LongBigEndian(bytes);
    }

    public static short bytes2ShortBigEndian(byte[] bytes) {
        return (short) bytes2LongBigEndian(bytes);
    }
}
