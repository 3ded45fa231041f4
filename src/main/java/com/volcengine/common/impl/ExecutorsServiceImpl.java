/*
 * Provides three places to run work and hands them out through the ExecutorsService methods.
 * Blocking IO tasks go to a pool that grows as needed, CPU-bound tasks go to a fixed pool with one
 * thread per available processor, and UI work is posted to the main thread's message queue. All
 * three are built once in the constructor and live as long as this object.
 */
package com.volcengine.common.impl;

import android.os.Handler;
import android.os.Looper;

import com.volcengine.common.innerapi.ExecutorsService;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IO work on a growing pool of daemon threads, computing on a pool of one thread per CPU, main work
 * posted to the main looper.
 */
public final class ExecutorsServiceImpl implements ExecutorsService {
    private final ExecutorService mIOExecutor;
    private final ExecutorService mCpuExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ExecutorsServiceImpl() {
        // Each pool numbers its threads from its own counter, so names run sdk-io-1, sdk-io-2 and
        // so on. Daemon threads don't keep the JVM from exiting.
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "sdk-io-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        // With no core threads and a SynchronousQueue, a task is never queued: it goes to an idle
        // thread or a new one is started. Idle threads end after 60 seconds, so the pool can
        // shrink to zero threads.
        mIOExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<>(), factory);
        AtomicInteger cpuCount = new AtomicInteger();
        // newFixedThreadPool queues extra tasks without bound rather than adding threads, so at
        // most one task per processor runs at a time.
        mCpuExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> {
            Thread t = new Thread(r, "sdk-cpu-" + cpuCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public Executor getIOExecutor() {
        return mIOExecutor;
    }

    @Override
    public void executeIO(Runnable runnable) {
        mIOExecutor.execute(runnable);
    }

    @Override
    public Future<?> submitIO(Runnable runnable) {
        return mIOExecutor.submit(runnable);
    }

    @Override
    public <T> Future<T> submitIO(Callable<T> callable) {
        return mIOExecutor.submit(callable);
    }

    @Override
    public ExecutorService getCpuExecutor() {
        return mCpuExecutor;
    }

    @Override
    public void executeMain(Runnable runnable) {
        // The Handler was bound to the main looper at construction, so the runnable runs on the
        // main thread whichever thread calls this.
        mMainHandler.post(runnable);
    }

    @Override
    public void executeMainDelay(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }
}
