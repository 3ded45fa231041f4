/*
 * Hooks the SDK context's Application so that each activity being resumed or paused is reported to
 * the monitor service, tagged with the activity's class name. install may be called repeatedly;
 * the static flag and the synchronized method make registration happen at most once.
 */
package com.volcengine.cloudcore.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.volcengine.common.SDKContext;

import java.util.Collections;

/**
 * Reports the app's activities coming to and leaving the foreground to the monitor, once installed.
 */
public final class InstrumentationUtil {
    private static boolean sInstalled;

    private InstrumentationUtil() {
    }

    public static synchronized void install() {
        Context context = SDKContext.getContext();
        // A context that is not an Application, null included, returns without setting the flag,
        // so a later call with an Application context can still install.
        if (sInstalled || !(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Builds the category name from the state, e.g. "resumed" gives
            // event_activity_resumed, with a single entry holding the activity's class name.
            private void report(Activity activity, String state) {
                SDKContext.getMonitorService().reportCategory("event_activity_" + state,
                        Collections.singletonMap("activity", activity.getClass().getName()));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                report(activity, "resumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                report(activity, "paused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Set only after registration returns, so an exception from
        // registerActivityLifecycleCallbacks leaves install retryable.
        sInstalled = true;
    }
}
