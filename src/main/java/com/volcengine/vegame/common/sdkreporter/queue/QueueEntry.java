/*
 * Key for a queued event: pendingQueue orders entries by seq, while equality and hashing use the
 * event id, so the same event with a new seq still matches in the cache and the dirty set.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import java.math.BigInteger;

public final class QueueEntry implements Comparable {

    public EventId eventId;
    public final long size;
    public int seq;

    public QueueEntry(long size) {
        this.size = size;
    }

    @Override
    public int compareTo(Object o) {
        QueueEntry other = (QueueEntry) o;
        // A null other compares as -1, which puts this entry first.
        return other == null ? -1 : Integer.compare(this.seq, other.seq);
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof QueueEntry) {
            return this.eventId.equals(((QueueEntry) that).eventId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Masking the low bits keeps the string free of a minus sign, e.g. high 5 and low -1 give
        // "5" followed by "9223372036854775807".
        String result = eventId.mostSignificantBits + "" + (eventId.leastSignificantBits & Long.MAX_VALUE) + "";
        BigInteger bigInteger = new BigInteger(result);
        return bigInteger.hashCode();
    }
}
