package com.volcengine.vegame.common.sdkreporter;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable throwable) {
    }

    public enum LogLevel {
        INFO,
        DEBUG,
        ERROR
    }
}
