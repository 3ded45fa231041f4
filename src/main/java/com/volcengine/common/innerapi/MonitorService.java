package com.volcengine.common.innerapi;

import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's event monitor: keeps the play session (id, start time, extras) and reports events in it.
 */
public interface MonitorService {
    void beginSession(int serviceType, CloudConfig config);

    void endSession(int serviceType, boolean sessionStarted);

    String getCurrentSessionId();

    void addSessionExtra(String key, String value);

    /** Milliseconds since the session began, 0 outside a session. */
    long getPlayElapsedTime();

    /** SystemClock time at which the session began. */
    long getPlayTime();

    void reportOnlyEvent(String event);

    void reportCategory(String event, Map<String, ?> category);

    void reportMetric(String event, Map<String, ?> metric);

    void reportCommon(String event, Map<String, ?> category, Map<String, ?> metric, Map<String, ?> extra);

    void reportError(String event, int code, String msg, int vendorCode, String detail, String level);

    /** An event the engine produced itself, passed on as it is. */
    void onEvent(String type, JSONObject event);

    /** True if the key was already checked within the last {@code seconds}; otherwise marks it and returns false. */
    boolean checkReportStateInTime(String key, int seconds);

    /** True if the key was already checked in this session; otherwise marks it and returns false. */
    boolean checkReportStateInSession(String key);
}
