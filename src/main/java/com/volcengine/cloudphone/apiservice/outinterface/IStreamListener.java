/*
 * Declares the callbacks on a session's main stream: start, pause and resume, remote and local
 * stats, connection state, first frames by uid, delay, rotation, pod exit and network quality.
 * CloudConfig carries one through its builder but keeps it out of the builder's JSON.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;

/**
 * Events of the main stream of a session.
 */
public interface IStreamListener {
    void onStreamStarted();

    void onStreamPaused();

    void onStreamResumed();

    void onStreamStats(StreamStats stats);

    void onLocalStreamStats(LocalStreamStats stats);

    void onStreamConnectionStateChanged(int state);

    void onFirstRemoteVideoFrame(String uid);

    void onFirstAudioFrame(String uid);

    void onDetectDelay(long delayMs);

    void onRotation(int rotation);

    void onPodExit(int code, String msg);

    void onNetworkQuality(int quality);
}
