package com.volcengine.vegame.common.sdkreporter.report;

import com.volcengine.vegame.common.sdkreporter.pool.ObjectPool;
import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

import java.util.Arrays;

/**
 * Pooled report header. Reset zeroes every field and keeps the 16-byte extra array.
 */
public final class ReportHeader implements Resettable {

    public static final ReportHeaderPool pool = new ReportHeaderPool();

    public byte code;

    public byte level;

    public byte channel;

    public byte kind;

    public byte mode;

    public byte[] extra;

    public short length;

    public short count;

    public ReportHeader() {
        extra = new byte[16];
    }

    @Override
    public final void reset() {
        code = 0;
        level = 0;
        channel = 0;
        kind = 0;
        mode = 0;
        Arrays.fill(extra, (byte)0);
        length = 0;
        count = 0;
    }

    /**
     * Pool of ReportHeader objects: the first 10 polls always create, and at most 50 are kept.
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
