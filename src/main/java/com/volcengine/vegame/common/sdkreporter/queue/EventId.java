/*
 * Identifies one queued event by two longs: the creation time in milliseconds and a non-negative
 * random value. EventRecordStore writes the pair to the database as the text msb_lsb. toBytes
 * turns it into 16 big-endian bytes, and toString formats it as a UUID.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import java.security.SecureRandom;
import java.util.UUID;

public final class EventId {
    public static final SecureRandom RANDOM = new SecureRandom();

    public final long mostSignificantBits;
    public final long leastSignificantBits;

    public EventId() {
        mostSignificantBits = System.currentTimeMillis();

        // Negating keeps the value non-negative. A draw of 0, or of Long.MIN_VALUE, whose negation
        // overflows back to itself, gives a value that isInvalid rejects.
        long random = RANDOM.nextLong();
        leastSignificantBits = random < 0 ? -random : random;
    }

    public EventId(long mostSignificantBits, long leastSignificantBits) {
        this.mostSignificantBits = mostSignificantBits;
        this.leastSignificantBits = leastSignificantBits;
    }

    /**
     * Both halves must be strictly positive, and null also counts as invalid.
     */
    public static boolean isInvalid(EventId id) {
        return id == null || id.mostSignificantBits <= 0 || id.leastSignificantBits <= 0;
    }

    /**
     * Bytes run from most to least significant, so an msb of 0x0102030405060708 fills buffer[0..7]
     * with 01 through 08. The mask grows by sign extension as it shifts, but the cast to byte
     * keeps only the low eight bits after the shift, and those are the wanted byte.
     */
    public final byte[] toBytes() {
        byte[] buffer = new byte[16];

        // high 8 byte
        long letter = 0xFFL << 56;
        for (int i = 0; i < 8; i++) {
            int move = (7 - i) * 8;
            long hex = mostSignificantBits & letter;
            buffer[i] = (byte) ((hex) >> move);
            letter = letter >> 8;
        }

        // low 8 byte
        letter = 0xFFL << 56;
        for (int i = 8; i < 16; i++) {
            int move = (15 - i) * 8;
            long hex = leastSignificantBits & letter;
            buffer[i] = (byte) ((hex) >> move);
            letter = letter >> 8;
        }

        return buffer;
    }

    @Override
    public final boolean equals(Object obj) {
        // A byte array equals this id when it matches toBytes element by element.
        if (obj instanceof byte[]) {
            byte[] buffer = this.toBytes();
            byte[] buffer2 = (byte[]) obj;
            if (buffer.length != buffer2.length) {
                return false;
            }
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != buffer2[i]) {
                    return false;
                }
            }
            return true;
        }
        if (obj instanceof EventId) {
            return mostSignificantBits == ((EventId) obj).mostSignificantBits
                    && leastSignificantBits == ((EventId) obj).leastSignificantBits;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return new UUID(mostSignificantBits, leastSignificantBits).hashCode();
    }

    @Override
    public final String toString() {
        try {
            return new UUID(mostSignificantBits, leastSignificantBits).toString();
        } catch (Throwable e) {
            return "" + mostSignificantBits + leastSignificantBits;
        }
    }
}
