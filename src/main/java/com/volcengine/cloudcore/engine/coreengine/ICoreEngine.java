/*
 * Declares every operation the services call on a session's engine. These cover subscribing to and
 * rendering remote streams, pausing and muting them, and local capture, mirror and encoder setup.
 * They also cover volume and playback device control, data-channel messages, external video and
 * audio sources, publishing, token updates and audio sync tuning. Several setters have a matching
 * getter or is-query.
 */
package com.volcengine.cloudcore.engine.coreengine;

import android.view.SurfaceView;
import android.view.View;

import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeVideoFrame;

import java.util.List;

/**
 * The streaming engine of a session as the SDK sees it: the RTC engine, its proxy variant and the
 * LM engine each implement it; the services reach the session's media and data channel through it.
 */
public interface ICoreEngine {

    String getVersion();
    void subscribeStream(String uid, StreamType type);
    void unsubscribeStream(String uid, StreamType type);
    StreamInfo getStreamInfo(String uid);
    int switchCamera(CameraId cameraId);
    /**
     * Two overloads: this one takes no render mode, the next adds one as an int.
     */
    void setupVideoView(String userId, View view);
    void setupVideoView(String userId, View view, int renderMode);
    /**
     * Unlike setupVideoView, this call names the room and carries a rotation along with the render
     * mode.
     */
    void updateVideoRenderMode(String roomId, String userId, int renderMode, int rotation);
    int start();
    void closeEngine();
    boolean isPlaying(String uid);
    void setLocalVideoView(SurfaceView view, RenderMode renderMode);
    void setLocalMirrorMode(MirrorMode mirrorMode);
    void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions);
    void pause(String userId);
    void pauseAll();
    void resume(String userId);
    void resumeAll();
    void muteAudio(String userId, boolean mute);
    boolean isAudioMuted(String uid);
    void muteVideo(String userId, boolean mute);
    boolean isVideoMuted(String uid);
    /**
     * The local audio and video switches return an int, while their queries return a boolean.
     */
    int enableLocalAudio(boolean enable);
    boolean isEnableLocalAudio();
    int enableLocalVideo(boolean enable);
    boolean isEnableLocalVideo();
    /**
     * Local playback and capture volumes are set with int results; the remote volume is set per
     * user id and its setter returns nothing.
     */
    int setLocalAudioPlaybackVolume(int volume);
    int getLocalAudioPlaybackVolume();
    void setRemoteAudioPlaybackVolume(String uid, int volume);
    int getRemoteAudioPlaybackVolume(String uid);
    int setLocalAudioCaptureVolume(int volume);
    int getLocalAudioCaptureVolume();
    void setAudioPlaybackDevice(int deviceId);
    int getAudioPlaybackDevice();
    void setCoreEngineListener(ICoreEngineListener coreEngineListener);
    ICoreEngineListener getCoreEngineListener();
    /**
     * Text and binary messages both go to a user id, take a message type and return an int.
     */
    int sendMessage(String uid, String message, int messageType);
    int sendBinaryMessage(String uid, byte[] message, int messageType);
    boolean isInit();
    boolean isPrepared();
    boolean isSubscribedStream(String streamId);
    boolean isStreamEmpty();
    /**
     * The pull flag is passed along with the observer, and the observer's remote-frame callback
     * carries a pull flag of its own.
     */
    void registerAudioFrameObserver(boolean usePullStrategy, AudioFrameObserver audioFrameObserver);
    /**
     * The source-type and push calls for video and audio all take a stream index as their first
     * argument.
     */
    int setVideoSourceType(int streamIndex, int videotype);
    int pushExternalVideoFrame(int streamIndex, VeVideoFrame veVideoFrame);
    int setAudioSourceType(int streamIndex, int audiotype);
    int pushExternalAudioFrame(int streamIndex, VeAudioFrame veAudioFrame);
    int publishStream(StreamType streamType);
    int unpublishStream(StreamType streamType);
    /**
     * The type is a plain int here, while publishStream and subscribeStream take a StreamType.
     */
    void setStreamSubState(String userId, int type, boolean sub);
    void updateToke(String token);
    /**
     * Both take a scenario number plus policy text; the jitter buffer call also takes a minimum
     * and a maximum delay.
     */
    void setAudioJitterBufferDelay(int scenario, String policy, int minDelay, int maxDelay);
    void setAvSyncParam(int scenario, String syncPolicy, String syncSpeed);
}
