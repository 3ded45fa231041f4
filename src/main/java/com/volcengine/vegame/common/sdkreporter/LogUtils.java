/*
 * Formats SDK log lines as "[tag] message" and passes them, with a level string, to the logger in
 * SDKReporter.sLog. Lines are dropped when no logger is set.
 */
package com.volcengine.vegame.common.sdkreporter;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        hand(SDKReporterLog.LS_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        hand(SDKReporterLog.LS_INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        hand(SDKReporterLog.LS_ERROR, tag, msg);
    }

    /**
     * The throwable is joined into the message with string concatenation, so only its toString
     * appears and no stack trace is logged.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        hand(SDKReporterLog.LS_ERROR, tag, msg + ": " + throwable);
    }

    // Lines go to the logger the SDK's user set with SDKReporter.setLog.
    private static void hand(String level, String tag, String msg) {
        SDKReporterLog log = SDKReporter.sLog;
        if (log != null) {
            log.onLog(level, "[" + tag + "] " + msg);
        }
    }

    public enum LogLevel {
        INFO,
        DEBUG,
        ERROR
    }
}
