// Stand-in of the APM SDK's start/stop lifecycle of a monitor.
package com.bytedance.apm.block.trace;

public interface BeatLifecycle {
    void onStart();

    void onStop();

    boolean isAlive();
}
