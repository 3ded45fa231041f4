/*
 * Forwards each main-looper dispatch start and end to MethodCollector's static hooks.
 */
package com.bytedance.apm.block.trace;

import com.bytedance.monitor.collector.AbsLooperDispatchListener;

final class MethodCollectorDispatchListener extends AbsLooperDispatchListener {
    @Override
    public boolean isValid() {
        // Runs the pending release task once and clears it, then allows dispatch callbacks only
        // while status is at least 1.
        if (MethodCollector.sReleaseOnMainThread != null) {
            MethodCollector.sReleaseOnMainThread.run();
            MethodCollector.sReleaseOnMainThread = null;
        }
        return MethodCollector.status >= 1;
    }

    @Override
    public void dispatchStart(String printer) {
        super.dispatchStart(printer);
        MethodCollector.dispatchBegin();
    }

    @Override
    public void dispatchEnd(String printer) {
        super.dispatchEnd(printer);
        MethodCollector.dispatchEnd();
    }
}
