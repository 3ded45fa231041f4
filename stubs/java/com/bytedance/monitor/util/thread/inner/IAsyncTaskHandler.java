// Stand-in of the monitor SDK's task thread contract.
package com.bytedance.monitor.util.thread.inner;

import com.bytedance.monitor.util.thread.TaskRunnable;
import com.bytedance.monitor.util.thread.ThreadLogListener;

public interface IAsyncTaskHandler {
    void setThreadLogListener(ThreadLogListener listener);

    void post(TaskRunnable r);

    void postDelayed(TaskRunnable r, long delayMillis);

    boolean isPending(TaskRunnable r);

    void removeTask(TaskRunnable r);

    void scheduleWithFixedDelay(TaskRunnable r, long initialDelay, long delay);

    void release();
}
