/*
 * Checks that ExecutorsServiceImpl runs submitted IO work on a thread other than the main
 * looper's. It also checks that work delayed onto the main thread runs there only after its delay
 * has passed on Robolectric's main looper clock.
 */
package com.volcengine.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsServiceImplTest {
    @Test
    public void ioWorkRunsOffTheMainThreadAndMainWorkOnIt() throws Exception {
        ExecutorsServiceImpl executors = new ExecutorsServiceImpl();
        Thread io = executors.submitIO(Thread::currentThread).get(5, TimeUnit.SECONDS);
        assertNotEquals(Looper.getMainLooper().getThread(), io);

        AtomicReference<Thread> main = new AtomicReference<>();
        executors.executeMainDelay(() -> main.set(Thread.currentThread()), 100);
        // Idling runs only tasks that are already due, so the task delayed by 100 ms must not have
        // run yet.
        ShadowLooper.idleMainLooper();
        assertEquals(null, main.get());
        // Advancing the clock by the full 100 ms makes the delayed task due, so it runs now and
        // records the main looper's thread.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Looper.getMainLooper().getThread(), main.get());
    }
}
