/*
 * Runs TaskRunnable work on its own looper thread and buffers tasks submitted before that looper
 * exists. Until onLooperPrepared creates mRealHandler, post and postDelayed append to
 * mTaskWaitQueue, and once the looper is ready those tasks are handed to the handler with their
 * delays. scheduleWithFixedDelay wraps a task so that each run reposts itself, after checking a
 * cancel flag and a token keyed by the task's hashCode. removeTask drops pending callbacks and
 * sets that flag. Errors thrown by tasks are reported and the loop resumes, until the looper quits
 * as release makes it do.
 */
package com.bytedance.monitor.util.thread.inner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Printer;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.bytedance.monitor.util.thread.AsyncTaskUtil;
import com.bytedance.monitor.util.thread.TaskRunnable;
import com.bytedance.monitor.util.thread.ThreadLogListener;

import java.util.LinkedList;
import java.util.List;

@Deprecated
public class ApmInnerHandlerThread extends HandlerThread implements IAsyncTaskHandler {
    final public String TAG = getClass().getSimpleName();
    private ThreadLogListener mLogListener;
    /**
     * Written on the handler thread in onLooperPrepared and read by posting threads, so volatile
     * lets them see the handler once it exists.
     */
    private volatile Handler mRealHandler;
    private Looper mHandlerThreadLooper;
    private String mThreadName;
    // 记录定时任务的取消状态，true 表示任务已被取消
    private SparseBooleanArray mScheduledTaskCancelMap = new SparseBooleanArray();
    // 记录每个定时任务当前有效的调度标识，旧的调度在下次执行时自行停止
    private SparseArray<Object> mScheduledTaskTokenMap = new SparseArray<>();
    /**
     * Guarded by synchronizing on itself; filled while the looper is not ready and replayed by
     * processWaitTask.
     */
    private final List<WaitTask> mTaskWaitQueue = new LinkedList<>();
    public ApmInnerHandlerThread(String threadName, int priority) {
        super(threadName, priority);
        mThreadName = threadName;
    }

    @Override
    public void setThreadLogListener(ThreadLogListener listener) {
        mLogListener = listener;
        // A printer is attached only if the looper already exists, so a listener set before the
        // thread starts gets none.
        if (listener != null && listener.isDebug() && mHandlerThreadLooper != null) {
            mHandlerThreadLooper.setMessageLogging(new Printer() {
                @Override
                public void println(String msg) {

                }
            });
        }
    }

    @Override
    public void postDelayed(TaskRunnable r, long delayMillis) {
        if (r == null) {
            return;
        }
        // Null only before onLooperPrepared; the delay then counts from looper start, so
        // postDelayed(r, 500) runs about 500 ms after the looper is ready.
        if (mRealHandler == null) {
            // 还没有准备好的时候，第一次post进队列等待执行就好
            loge("postDelayed failed!, mRealHandler is null " + AsyncTaskUtil.getTaskInfo(r));
            enqueueWaitLooperPrepared(r, delayMillis);
            return;
        }
        if (openDebug()) {
            log("postDelayed " + AsyncTaskUtil.getTaskInfo(r));
        }
        mRealHandler.postDelayed(r, delayMillis);
    }

    @Override
    public boolean isPending(TaskRunnable r) {
        return mRealHandler != null && mRealHandler.hasCallbacks(r);
    }

    @Override
    public void post(TaskRunnable r) {
        if (r == null) {
            return;
        }
        if (mRealHandler == null) {
            loge("post failed!, mRealHandler is null " + AsyncTaskUtil.getTaskInfo(r));
            enqueueWaitLooperPrepared(r, 0);
            return;
        }
        // On the handler's own thread the task runs synchronously, finishing before post returns
        // and ahead of messages already queued.
        if (inTargetThread()) {
            // 已在本线程中，直接执行
            log("inTargetThread, execute now");
            execute(r);
            return;
        }
        if (openDebug()) {
            log("post " + AsyncTaskUtil.getTaskInfo(r));
        }
        mRealHandler.post(r);
    }

    private boolean inTargetThread() {
        return mHandlerThreadLooper == Looper.myLooper();
    }

    private void execute(TaskRunnable r) {
        if (r != null) {
            r.run();
        }
    }

    @Override
    public void removeTask(TaskRunnable r) {
        if (r == null) {
            return;
        }
        if (mRealHandler == null) {
            loge("removeCallbacks failed!, mRealHandler is null " + AsyncTaskUtil.getTaskInfo(r));
            return;
        }
        if (openDebug()) {
            log("removeTask " + AsyncTaskUtil.getTaskInfo(r));
        }
        mRealHandler.removeCallbacks(r);
        // The original task's hashCode also keys its repeating wrapper, which removeCallbacks(r)
        // cannot match; the flag stops that wrapper at its next run. Nothing is flagged when the
        // handler is null.
        mScheduledTaskCancelMap.put(r.hashCode(), true);
    }

    @Override
    public void scheduleWithFixedDelay(final TaskRunnable r, final long initialDelay, final long delay) {
        if (r == null) {
            return;
        }
        // 先尝试 remove 一次
        removeTask(r);
        // 标记为未取消状态
        mScheduledTaskCancelMap.put(r.hashCode(), false);
        // A fresh token per call replaces any earlier schedule of the same task instead of running
        // both.
        final Object token = new Object();
        mScheduledTaskTokenMap.put(r.hashCode(), token);
        // 创建执行的 Runnable
        TaskRunnable wrappedTask = AsyncTaskUtil.wrapLightWeightTask(r.getTaskName(), new Runnable() {
            @Override
            public void run() {

                // Scheduling r twice gives tokens A then B; the first wrapper sees B in the map
                // and returns, so only the second keeps repeating.
                boolean canceled = mScheduledTaskCancelMap.get(r.hashCode())
                        || mScheduledTaskTokenMap.get(r.hashCode()) != token;
                if (openDebug()) {
                    log("scheduleWithFixedDelay run, canceled? " + canceled + ", " + AsyncTaskUtil.getTaskInfo(r));
                }
                if (canceled) {
                    return;
                }

                r.run();
                log("scheduleWithFixedDelay run");

                if (mRealHandler != null) {
                    // Reposts the inner runnable after r finishes, so the delay is measured from
                    // the end of each run.
                    mRealHandler.postDelayed(this, delay);
                }
            }
        });
        // Before the looper is ready this goes to the wait queue like any other task.
        postDelayed(wrappedTask, initialDelay);
    }

    @Override
    public void release() {
        // Quitting discards queued messages; clearing the list keeps waiting tasks from being
        // held.
        quit();
        mTaskWaitQueue.clear();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Set before processWaitTask so tasks running on this thread see inTargetThread as true.
        mHandlerThreadLooper = Looper.myLooper();
        mRealHandler = new Handler(mHandlerThreadLooper);
        processWaitTask();
        // Without the retry loop one throwing task would end the thread and strand every later
        // message.
        while (true) {
            try {
                Looper.loop();
                // loop returns only once the looper has quit (release).
                break;
            } catch (Throwable e) {
                if (mLogListener != null) {
                    mLogListener.onError(Thread.currentThread().getName(), e.getMessage());
                }
                AsyncTaskUtil.getAsyncTaskManagerInstance().directReportError(e, "APM_INNER_ERROR_async_task_handler_thread");
            }
        }
    }
    private void processWaitTask() {
        if (mRealHandler == null) {
            return;
        }
        synchronized (mTaskWaitQueue) {
            for (WaitTask task : mTaskWaitQueue) {
                // Delays are measured from now, not from when each task was enqueued.
                mRealHandler.postDelayed(task.mTask, task.mWaitTimeInMillis);
            }
        }
    }

    private boolean openDebug() {
        // Reading the field once keeps the null check and the isDebug call on the same listener.
        ThreadLogListener listener = mLogListener;
        return listener != null && listener.isDebug();
    }

    private void enqueueWaitLooperPrepared(TaskRunnable task, long delayTime) {
        synchronized (mTaskWaitQueue) {
            mTaskWaitQueue.add(new WaitTask(task, delayTime));
            log("enqueueWaitLooperPrepared " + mTaskWaitQueue.size());
        }
    }

    public Handler getHandler() {
        return mRealHandler;
    }


    /**
     * Builds a message whose callback is r, targeted at the current handler.
     */
    private Message getPostMessage(Runnable r) {
        return Message.obtain(mRealHandler, r);
    }

    private void log(String msg) {
        AsyncTaskUtil.logd(mLogListener, TAG, msg);
    }

    private void loge(String msg) {
        AsyncTaskUtil.loge(mLogListener, TAG, msg);
    }

    /**
     * Holds a task submitted before the looper was ready, together with its requested delay.
     */
    private static class WaitTask {
        TaskRunnable mTask;
        long mWaitTimeInMillis;

        public WaitTask(TaskRunnable task, long waitTimeInMillis) {
            mTask = task;
            mWaitTimeInMillis = waitTimeInMillis;
        }
    }
}
