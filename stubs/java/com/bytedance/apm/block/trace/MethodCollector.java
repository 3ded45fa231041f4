// Stand-in of the APM SDK's method collector: its status and the main-thread dispatches it brackets.
package com.bytedance.apm.block.trace;

public final class MethodCollector {
    public static volatile Runnable sReleaseOnMainThread;
    /** Below 1: not collecting. */
    public static volatile int status;
    static volatile long dispatches;
    static volatile boolean inDispatch;

    private MethodCollector() {
    }

    public static void dispatchBegin() {
        inDispatch = true;
    }

    public static void dispatchEnd() {
        inDispatch = false;
        dispatches++;
    }
}
