// Stand-in of the APM SDK's jank tracer: counts frames and keeps the last frame's end.
package com.bytedance.apm.block.trace;

public final class JankTracer {
    private static final JankTracer INSTANCE = new JankTracer();
    private volatile long frames;
    private volatile long lastFrameEndMs;

    public static JankTracer getInstance() {
        return INSTANCE;
    }

    public void doFrame(long[] frameInfo, long frameEndMs) {
        frames++;
        lastFrameEndMs = frameEndMs;
    }

    public long getFrames() {
        return frames;
    }
}
