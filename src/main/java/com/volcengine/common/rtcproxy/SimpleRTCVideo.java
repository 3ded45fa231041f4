/*
 * Defines the RTC session that RtcVideoEngine drives through a proxy. init passes the room, the
 * identities, the stream settings and two handlers. start, the view calls, the subscription calls
 * and the messaging calls act on the session, and closeEngine shuts the engine down. Events come
 * back through the two nested handler interfaces: one for video, audio-device, connection and
 * network events, the other for room, user, message and stream events.
 */
package com.volcengine.common.rtcproxy;

import android.view.View;

import com.volcengine.cloudcore.common.mode.StreamType;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * A plain RTC session behind a proxy, driven by RtcVideoEngine. Its implementation
 * (com.volcengine.proxy.SimpleRtcVideoImpl) is an optional outside library loaded by name.
 */
public abstract class SimpleRTCVideo {
    /**
     * autoSubscribe and streamType are given once here, together with the two handlers on which
     * the callbacks below are declared.
     */
    public abstract void init(String podId, String appId, String userId, String podUserId, String roomId,
                              String token, String expectedIdc, JSONObject extra, boolean autoSubscribe,
                              String businessId, StreamType streamType,
                              SimpleRtcVideoHandler videoHandler, SimpleRoomEventHandler roomHandler);

    public abstract int start();

    public abstract void closeEngine();

    public abstract void setupVideoView(String uid, View renderView);

    /**
     * This overload adds an explicit render mode to the two-argument form.
     */
    public abstract void setupVideoView(String uid, View renderView, int renderMode);

    public abstract void updateVideoRenderMode(String uid, String tag, int renderMode, int rotationMode);

    /** mediaType: 1 audio, 2 video, 3 both. */
    public abstract void subscribeStream(String uid, int mediaType);

    public abstract void unsubscribeStream(String uid, int mediaType);

    /** mediaType: 0 audio, 1 video, 2 both. */
    public abstract void pauseAll(int mediaType);

    /**
     * pauseAll numbers media types from 0 for audio while subscribeStream numbers them from 1. The
     * same int therefore means a different media type in the two calls: 2 is video for pauseAll
     * but both for subscribeStream.
     */
    public abstract void resumeAll(int mediaType);

    /** Returns the message id, or a non-positive value on failure. */
    public abstract long sendMessage(String uid, String message, int mode);

    /**
     * Binary counterpart of sendMessage, with the same long return type and mode argument.
     */
    public abstract long sendBinaryMessage(String uid, byte[] message, int mode);

    public abstract void setRemoteAudioPlaybackVolume(String uid, int volume);

    public abstract String getSdkVersion();

    public interface SimpleRtcVideoHandler {
        void onRemoteVideoSizeChanged(String roomId, String uid, int width, int height, int rotation);

        void onFirstRemoteVideoFrameDecoded(String roomId, String uid, int width, int height);

        void onFirstRemoteVideoFrameRendered(String roomId, String uid, int width, int height);

        void onVideoFramePlayStateChanged(String roomId, String uid, int state);

        void onFirstRemoteAudioFrame(String roomId, String uid);

        void onAudioPlaybackDeviceChanged(int device);

        /**
         * SEI data arrives as a ByteBuffer rather than a byte array.
         */
        void onSEIMessageReceived(String roomId, String uid, ByteBuffer message);

        void onConnectionStateChanged(int connectionState, int reason);

        void onNetworkTypeChanged(int type);
    }

    public interface SimpleRoomEventHandler {
        void onRoomError(int error);

        void onRoomWarning(int warning);

        void onLeaveRoom();

        void onUserMessageReceived(String uid, String message);

        void onUserBinaryMessageReceived(String uid, ByteBuffer message);

        void onRoomMessageReceived(String uid, String message);

        void onRoomBinaryMessageReceived(String uid, ByteBuffer message);

        /**
         * msgid is a long, the same type that sendMessage and sendBinaryMessage return.
         */
        void onUserMessageSendResult(long msgid, int error);

        void onRoomMessageSendResult(long msgid, int error);

        void onUserPublishStream(String uid, int type);

        void onUserUnPublishStream(String uid, int type, int reason);

        void onUserPublishScreen(String uid, int type);

        void onUserUnPublishScreen(String uid, int type, int reason);

        void onRoomStateChange(String roomId, String uid, int state, String extraInfo);

        void onUserJoined(String uid, int elapsed);

        void onUserLeave(String uid, int reason);

        /**
         * The result comes first, then the user, then flags for sub-video, screen and sub-audio,
         * and a video index.
         */
        void onStreamSubscribed(int result, String uid, boolean isSubVideo, boolean isScreen, boolean isSubAudio,
                                int videoIndex);

        void onRoomStats(int totalUser, int totalStream);

        /**
         * Gathers the video and audio statistics of the remote stream into one callback. Total
         * loss is a long, the codec is a name, and every other value is an int.
         */
        void onRemoteStreamStats(int width, int height, int bitrate, int fps, int packetLostRate, int videoRenderFps,
                                 int videoMethodFps, int audioRenderFps, int audioQuality, String codec,
                                 int audioBitrate, int audioLossRate, long totalLoss, int rtt);
    }
}
