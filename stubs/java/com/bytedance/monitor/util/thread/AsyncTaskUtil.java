// Stand-in of the monitor SDK's task helpers: naming and wrapping tasks, error report and log lines.
package com.bytedance.monitor.util.thread;

import android.util.Log;

public final class AsyncTaskUtil {
    private static final AsyncTaskManager MANAGER = new AsyncTaskManager();

    private AsyncTaskUtil() {
    }

    public static String getTaskInfo(TaskRunnable task) {
        return task == null ? "null" : "task " + task.getTaskName();
    }

    public static TaskRunnable wrapLightWeightTask(String name, Runnable runnable) {
        return new TaskRunnable() {
            @Override
            public String getTaskName() {
                return name;
            }

            @Override
            public void run() {
                runnable.run();
            }
        };
    }

    public static AsyncTaskManager getAsyncTaskManagerInstance() {
        return MANAGER;
    }

    public static void logd(ThreadLogListener listener, String tag, String message) {
        if (listener != null && listener.isDebug()) Log.d(tag, message);
    }

    public static void loge(ThreadLogListener listener, String tag, String message) {
        Log.e(tag, message);
        if (listener != null) listener.onError(tag, message);
    }

    public static final class AsyncTaskManager {
        public void directReportError(Throwable error, String key) {
            Log.e("AsyncTaskManager", key, error);
        }
    }
}
