/*
 * Registers, at most once, a broadcast receiver on the SDK context for screen on, screen off and
 * user-present broadcasts, and reports each received action to the monitor under
 * event_screenState.
 */
package com.volcengine.cloudcore.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.volcengine.common.SDKContext;

import java.util.Collections;

/**
 * Reports the screen turning on and off (and unlocking) to the monitor, once installed.
 */
public final class ScreenStateUtil {
    private static boolean sInstalled;

    private ScreenStateUtil() {
    }

    public static synchronized void install() {
        Context context = SDKContext.getContext();
        // A null context leaves the flag unset, so install can be retried once the context exists.
        if (sInstalled || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // String.valueOf turns a null action into the text "null" instead of throwing.
                SDKContext.getMonitorService().reportCategory("event_screenState",
                        Collections.singletonMap("action", String.valueOf(intent.getAction())));
            }
        }, filter);
        sInstalled = true;
    }
}
