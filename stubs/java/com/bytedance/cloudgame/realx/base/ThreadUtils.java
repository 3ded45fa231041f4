// Stand-in for the media library's thread helpers (outside code, not served): the two calls the LM engine makes.
package com.bytedance.cloudgame.realx.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /** Runs the task on the handler's thread ahead of queued work and waits for it, ignoring interrupts. */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable task) {
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Joins the thread for at most timeoutMs, ignoring interrupts; true when it ended. */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        long left = timeoutMs;
        while (left > 0) {
            try {
                thread.join(left);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                left = deadline - System.currentTimeMillis();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
