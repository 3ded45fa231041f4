package com.volcengine.common.innerapi;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Where the SDK runs its work: IO work on a pool, computing on a pool sized to the CPUs, main work on
 * the main looper.
 */
public interface ExecutorsService {
    Executor getIOExecutor();

    void executeIO(Runnable runnable);

    Future<?> submitIO(Runnable runnable);

    <T> Future<T> submitIO(Callable<T> callable);

    /**
     * Handed out as an ExecutorService, so shutdown can be reached; the IO pool is handed out as a
     * plain Executor.
     */
    ExecutorService getCpuExecutor();

    void executeMain(Runnable runnable);

    void executeMainDelay(Runnable runnable, long delayMillis);
}
