/*
 * Static entry point for event reporting. create checks and normalises an Options object, stores
 * it in sCurrentOption and hands it to SDKReporterJavaImpl, whose controller then receives every
 * pushEvent. pushEvent returns RESULT_ERR until create has stored options. Other classes read
 * sCurrentOption for limits and the aid, so create has to run before them.
 */
package com.volcengine.vegame.common.sdkreporter;

import android.content.Context;

import java.util.Objects;

import org.json.JSONObject;

public class SDKReporter {

    /**
     * Zero matches what SDKReporterJavaImpl returns on success, but create can also pass back a
     * controller's own non-zero init code.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERR = -1;

    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 9;

    // sdk版本
    public static final int SDK_VERSION = 10012;

    public static SDKReporterLog sLog;

    public static Options sCurrentOption;

    public static class Options {
        public long maxPendingCacheSize = 50L;
        public long NETWORK_TRANSMITTER_IDLE_DURATION = 60L;
        public final int bps;
        public final String aid;
        public final Context context;

        /**
         * Kilobytes: EventRecord's scratch buffer is this value times 1024 bytes; create resets
         * zero or below to 1.
         */
        public int splitProtocolDataSize = 1;
        /**
         * Megabytes; trimPersistence turns 80 into 80*8*1048576 = 671088640 bits. create resets
         * zero or below to 80.
         */
        public int maxPersistenceCacheSize = 80;

        public Options(int bps, String aid) {
            this(bps, aid, null);
        }

        public Options(int bps, String aid, Context context) {
            this.context = context == null ? null : context.getApplicationContext();
            this.bps = bps;
            this.aid = aid;
        }
    }

    public static int create(Options options) {
        Objects.requireNonNull(options, "option is null");
        Objects.requireNonNull(options.aid, "aid is null");

        if (options.splitProtocolDataSize <= 0) {
            options.splitProtocolDataSize = 1;
        }

        if (options.maxPersistenceCacheSize <= 0) {
            options.maxPersistenceCacheSize = 80;
        }

        // Stored before the context check, so even a create that returns RESULT_ERR lets pushEvent
        // reach the implementation and lets destroy run without throwing.
        sCurrentOption = options;

        if (options.context == null) {
            return RESULT_ERR;
        }

        return SDKReporterJavaImpl.create(options);
    }

    /**
     * Throws NullPointerException if create never stored options. sCurrentOption stays set
     * afterwards, so later pushEvent calls get RESULT_ERR from the implementation.
     */
    public static int destroy() {
        Objects.requireNonNull(sCurrentOption, "option is null");

        return SDKReporterJavaImpl.destroy();
    }

    public static int pushEvent(String key, String value) {
        return pushEvent(key, value, PRIORITY_NORMAL);
    }

    public static int pushEvent(String key, String value, int priority) {
        if (sCurrentOption == null) {
            return RESULT_ERR;
        }

        return SDKReporterJavaImpl.pushEvent(key, value, priority);
    }

    public static int pushEvent(String key, JSONObject value) {
        return pushEvent(key, value, PRIORITY_NORMAL);
    }

    public static int pushEvent(String key, JSONObject value, int priority) {
        if (sCurrentOption == null) {
            return RESULT_ERR;
        }

        return SDKReporterJavaImpl.pushEvent(key, value, priority);
    }

    public static void setLog(SDKReporterLog log) {
        sLog = log;
    }
}
