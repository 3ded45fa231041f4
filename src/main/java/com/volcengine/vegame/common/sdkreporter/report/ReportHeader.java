/*
 * Pooled header record of byte and short fields plus a 16-byte event id, recycled through the
 * shared ReportHeaderPool.
 */
package com.volcengine.vegame.common.sdkreporter.report;

import com.volcengine.vegame.common.sdkreporter.pool.ObjectPool;
import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

import java.util.Arrays;

/**
 * Pooled report header. Reset zeroes every field and keeps the 16-byte event id array.
 */
public final class ReportHeader implements Resettable {

    public static final ReportHeaderPool pool = new ReportHeaderPool();

    public byte reservedFlag;

    public byte version;

    public byte lastPacketFlag;

    public byte firstPacketFlag;

    public byte mode;

    /**
     * Allocated once per header; reset zero-fills this same array, so a reference kept after push
     * sees zeros.
     */
    public byte[] eventId;

    public short packetIndex;

    public short eventType;

    public ReportHeader() {
        eventId = new byte[16];
    }

    @Override
    public final void reset() {
        reservedFlag = 0;
        version = 0;
        lastPacketFlag = 0;
        firstPacketFlag = 0;
        mode = 0;
        Arrays.fill(eventId, (byte)0);
        packetIndex = 0;
        eventType = 0;
    }

    /**
     * The first 10 polls build new headers; at most 50 idle headers are kept, and poll waits up to
     * 10 s once 50 exist and none are idle.
     */
    public static final class ReportHeaderPool extends ObjectPool {

        public ReportHeaderPool() {
            super(10, 50);
        }

        @Override
        public final Resettable create() {
            return new ReportHeader();
        }

    }

}
