// Stand-in of the APM SDK's handler thread.
package com.bytedance.apm.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadWithHandler {
    private final HandlerThread thread;
    private Handler handler;

    public ThreadWithHandler(String name) {
        thread = new HandlerThread(name);
    }

    public synchronized void start() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized boolean post(Runnable runnable) {
        return handler != null && handler.post(runnable);
    }
}
