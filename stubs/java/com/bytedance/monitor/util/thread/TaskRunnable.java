// Stand-in of the monitor SDK's named task.
package com.bytedance.monitor.util.thread;

public interface TaskRunnable extends Runnable {
    String getTaskName();
}
