/*
 * Checks the lifecycle of ApmInnerHandlerThread: a task posted before start runs once the thread
 * starts, a fixed-delay task repeats until removeTask, and release ends the thread. Latches and an
 * atomic counter carry results from the worker thread back to the test.
 */
package com.bytedance.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.monitor.util.thread.AsyncTaskUtil;
import com.bytedance.monitor.util.thread.TaskRunnable;
import com.bytedance.monitor.util.thread.inner.ApmInnerHandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApmInnerHandlerThreadTest {

    @Test
    public void runsEarlyAndRepeatedTasksUntilRemovedAndEndsOnRelease() throws Exception {
        ApmInnerHandlerThread thread = new ApmInnerHandlerThread("apm_inner", 0);
        CountDownLatch early = new CountDownLatch(1);
        // Posted before start, the task is held and runs once the thread is up.
        thread.post(AsyncTaskUtil.wrapLightWeightTask("early", early::countDown));
        thread.start();
        assertTrue(early.await(5, TimeUnit.SECONDS));

        AtomicInteger runs = new AtomicInteger();
        CountDownLatch thrice = new CountDownLatch(3);
        TaskRunnable tick = AsyncTaskUtil.wrapLightWeightTask("tick", () -> {
            runs.incrementAndGet();
            thrice.countDown();
        });
        // No delay: Robolectric holds background delayed messages until its clock moves.
        thread.scheduleWithFixedDelay(tick, 0, 0);
        assertTrue(thrice.await(5, TimeUnit.SECONDS));
        // After removal at most one more run may slip in, one already under way, which the 100 ms
        // window below allows.
        thread.removeTask(tick);
        Thread.sleep(50);
        int stopped = runs.get();
        Thread.sleep(100);
        assertTrue(runs.get() <= stopped + 1);

        thread.release();
        // The join is bounded at 2 s so a thread that never ends fails the test instead of hanging
        // it.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
