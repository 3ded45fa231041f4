// Stand-in of the monitor SDK's main-looper dispatch listener: uptime holds the time of the last dispatch start or end.
package com.bytedance.monitor.collector;

import android.os.SystemClock;

public abstract class AbsLooperDispatchListener {
    public static volatile long uptime;

    public abstract boolean isValid();

    public void dispatchStart(String printer) {
        uptime = SystemClock.uptimeMillis();
    }

    public void dispatchEnd(String printer) {
        uptime = SystemClock.uptimeMillis();
    }
}
