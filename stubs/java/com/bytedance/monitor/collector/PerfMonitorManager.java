// Stand-in of the monitor SDK's performance monitor: its frame callback takes the frames; its native library is not here.
package com.bytedance.monitor.collector;

import android.content.Context;

public final class PerfMonitorManager {
    private static final PerfMonitorManager INSTANCE = new PerfMonitorManager();
    private final FrameCallback frameCallback = new FrameCallback();

    public static PerfMonitorManager getInstance() {
        return INSTANCE;
    }

    /** The SDK loads its native collector here; the stand-in has none to load. */
    public static void loadLibrary(Context context) {
    }

    public FrameCallback getFrameCallback() {
        return frameCallback;
    }

    public static final class FrameCallback {
        public void doFrame(long[] frameInfo) {
        }
    }
}
