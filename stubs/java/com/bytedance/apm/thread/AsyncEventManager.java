// Stand-in of the APM SDK's background event thread.
package com.bytedance.apm.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncEventManager {
    private static final AsyncEventManager INSTANCE = new AsyncEventManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "apm_async_event");
        thread.setDaemon(true);
        return thread;
    });

    public static AsyncEventManager getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
