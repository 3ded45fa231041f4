// Stand-in of the monitor SDK's thread log listener.
package com.bytedance.monitor.util.thread;

public interface ThreadLogListener {
    boolean isDebug();

    void onError(String tag, String message);
}
