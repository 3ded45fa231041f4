/*
 * Tracks one play session at a time and reports events stamped with it. beginSession and
 * endSession switch the session state under mLock. Each report method builds a JSON record in
 * newRecord, which copies the session fields under the same lock, adds the optional category,
 * metric and extra objects, and passes the record to deliver. Two de-duplication helpers share the
 * lock: one works per time window, the other per session.
 */
package com.volcengine.common.impl;

import android.content.Context;
import android.os.SystemClock;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.innerapi.MonitorService;
import com.volcengine.vegame.common.sdkreporter.SDKReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the play session (id, service type, start time, extras) and turns each report into one event
 * record stamped with the session; every record leaves through {@link #deliver}.
 */
public final class MonitorServiceImpl implements MonitorService {
    private static final String TAG = "MonitorService";
    /** The event reporter's send rate, in bits per second. */
    private static final int REPORT_BPS = 256 * 1024;

    /**
     * Guards every session field and both de-duplication collections. Records copy the session
     * fields under it, so a record never mixes two sessions.
     */
    private final Object mLock = new Object();
    private String mSessionId = "";
    private int mServiceType;
    private String mUserId = "";
    private long mPlayTime;
    private boolean mInSession;
    private final Map<String, String> mSessionExtras = new HashMap<>();
    private final Set<String> mReportedInSession = new HashSet<>();
    /**
     * Unlike mReportedInSession, this map is not cleared when a session begins or ends, so time
     * windows carry across sessions.
     */
    private final Map<String, Long> mReportedAt = new HashMap<>();

    /**
     * Starts the event reporter that every record is handed to, filed under the account id.
     */
    public MonitorServiceImpl(Context context, String accountId) {
        // A null account id is filed as the empty string.
        SDKReporter.create(new SDKReporter.Options(REPORT_BPS, accountId == null ? "" : accountId, context));
    }

    @Override
    public void beginSession(int serviceType, CloudConfig config) {
        synchronized (mLock) {
            mSessionId = UUID.randomUUID().toString();
            mServiceType = serviceType;
            mUserId = config == null || config.getUserId() == null ? "" : config.getUserId();
            mPlayTime = SystemClock.elapsedRealtime();
            mInSession = true;
            mSessionExtras.clear();
            mReportedInSession.clear();
        }
        // Reported after the lock is released, so the record already carries the new session id
        // and an elapsed time near 0.
        reportOnlyEvent("event_beginSession");
    }

    @Override
    public void endSession(int serviceType, boolean sessionStarted) {
        Map<String, Object> category = new HashMap<>();
        category.put("sessionStarted", sessionStarted);
        // Reported before mInSession turns false, so the end record still has this session's
        // elapsed time. mSessionId is left as it was, although getCurrentSessionId returns "" from
        // then on.
        reportCategory("event_endSession", category);
        synchronized (mLock) {
            mInSession = false;
            mReportedInSession.clear();
        }
    }

    @Override
    public String getCurrentSessionId() {
        synchronized (mLock) {
            return mInSession ? mSessionId : "";
        }
    }

    @Override
    public void addSessionExtra(String key, String value) {
        synchronized (mLock) {
            mSessionExtras.put(key, value);
        }
    }

    @Override
    public long getPlayElapsedTime() {
        synchronized (mLock) {
            return mInSession ? SystemClock.elapsedRealtime() - mPlayTime : 0;
        }
    }

    @Override
    public long getPlayTime() {
        synchronized (mLock) {
            // Not reset at endSession, so it still returns the last session's start afterwards,
            // and 0 before any session has begun.
            return mPlayTime;
        }
    }

    @Override
    public void reportOnlyEvent(String event) {
        report(event, null, null, null);
    }

    @Override
    public void reportCategory(String event, Map<String, ?> category) {
        report(event, category, null, null);
    }

    @Override
    public void reportMetric(String event, Map<String, ?> metric) {
        report(event, null, metric, null);
    }

    @Override
    public void reportCommon(String event, Map<String, ?> category, Map<String, ?> metric, Map<String, ?> extra) {
        report(event, category, metric, extra);
    }

    @Override
    public void reportError(String event, int code, String msg, int vendorCode, String detail, String level) {
        Map<String, Object> category = new HashMap<>();
        category.put("errCode", code);
        category.put("errMsg", msg);
        category.put("originErrCode", vendorCode);
        category.put("originErrMsg", detail);
        category.put("level", level);
        report(event, category, null, null);
    }

    @Override
    public void reportError(String event, int code, String msg, int vendorCode, String detail) {
        reportError(event, code, msg, vendorCode, detail, "error");
    }

    @Override
    public void onEvent(String type, JSONObject event) {
        JSONObject record = newRecord(type);
        try {
            // The engine's object becomes the category as it is, with no conversion.
            record.put("category", event);
        } catch (JSONException e) {
            AcLog.w(TAG, e.getMessage());
        }
        deliver(type, record);
    }

    @Override
    public boolean checkReportStateInTime(String key, int seconds) {
        long now = SystemClock.elapsedRealtime();
        synchronized (mLock) {
            Long last = mReportedAt.get(key);
            // Example with seconds 5. A first call at 1000 ms stores 1000 and returns false. At
            // 4000 ms, 3000 < 5000, so it returns true without touching the stamp. At 7000 ms it
            // returns false and stores 7000. The window therefore counts from the last false, not
            // the last call.
            if (last != null && now - last < seconds * 1000L) {
                return true;
            }
            mReportedAt.put(key, now);
            return false;
        }
    }

    @Override
    public boolean checkReportStateInSession(String key) {
        synchronized (mLock) {
            // Set.add returns false when the key is already there, so the first check in a session
            // returns false and later ones return true. The set is emptied when a session begins
            // and when it ends.
            return !mReportedInSession.add(key);
        }
    }

    private void report(String event, Map<String, ?> category, Map<String, ?> metric, Map<String, ?> extra) {
        JSONObject record = newRecord(event);
        try {
            putMap(record, "category", category);
            putMap(record, "metric", metric);
            putMap(record, "extra", extra);
        } catch (JSONException e) {
            AcLog.w(TAG, e.getMessage());
        }
        deliver(event, record);
    }

    private JSONObject newRecord(String event) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            // time is wall-clock milliseconds, while elapsed comes from the monotonic
            // elapsedRealtime.
            record.put("time", System.currentTimeMillis());
            synchronized (mLock) {
                record.put("sessionId", mSessionId);
                record.put("serviceType", mServiceType);
                record.put("userId", mUserId);
                record.put("elapsed", mInSession ? SystemClock.elapsedRealtime() - mPlayTime : 0);
                // The extras are copied into a new JSONObject at this moment, so later
                // addSessionExtra calls don't change records already built.
                record.put("session", new JSONObject(mSessionExtras));
            }
        } catch (JSONException e) {
            AcLog.w(TAG, e.getMessage());
        }
        return record;
    }

    private static void putMap(JSONObject record, String name, Map<String, ?> map) throws JSONException {
        // A null or empty map leaves its key out of the record instead of writing an empty object.
        if (map == null || map.isEmpty()) {
            return;
        }
        record.put(name, JsonUtil.convertMapToJSONObject(map));
    }

    /**
     * The one place every event record leaves the monitor: the hand-off to the event reporter.
     */
    private void deliver(String event, JSONObject record) {
        AcLog.v(TAG, event + " " + record);
        SDKReporter.pushEvent(event, record);
    }
}
