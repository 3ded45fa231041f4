/*
 * Defines the callbacks an engine uses to report a session's events to one listener. Each method
 * carries one event: room membership, stream publishing and subscription, first frames, playback
 * and capture state, statistics, connection and network changes, and binary or text messages. The
 * interface fixes no order and no calling thread, so an implementation must accept events in any
 * order.
 */
package com.volcengine.cloudcore.engine.coreengine;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;

/**
 * What an engine tells the session: room and stream events, statistics and the data channel's
 * incoming messages. The data bus implements it.
 */
public interface ICoreEngineListener {

    void onStreamStarted(String uid);
    void onError(int code, String msg);
    void onWarning(int code, String msg);
    void onStreamPaused(String uid);
    void onStreamResumed(String uid);
    void onUserPublishStream(String uid, StreamType streamType);
    void onUserPublishScreen(String uid, StreamType streamType);
    void onUserUnPublishStream(String uid, StreamType streamType);
    void onStreamStatus(StreamStats stats);
    void onLocalVideoStateChanged(LocalVideoStreamState localVideoStreamState, LocalVideoStreamError localVideoStreamError);
    void onLocalAudioStateChanged(LocalAudioStreamState localAudioStreamState, LocalAudioStreamError localAudioStreamError);
    void onFirstLocalVideoFrameCaptured();
    void onAudioPlaybackDeviceChanged(int deviceId);
    void onRemoteAudioPlaybackVolumeChanged(String uid, int volume);
    void onLocalStreamStatus(LocalStreamStats localStreamStats);
    void onRemoteVideoSizeChanged(String uid, int width, int height, int rotation);
    void onNetworkTypeChanged(int networkType);
    /**
     * The isScreenShare flag tells a user's screen stream apart from its main stream, so a uid
     * alone does not identify the stream.
     */
    void onSubscribe(String uid, boolean isScreenShare);
    void onUnSubscribe(String uid, boolean isScreenShare);
    /**
     * Both values are plain ints, so passing them in swapped order still compiles.
     */
    void onConnectionStateChanged(int connectionState, int connectionChangedReason);
    /**
     * The StreamInfo passed here also lists the video layers of the stream that was removed.
     */
    void onStreamRemove(StreamInfo streamInfo);
    /**
     * A state of 0 in info means the subscription succeeded, per SimpleStreamSubscribeInfo.
     */
    void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo info);
    void onEvent(String uid, String data);
    void onFirstRemoteVideoFrameDecoded(String uid, int width, int height);
    void onFirstRemoteVideoFrameRendered(String uid, int width, int height);
    void onFirstRemoteAudioFrame(String uid);
    void onVideoFramePlayStateChanged(String uid, int playState);
    /**
     * The delay, up-link and down-link figures belong to the probe taken at ts, and success says
     * whether that probe worked.
     */
    void onDetectDelayResult(boolean success, long ts, long delayInMs, int upLink, int downLink);
    void onSDKSubscribeStateChanged(String uid, int subscribedStreamType, boolean isSub);
    /**
     * The SEI payload arrives as raw bytes, and its format is left to the implementation.
     */
    void onSEImessageReceived(String uid, byte[] bytes);
    void onRoomMessageReceived(String uid, String data);
    void onTokenWillExpire();
    void onBinaryEvent(String uid, byte[] bytes);
    void onRoomBinaryMessageReceived(String uid, byte[] bytes);
    /**
     * A join carries the full SimpleUserInfo but a leave carries only the uid, so anything kept
     * per user must be keyed by uid.
     */
    void onRemoteJoin(SimpleUserInfo userInfo, int elapsed);
    void onRemoteLeave(String uid, int reason);
}
