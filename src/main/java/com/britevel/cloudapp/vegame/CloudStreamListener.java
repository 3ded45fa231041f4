/*
 * Receives stream events from the cloud phone SDK. Most events are only logged or ignored, while
 * the measured delay and the pod exit are passed on to the callback. Both forwarded events go
 * through the activity's runOnUiThread, so the callback always runs on the UI thread, whichever
 * thread the SDK calls from.
 */
package com.britevel.cloudapp.vegame;

import android.app.Activity;
import android.util.Log;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

/**
 * 串流状态回调：把云端退出和测得的操作延迟交给 {@link CloudGameCallback}
 */
public class CloudStreamListener implements IStreamListener {
    private static final String TAG = "game_cloud";
    /**
     * Used only to reach the UI thread when passing events on.
     */
    private final Activity activity;
    private final CloudGameCallback cloudCallback;

    public CloudStreamListener(Activity activity, CloudGameCallback cloudCallback) {
        this.activity = activity;
        this.cloudCallback = cloudCallback;
    }

    @Override
    public void onFirstAudioFrame(String uid) {
        Log.d(TAG, "onFirstAudioFrame uid:" + uid);
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid) {
        Log.d(TAG, "onFirstRemoteVideoFrame uid:" + uid);
    }

    @Override
    public void onStreamStarted() {
        Log.d(TAG, "onStreamStarted");
    }

    @Override
    public void onStreamPaused() {
        Log.d(TAG, "onStreamPaused");
    }

    @Override
    public void onStreamResumed() {
        Log.d(TAG, "onStreamResumed");
    }

    @Override
    public void onStreamStats(StreamStats streamStats) {
    }

    @Override
    public void onLocalStreamStats(LocalStreamStats localStreamStats) {
    }

    @Override
    public void onStreamConnectionStateChanged(int state) {
        Log.d(TAG, "onStreamConnectionStateChanged state:" + state);
    }

    @Override
    public void onRotation(int rotation) {
    }

    @Override
    public void onNetworkQuality(int quality) {
    }

    @Override
    public void onDetectDelay(long delay) {
        // A null callback is allowed, and then the delay is simply dropped.
        if (cloudCallback != null) {
            // runOnUiThread calls the callback at once when this already runs on the UI thread,
            // and posts it otherwise, so callback code may touch views.
            activity.runOnUiThread(() -> cloudCallback.onDetectDelay(delay));
        }
    }

    @Override
    public void onPodExit(int code, String message) {
        Log.d(TAG, "onPodExit code:" + code + ", message:" + message);
        // The exit code and message are only logged, and onExit takes no arguments, so the
        // callback cannot tell one exit reason from another.
        if (cloudCallback != null) {
            activity.runOnUiThread(cloudCallback::onExit);
        }
    }
}
