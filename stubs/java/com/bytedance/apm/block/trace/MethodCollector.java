// Stand-in of the APM SDK's method collector: its status (nothing here starts collecting) and plain dispatch hooks.
package com.bytedance.apm.block.trace;

public final class MethodCollector {
    public static volatile Runnable sReleaseOnMainThread;
    /** Below 1: not collecting. */
    public static volatile int status;

    private MethodCollector() {
    }

    public static void dispatchBegin() {
    }

    public static void dispatchEnd() {
    }
}
