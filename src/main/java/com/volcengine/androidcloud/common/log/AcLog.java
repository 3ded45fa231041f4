/*
 * Fans each log line out twice: first to Android logcat at the matching level, then to every
 * registered ILogger in the static map. Registration is per target type, so each AcTargetType
 * holds at most one logger and a new one replaces the old.
 */
package com.volcengine.androidcloud.common.log;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's log: every line goes to logcat and to the loggers set for each {@link AcTargetType}.
 * {@code f} marks a line that is always kept (written at info level).
 */
public final class AcLog {

    public interface ILogger {
        void onVerbose(String tag, String msg);

        void onDebug(String tag, String msg);

        void onInfo(String tag, String msg);

        void onWarn(String tag, String msg);

        void onError(String tag, String msg);

        void onError(String tag, String msg, Throwable throwable);
    }

    /**
     * A ConcurrentHashMap lets setLogger run while another thread logs; the loops walk weakly
     * consistent views, so they never throw ConcurrentModificationException but may miss a logger
     * added during a line.
     */
    private static final Map<AcTargetType, ILogger> sLoggers = new ConcurrentHashMap<>();

    private AcLog() {}

    /**
     * Null means unregister, because ConcurrentHashMap rejects null values; the entry is removed
     * instead of storing null.
     */
    public static void setLogger(AcTargetType type, ILogger logger) {
        if (logger == null) {
            sLoggers.remove(type);
        } else {
            sLoggers.put(type, logger);
        }
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        for (ILogger logger : sLoggers.values()) logger.onVerbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        for (ILogger logger : sLoggers.values()) logger.onDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        for (ILogger logger : sLoggers.values()) logger.onInfo(tag, msg);
    }

    /**
     * Reaches loggers through onInfo, so they cannot tell these lines apart from ordinary info
     * lines.
     */
    public static void f(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        for (ILogger logger : sLoggers.values()) logger.onWarn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        for (ILogger logger : sLoggers.values()) logger.onError(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        for (ILogger logger : sLoggers.values()) logger.onError(tag, msg, throwable);
    }
}
