/*
 * Keeps one process-wide instance that counts started activities through the Application lifecycle
 * callbacks. It tells each registered callback when the count leaves zero (foreground) or returns
 * to it (background). The first register call hooks the monitor into the application, and release
 * unhooks it and resets the count, but only once every callback has been unregistered. Callbacks
 * live in a copy-on-write list, so one may be added or removed while a notification runs.
 */
package com.bytedance.llama.cllama.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered callbacks when the app comes to the foreground (1) or goes to the background
 * (0), counting started activities.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {
    public interface Callback {
        void onAppStateChanged(int state);
    }

    private static AppMonitor sInstance;
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private Application mApplication;
    private int mStarted;

    /**
     * The context is not used here. Creation is synchronized, so two threads never get different
     * instances.
     */
    public static synchronized AppMonitor get(Context context) {
        if (sInstance == null) {
            sInstance = new AppMonitor();
        }
        return sInstance;
    }

    public synchronized void register(Context context, Callback callback) {
        // Hooks into the application on the first register only. If the application context is not
        // an Application, the callback is still stored but no state change will ever be reported
        // to it.
        if (mApplication == null && context.getApplicationContext() instanceof Application) {
            mApplication = (Application) context.getApplicationContext();
            mApplication.registerActivityLifecycleCallbacks(this);
        }
        // Registering the same callback twice keeps a single entry, so it is notified once.
        mCallbacks.addIfAbsent(callback);
    }

    public synchronized AppMonitor unRegister(Callback callback) {
        mCallbacks.remove(callback);
        return this;
    }

    /** Stops watching the app once no callback is left. */
    public synchronized void release(Context context) {
        // With any callback still registered, release does nothing, so each user must unRegister
        // first.
        if (mCallbacks.isEmpty() && mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
            mApplication = null;
            mStarted = 0;
        }
    }

    private void notifyState(int state) {
        for (Callback callback : mCallbacks) {
            callback.onAppStateChanged(state);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the count before it rises, so only the step from 0 to 1
        // reports foreground. For example, starting a second activity while one is already started
        // reports nothing.
        if (mStarted++ == 0) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives for an activity
        // started before the monitor was hooked in.
        if (mStarted > 0 && --mStarted == 0) {
            notifyState(0);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
