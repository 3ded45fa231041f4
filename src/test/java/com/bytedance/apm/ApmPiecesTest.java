/*
 * Exercises three APM components after Apm is initialised and started in setUp with a buffer count
 * of 10 and a fixed aid, device id, version and channel. The alog test registers a file provider
 * that returns ALog's files for a time range and checks that tryUploadAlog reports success only
 * when that range and folder yield files, leaving the one .alog file in the log folder. The launch
 * test reads the traces TracingWrapperFactory recorded, and the main thread test feeds the main
 * looper's Printer the lines Looper.loop prints around a message, expecting observers to bracket
 * the work.
 */
package com.bytedance.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.util.Printer;

import com.bytedance.apm.alog.AlogActiveUploadManager;
import com.bytedance.apm.block.AbsLooperObserver;
import com.bytedance.apm.block.trace.MainThreadMonitor;
import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.launch.trace.LaunchTaskTraceWrapper;
import com.bytedance.apm.trace.api.wrapper.TracingWrapperFactory;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmPiecesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // init comes before start, and both run before every test.
        Apm.getInstance().init(app, ApmInitConfig.builder().cacheBufferCount(10).build());
        Apm.getInstance().start(ApmStartConfig.builder().aid(101).deviceId("did-1").appVersion("1.0").channel("c").build());
    }

    @Test
    public void alogUploadZipsTheFilesOfTheRangeAndRefusesWithoutThem() {
        // Writing one line makes sure a log file exists inside the time range below.
        ALog.init(new ALogConfig.Builder(app).build());
        ALog.i("Test", "first frame");
        // A window of 60 s either side of now covers the line just written.
        long start = System.currentTimeMillis() - 60_000;
        long end = System.currentTimeMillis() + 60_000;
        // The provider ignores the context and folder and returns ALog's files between from and
        // to.
        AlogActiveUploadManager.init(app, (context, dir, from, to) -> ALog.getALogFiles(from, to));

        List<Boolean> results = new ArrayList<>();
        // Each callback appends its result, and the final assertion expects all three to have
        // arrived by then, in call order.
        AlogActiveUploadManager.tryUploadAlog(null, start, end, "cloud", ALog::syncFlush, (ok, msg) -> results.add(ok));
        // The log folder of a time range with no files, and a folder that does not exist.
        AlogActiveUploadManager.tryUploadAlog(null, end + 86_400_000L * 3, end + 86_400_000L * 4, "cloud", ALog::syncFlush,
                (ok, msg) -> results.add(ok));
        // A folder path that does not exist, with no flush step.
        AlogActiveUploadManager.tryUploadAlog(new File(app.getFilesDir(), "none").getPath(), start, end, "cloud", null,
                (ok, msg) -> results.add(ok));

        assertEquals(List.of(true, false, false), results);
        // After the uploads the log folder still holds exactly one file, and it ends in .alog.
        File[] left = new File(ApmContext.getAlogFilesDir()).listFiles();
        assertEquals(1, left.length);
        assertTrue(left[0].getName().endsWith(".alog"));
    }

    @Test
    public void launchTraceEndsWithItsTagsOrIsCancelledPastTheThreshold() {
        LaunchTaskTraceWrapper wrapper = new LaunchTaskTraceWrapper();
        wrapper.startTrace();
        wrapper.startTask("init_sdk");
        wrapper.endTask("init_sdk");
        wrapper.createWindowSpan("splash", 5, 20);
        // Ends with launch mode 1 and a limit of 60000; the reported trace carries the mode as the
        // string tag "1".
        wrapper.endTrace(1, 60_000);

        List<TracingWrapperFactory.Trace> reported = TracingWrapperFactory.reported();
        // The newest report is the last element of the recorded list.
        TracingWrapperFactory.Trace trace = reported.get(reported.size() - 1);
        assertEquals("app_launch_trace", trace.name);
        assertEquals("1", trace.tags.get("launch_mode"));
        assertTrue(trace.spans.get("init_sdk").endMs >= trace.spans.get("init_sdk").startMs);
        // app_trace_start is present with an end time although the test never names it, so
        // startTrace or endTrace adds it.
        assertTrue(trace.spans.get("app_trace_start").endMs > 0);
        // A window span keeps the end value it was created with.
        assertEquals(20, trace.spans.get("splash").endMs);

        int count = reported.size();
        wrapper.startTrace();
        // With a limit of -1 the trace is dropped: the report count stays the same.
        wrapper.endTrace("cold", -1);
        assertEquals(count, reported.size());
    }

    @Test
    public void mainThreadMonitorBracketsEachMainLooperMessageForItsObservers() throws Exception {
        MainThreadMonitor monitor = MainThreadMonitor.getMonitor();
        monitor.init();
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        AbsLooperObserver observer = new AbsLooperObserver() {
            @Override
            public void dispatchBegin(String printer) {
                // The super calls keep the base observer's own bookkeeping before the event is
                // recorded.
                super.dispatchBegin(printer);
                seen.add("begin");
            }

            @Override
            public void dispatchEnd(long beginMs, long beginCpuMs, long endMs, long endCpuMs, boolean isBelongFrame) {
                super.dispatchEnd(beginMs, beginCpuMs, endMs, endCpuMs, isBelongFrame);
                seen.add("end");
            }
        };
        monitor.addObserver(observer);
        // Robolectric's main looper does not print its dispatch lines: print them as Looper.loop does.
        Field logging = Looper.class.getDeclaredField("mLogging");
        logging.setAccessible(true);
        // The Printer that monitor.init left on the main looper, the one Looper.loop would write
        // to.
        Printer printer = (Printer) logging.get(Looper.getMainLooper());
        // The ">>>>>" and "<<<<<" lines are the shapes Looper.loop prints; "run" stands for the
        // message's work between them.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        seen.add("run");
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        assertEquals(List.of("begin", "run", "end"), seen);

        // Removing the only observer leaves the monitor no longer alive.
        monitor.removeObserver(observer);
        assertFalse(monitor.isAlive());
    }
}
