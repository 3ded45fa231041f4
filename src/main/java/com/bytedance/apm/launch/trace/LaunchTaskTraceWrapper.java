/*
 * Records a single app-launch trace. startTrace creates a serial, batch-mode tracing wrapper,
 * opens a root span and stores the start time. startTask, endTask and createWindowSpan then add
 * spans, but only while that trace is running and only on the main thread. endTrace either cancels
 * the trace or tags and ends it, and cancelTrace drops it. The isStartTrace flag guards every
 * method, so calls made before startTrace or after the trace finishes are ignored.
 */
package com.bytedance.apm.launch.trace;

import android.os.Looper;

import com.bytedance.apm.ApmContext;
import com.bytedance.apm.launch.LaunchAnalysisContext;
import com.bytedance.apm.trace.api.ITracingSpan;
import com.bytedance.apm.trace.api.TracingMode;
import com.bytedance.apm.trace.api.wrapper.ITracingWrapper;
import com.bytedance.apm.trace.api.wrapper.TracingWrapperFactory;
import com.bytedance.apm.trace.api.wrapper.TracingWrapperMode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description: 启动过程中trace 管理类，屏蔽掉不正常的时序
 */
public class LaunchTaskTraceWrapper {

    private ITracingWrapper tracingWrapper;
    private ITracingSpan startSpan;
    /**
     * Set only after startTrace has built the wrapper and the root span, and cleared on every end
     * or cancel path, so the other methods never touch a half-built trace.
     */
    private AtomicBoolean isStartTrace = new AtomicBoolean(false);
    private long startTime;

    public void startTrace() {
        tracingWrapper = TracingWrapperFactory.create("app_launch_trace",
            TracingMode.BATCH, TracingWrapperMode.SERIAL_WRAPPER_MODE, true);
        tracingWrapper.start();
        startSpan = tracingWrapper.startSpan("app_trace_start");
        startTime = System.currentTimeMillis();
        isStartTrace.set(true);
    }

    public void endTrace(int launchMode, long failThreshold) {
        endTrace(launchMode, "", failThreshold);
    }

    public void endTrace(String customMode, long failThreshold) {
        endTrace(-1, customMode, failThreshold);
    }

    /**
     * A launchMode of -1 and an empty customLaunchMode mean "not given". The trace is cancelled
     * when timing collection is off or the elapsed time is over the threshold. For example, a
     * start at 1000 ms, an end at 4500 ms and a threshold of 3000 give 3500 > 3000, so the trace
     * is cancelled.
     */
    private void endTrace(int launchMode, String customLaunchMode, long failThreshold) {
        if (!isStartTrace.get())
            return;
        if (!LaunchAnalysisContext.getInstance().getConfig().isNeedCollectTimingTrace()) {
            //not collect launchtrace
            startSpan = null;
            tracingWrapper.cancel();
            isStartTrace.set(false);
            return;
        }
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime > failThreshold) {
            //Launch time exceeds line and does not collect launch trace
            startSpan = null;
            tracingWrapper.cancel();
            isStartTrace.set(false);
            return;
        }
        if (launchMode == -1 && customLaunchMode.isEmpty() && ApmContext.isDebugMode()) {
            // The flag is cleared before the throw so later calls see no running trace.
            isStartTrace.set(false);
            throw new IllegalArgumentException("Launch mode is both none");
        }
        // Only the modes that were given become tags; both can be set when both are supplied.
        if (launchMode != -1)
            tracingWrapper.addTracingTag("launch_mode", launchMode + "");
        if (!customLaunchMode.isEmpty())
            tracingWrapper.addTracingTag("custom_launch_mode", customLaunchMode);
        // The root span is closed before the wrapper ends, so the whole trace covers it.
        startSpan.endSpan();
        tracingWrapper.end();
        isStartTrace.set(false);
    }

    public void cancelTrace() {
        if (!isStartTrace.get())
            return;
        isStartTrace.set(false);
        tracingWrapper.cancel();
    }

    public void startTask(String taskName) {
        if (needPass())
            return;
        // The span returned by the wrapper is started at once; endTask closes it by the same name.
        tracingWrapper.startSpan(taskName).startSpan();
    }

    public void endTask(String taskName) {
        if (needPass())
            return;
        tracingWrapper.endSpan(taskName);
    }

    public void createWindowSpan(String taskName, long insertCost, long startTime) {
        if (needPass())
            return;
        tracingWrapper.createAndEndWindowSpan(taskName, insertCost, startTime);
    }

    // Tasks are only recorded while a trace is running and on the main thread
    private boolean needPass() {
        return !isStartTrace.get() || Thread.currentThread() != Looper.getMainLooper().getThread();
    }
}
