// Stand-in of the APM SDK's main-looper observer base: pairs each dispatch begin with its end.
package com.bytedance.apm.block;

public abstract class AbsLooperObserver {
    private boolean dispatchBegin;

    public boolean isDispatchBegin() {
        return dispatchBegin;
    }

    public void dispatchBegin(String printer) {
        dispatchBegin = true;
    }

    public void dispatchEnd(long beginMs, long beginCpuMs, long endMs, long endCpuMs, boolean isBelongFrame) {
        dispatchBegin = false;
    }

    public void doFrame(String activityName, long startMs, long endMs) {
    }
}
