package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.mode.QueueInfo;

import java.util.List;

/**
 * A game listener for an app to extend: errors, warnings and queue events are logged here, the rest is the app's.
 */
public abstract class GamePlayHandler implements IGamePlayerListener {
    /**
     * Implements just four methods. Subclasses still owe onServiceInit, onPlaySuccess and
     * onNetworkChanged.
     */
    private static final String TAG = "GamePlayHandler";

    public GamePlayHandler() {
    }

    @Override
    public void onError(int code, String msg) {
        AcLog.e(TAG, "onError: " + code + " " + msg);
    }

    @Override
    public void onWarning(int code, String msg) {
        AcLog.w(TAG, "onWarning: " + code + " " + msg);
    }

    @Override
    public void onQueueUpdate(List<QueueInfo> queueInfos) {
        AcLog.i(TAG, "onQueueUpdate: " + queueInfos);
    }

    @Override
    public void onQueueSuccessAndStart(int remainTime) {
        AcLog.i(TAG, "onQueueSuccessAndStart: " + remainTime);
    }
}
