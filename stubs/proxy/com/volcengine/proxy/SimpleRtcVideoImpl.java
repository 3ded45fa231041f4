// Stand-in for the optional RTC proxy library (com.volcengine.proxy, not served here): the SDK's SimpleRTCVideo,
// handing each call on to the RTC SDK stand-in (com.ss.bytertc), whose room joins the room's standin.cloud.Pod, and
// relaying that stand-in's events to the handlers init is given. Built into its own folder: only the proxy engine's
// test has it on its classpath.
package com.volcengine.proxy;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.RemoteVideoRenderConfig;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.MessageConfig;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.common.SDKContext;
import com.volcengine.common.rtcproxy.SimpleRTCVideo;

import java.nio.ByteBuffer;

import org.json.JSONObject;

import standin.cloud.Pod;

/**
 * Passes each SimpleRTCVideo call on to an RTCVideo engine and one RTCRoom, and turns their events
 * back into calls on the two handlers. init must run first: it stores the room, user, token and
 * subscribe settings, creates the engine with the video event relay and the room with the room
 * event relay. start joins with auto-subscribe flags taken from the stream type. Most room calls
 * do nothing, or return -1, while no room exists. closeEngine leaves the room, drains the room's
 * Pod so the leave event is delivered, then destroys the engine.
 */
public class SimpleRtcVideoImpl extends SimpleRTCVideo {
    private static final int RENDER_MODE_FIT = 2;

    private String roomId;
    private String userId;
    private String token;
    private boolean autoSubscribe;
    private StreamType streamType;
    private SimpleRtcVideoHandler videoHandler;
    private SimpleRoomEventHandler roomHandler;
    private RTCVideo engine;
    private RTCRoom room;

    @Override
    public void init(String podId, String appId, String userId, String podUserId, String roomId, String token,
                     String expectedIdc, JSONObject extra, boolean autoSubscribe, String businessId,
                     StreamType streamType, SimpleRtcVideoHandler videoHandler, SimpleRoomEventHandler roomHandler) {
        this.roomId = roomId;
        this.userId = userId;
        this.token = token;
        this.autoSubscribe = autoSubscribe;
        this.streamType = streamType;
        this.videoHandler = videoHandler;
        this.roomHandler = roomHandler;
        engine = RTCVideo.createRTCVideo(SDKContext.getContext(), appId, videoEvents, null, extra);
        room = engine == null ? null : engine.createRTCRoom(roomId);
        if (room != null) {
            room.setRTCRoomEventHandler(roomEvents);
        }
    }

    /** Joins the room; with auto subscribe, AUDIO takes audio only, VIDEO video only, BOTH both. */
    @Override
    public int start() {
        if (room == null) {
            return -1;
        }
        RTCRoomConfig config = new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_CLOUD_GAME, false,
                autoSubscribe && streamType != StreamType.VIDEO, autoSubscribe && streamType != StreamType.AUDIO);
        return room.joinRoom(token, new UserInfo(userId, null), config);
    }

    /** Leaves the room; the engine goes once the room's pending events, its leave among them, are delivered. */
    @Override
    public void closeEngine() {
        if (room != null) {
            room.leaveRoom();
            Pod.forRoom(roomId).drain();
            room = null;
        }
        RTCVideo.destroyRTCVideo();
        engine = null;
    }

    @Override
    public void setupVideoView(String uid, View renderView) {
        setupVideoView(uid, renderView, RENDER_MODE_FIT);
    }

    @Override
    public void setupVideoView(String uid, View renderView, int renderMode) {
        VideoCanvas canvas;
        if (renderView instanceof SurfaceView) {
            canvas = new VideoCanvas((SurfaceView) renderView, renderMode);
        } else if (renderView instanceof TextureView) {
            canvas = new VideoCanvas((TextureView) renderView, renderMode);
        } else {
            throw new IllegalArgumentException("Unsupported renderViewType: " + renderView);
        }
        engine.setRemoteVideoCanvas(key(uid), canvas);
    }

    @Override
    public void updateVideoRenderMode(String uid, String tag, int renderMode, int rotationMode) {
        RemoteVideoRenderConfig config = new RemoteVideoRenderConfig();
        config.renderMode = renderMode;
        config.renderRotation = VideoRotation.fromId(rotationMode);
        engine.updateRemoteStreamVideoCanvas(key(uid), config);
    }

    @Override
    public void subscribeStream(String uid, int mediaType) {
        if (room != null) room.subscribeStream(uid, mediaStreamType(mediaType));
    }

    @Override
    public void unsubscribeStream(String uid, int mediaType) {
        if (room != null) room.unsubscribeStream(uid, mediaStreamType(mediaType));
    }

    @Override
    public void pauseAll(int mediaType) {
        if (room == null) return;
        if (mediaType != 1) room.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
        if (mediaType != 0) room.pauseAllSubscribedStream(PauseResumeControlMediaType.VIDEO);
    }

    @Override
    public void resumeAll(int mediaType) {
        if (room == null) return;
        if (mediaType != 1) room.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
        if (mediaType != 0) room.resumeAllSubscribedStream(PauseResumeControlMediaType.VIDEO);
    }

    @Override
    public long sendMessage(String uid, String message, int mode) {
        return room == null ? -1 : room.sendUserMessage(uid, message, messageConfig(mode));
    }

    @Override
    public long sendBinaryMessage(String uid, byte[] message, int mode) {
        return room == null ? -1 : room.sendUserBinaryMessage(uid, message, messageConfig(mode));
    }

    @Override
    public void setRemoteAudioPlaybackVolume(String uid, int volume) {
        engine.setRemoteAudioPlaybackVolume(roomId, uid, volume);
    }

    @Override
    public String getSdkVersion() {
        return RTCVideo.getSDKVersion();
    }

    private RemoteStreamKey key(String uid) {
        return new RemoteStreamKey(roomId, uid, StreamIndex.STREAM_INDEX_MAIN);
    }

    /** mediaType: 1 audio, 2 video, 3 both. */
    private static MediaStreamType mediaStreamType(int mediaType) {
        for (MediaStreamType type : MediaStreamType.values()) {
            if (type.value == mediaType) return type;
        }
        throw new IllegalArgumentException("invalid media type: " + mediaType);
    }

    /** mode 1 is unreliable ordered, 2 unreliable unordered, any other reliable ordered. */
    private static MessageConfig messageConfig(int mode) {
        return mode == 1 ? MessageConfig.UNRELIABLE_ORDERED
                : mode == 2 ? MessageConfig.UNRELIABLE_UNORDERED : MessageConfig.RELIABLE_ORDERED;
    }

    private final IRTCVideoEventHandler videoEvents = new IRTCVideoEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            videoHandler.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onError(int err) {
            roomHandler.onRoomError(err);
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            videoHandler.onNetworkTypeChanged(type);
        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey key, int width, int height) {
            videoHandler.onFirstRemoteVideoFrameDecoded(key.getRoomId(), key.getUserId(), width, height);
        }

        @Override
        public void onFirstRemoteVideoFrameRendered(RemoteStreamKey key, int width, int height) {
            videoHandler.onFirstRemoteVideoFrameRendered(key.getRoomId(), key.getUserId(), width, height);
        }

        @Override
        public void onRemoteVideoSizeChanged(RemoteStreamKey key, int width, int height, int rotation) {
            videoHandler.onRemoteVideoSizeChanged(key.getRoomId(), key.getUserId(), width, height, rotation);
        }

        @Override
        public void onFirstRemoteAudioFrame(RemoteStreamKey key) {
            videoHandler.onFirstRemoteAudioFrame(key.getRoomId(), key.getUserId());
        }

        @Override
        public void onSEIMessageReceived(RemoteStreamKey key, ByteBuffer message) {
            videoHandler.onSEIMessageReceived(key.getRoomId(), key.getUserId(), message);
        }

        @Override
        public void onAudioPlaybackDeviceChanged(AudioPlaybackDevice device) {
            videoHandler.onAudioPlaybackDeviceChanged(device.value());
        }
    };

    private final IRTCRoomEventHandler roomEvents = new IRTCRoomEventHandler() {
        @Override
        public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
            roomHandler.onRoomStateChange(roomId, uid, state, extraInfo);
        }

        @Override
        public void onLeaveRoom(RTCRoomStats stats) {
            roomHandler.onLeaveRoom();
        }

        @Override
        public void onUserJoined(UserInfo userInfo, int elapsed) {
            roomHandler.onUserJoined(userInfo.getUid(), elapsed);
        }

        @Override
        public void onUserLeave(String uid, int reason) {
            roomHandler.onUserLeave(uid, reason);
        }

        @Override
        public void onUserPublishStream(String uid, MediaStreamType type) {
            roomHandler.onUserPublishStream(uid, type.value);
        }

        @Override
        public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {
            roomHandler.onUserUnPublishStream(uid, type.value, reason.ordinal());
        }

        @Override
        public void onStreamSubscribed(int stateCode, String uid, SubscribeConfig config) {
            roomHandler.onStreamSubscribed(stateCode, uid, config.subVideo, config.isScreen, config.subAudio,
                    config.videoIndex);
        }

        @Override
        public void onUserMessageReceived(String uid, String message) {
            roomHandler.onUserMessageReceived(uid, message);
        }

        @Override
        public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
            roomHandler.onUserBinaryMessageReceived(uid, message);
        }

        @Override
        public void onUserMessageSendResult(long msgid, int error) {
            roomHandler.onUserMessageSendResult(msgid, error);
        }

        /** Rates as the proxy reports them: kbit/s and loss in percent. */
        @Override
        public void onRemoteStreamStats(RemoteStreamStats stats) {
            RemoteStreamStats.RemoteVideoStats video = stats.videoStats;
            RemoteStreamStats.RemoteAudioStats audio = stats.audioStats;
            roomHandler.onRemoteStreamStats(video.width, video.height, Math.round(video.receivedKBitrate),
                    video.decoderOutputFrameRate, Math.round(video.videoLossRate * 100),
                    video.rendererOutputFrameRate, video.decoderOutputFrameRate, 0, 0, String.valueOf(video.codecType),
                    Math.round(audio.receivedKBitrate), Math.round(audio.audioLossRate * 100), 0, video.rtt);
        }
    };
}
