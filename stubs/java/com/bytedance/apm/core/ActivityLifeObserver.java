// Stand-in of the APM SDK's activity lifecycle hub: tells observers of activities and of the app going to front or back.
package com.bytedance.apm.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.services.apm.api.IActivityLifeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityLifeObserver implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeObserver INSTANCE = new ActivityLifeObserver();
    private final List<IActivityLifeObserver> observers = new CopyOnWriteArrayList<>();
    private Application application;
    private int started;
    private String topActivity;

    public static ActivityLifeObserver getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application == null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void register(IActivityLifeObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public String getTopActivityClassName() {
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (IActivityLifeObserver o : observers) o.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (IActivityLifeObserver o : observers) o.onActivityStarted(activity);
        if (started++ == 0) {
            for (IActivityLifeObserver o : observers) o.onFront(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getClass().getName();
        for (IActivityLifeObserver o : observers) o.onActivityResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IActivityLifeObserver o : observers) o.onActivityPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            for (IActivityLifeObserver o : observers) o.onBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
