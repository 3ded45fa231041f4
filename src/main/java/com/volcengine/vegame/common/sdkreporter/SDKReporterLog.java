/*
 * Callback the host implements to receive SDK log lines; the LS_ strings name levels.
 */
package com.volcengine.vegame.common.sdkreporter;

/**
 * 日志回调接口，由SDK使用者实现以接收SDK的日志
 */
public interface SDKReporterLog {

    String LS_DEBUG = "LS_DEBUG";

    String LS_INFO = "LS_INFO";

    String LS_WARNING = "LS_WARNING";

    String LS_ERROR = "LS_ERROR";

    void onLog(String tag, String msg);
}
