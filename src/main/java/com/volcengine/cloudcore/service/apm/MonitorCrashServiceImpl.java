/*
 * While a session runs, this puts in place a process-wide handler for uncaught exceptions. The
 * handler reports a crash, together with the extras collected by putExtra, and then passes it on
 * to the handler that was there before. release puts the earlier handler back only if no one has
 * replaced this one in the meantime.
 */
package com.volcengine.cloudcore.service.apm;

import android.util.Log;

import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.common.SDKContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports a crash during a session, with what is known of the session (engine name and version,
 * RTC business id, ...), then hands the crash on to the handler that was there before.
 */
public class MonitorCrashServiceImpl extends AbsService {

    /**
     * The map is concurrent because putExtra may run on any thread, and a crash thread copies it
     * while other writes may still be going on.
     */
    private final Map<String, String> mExtras = new ConcurrentHashMap<>();
    private Thread.UncaughtExceptionHandler mPrevious;
    private Thread.UncaughtExceptionHandler mInstalled;

    public void putExtra(String key, String value) {
        if (key != null && value != null) {
            mExtras.put(key, value);
        }
    }

    @Override
    public void init(CloudContext context) {
        super.init(context);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        mPrevious = previous;
        // The lambda captures the local previous rather than the field, so release clearing
        // mPrevious cannot stop a crash already being handled from reaching the old handler.
        mInstalled = (thread, throwable) -> {
            Map<String, Object> params = new HashMap<>(mExtras);
            params.put("thread", thread.getName());
            params.put("stack", Log.getStackTraceString(throwable));
            SDKContext.getMonitorService().reportCategory("event_crash", params);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(mInstalled);
    }

    @Override
    public void release() {
        // The earlier handler is restored only if this one is still installed. If a handler was
        // installed later, it stays, so a chain set up after init is not broken.
        if (Thread.getDefaultUncaughtExceptionHandler() == mInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        }
        mInstalled = null;
        mPrevious = null;
        mExtras.clear();
        super.release();
    }
}
