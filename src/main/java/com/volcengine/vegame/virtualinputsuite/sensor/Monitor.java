/*
 * Its state is static and shared by every caller, and synchronized keeps the count and window
 * start consistent. The first call opens the window.
 */
package com.volcengine.vegame.virtualinputsuite.sensor;

import android.os.SystemClock;

import com.volcengine.vegame.virtualinputsuite.util.VeLog;

/**
 * Counts the gyroscope mouse moves sent and logs their rate once a second.
 */
class Monitor {
    private static final String TAG = "SensorMonitor";
    private static long windowStart = -1;
    private static int count = 0;

    static synchronized void monitor() {
        long now = SystemClock.elapsedRealtime();
        if (windowStart < 0) {
            windowStart = now;
        }
        count++;
        // A window closes only on a call, so it may run past 1000 ms; the count includes the
        // closing call.
        if (now - windowStart >= 1000) {
            VeLog.d(TAG, "mouse moves in the last " + (now - windowStart) + " ms: " + count);
            windowStart = now;
            count = 0;
        }
    }
}
