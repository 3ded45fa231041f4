/*
 * On every broadcast it receives, posts a task to AsyncEventManager that fetches cloud commands at
 * once, but only while a network is available.
 */
package com.monitor.cloudmessage.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.apm.thread.AsyncEventManager;
import com.bytedance.apm.util.NetUtils;
import com.monitor.cloudmessage.CloudMessageManager;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Posting keeps the network check and fetch out of onReceive, which returns without
        // waiting.
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (NetUtils.isNetworkAvailable(context)) {
                    CloudMessageManager.getInstance().fetchCommandImmediately();
                }
            }
        });
    }

}
