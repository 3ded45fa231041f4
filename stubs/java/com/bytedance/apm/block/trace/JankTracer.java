// Stand-in of the APM SDK's jank tracer: takes the frames the main-thread monitor hands it; no tracer is here.
package com.bytedance.apm.block.trace;

public final class JankTracer {
    private static final JankTracer INSTANCE = new JankTracer();

    public static JankTracer getInstance() {
        return INSTANCE;
    }

    public void doFrame(long[] frameInfo, long frameEndMs) {
    }
}
