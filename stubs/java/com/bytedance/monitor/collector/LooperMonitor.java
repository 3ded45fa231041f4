// Stand-in of the monitor SDK's looper monitor: reads the main looper's dispatch log lines and tells the first listener.
package com.bytedance.monitor.collector;

import android.os.Looper;
import android.util.Printer;

public final class LooperMonitor {
    private static volatile AbsLooperDispatchListener sFirstListener;
    private static boolean sInit;

    private LooperMonitor() {
    }

    public static synchronized void init() {
        if (sInit) return;
        sInit = true;
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String line) {
                AbsLooperDispatchListener listener = sFirstListener;
                if (listener == null || !listener.isValid()) return;
                if (line.startsWith(">>>>> Dispatching")) {
                    listener.dispatchStart(line);
                } else if (line.startsWith("<<<<< Finished")) {
                    listener.dispatchEnd(line);
                }
            }
        });
    }

    public static void setFirstListener(AbsLooperDispatchListener listener) {
        sFirstListener = listener;
    }
}
