package com.volcengine.cloudcore.engine.bytertcengine;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.engine.coreengine.bean.AudioVolume;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;

import java.util.List;

/**
 * Callback set that RTCRoomEventDispatcher forwards RTC room events to. When that dispatcher
 * drives it, every method runs on the main thread, either directly or posted through a main-looper
 * Handler.
 */
public interface IEngineListener {

    /**
     * 音频回放设备状态改变回调
     *
     * @param device 指示使用的输出设备。
     */
    void onAudioPlaybackDeviceChanged(int device);

    /**
     * 用户发布流回调。
     *
     * @param uid 流发布者用户 ID
     */
    void onUserPublishStream(String uid, StreamType type);

    void onTokenWillExpire();

    /**
     * 本地媒体流统计数据
     *
     * @param localStreamStats 本地媒体流统计数据，即当前设备的音频、视频质量相关数据。请参看 LocalStreamStats{@link LocalStreamStats}。
     */
    void onLocalStreamStats(LocalStreamStats localStreamStats);

    void onFirstLocalVideoFrameCaptured();

    /**
     * 用户接收远端音频首帧回调
     *
     * @param uid 音频流发布者用户 ID
     */
    void onFirstRemoteAudioFrame(String uid);

    /**
     * 本地音频状态发生改变回调。
     *
     * @param state 本地音频状态,请参看 LocalAudioStreamState{@link LocalAudioStreamState}。
     * @param error 本地音频状态错误码，请参看 LocalAudioStreamError{@link LocalAudioStreamError}。
     */
    void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error);

    /**
     * 发生错误回调。
     *
     * @param errorCode 错误码。
     * @param msg       错误消息。
     */
    void onError(int errorCode, String msg);

    /**
     * 网络类型发生改变回调。
     *
     * @param type 网络连接类型。
     */
    void onNetworkTypeChanged(int type);

    /**
     * 音频输入音量提示回调。
     *
     * @param volume 以列表形式返回的音频 Audiovolume{@link AudioVolume}。
     */
    void onLocalAudioPropertiesReport(List<AudioVolume> volume);

    /**
     * 远端音频音量提示的提示回调。
     *
     * @param volume 以列表形式返回的音频 Audiovolume{@link AudioVolume}。
     */
    void onRemoteAudioPropertiesReport(List<AudioVolume> volume);

    void onSEImessageReceived(String uid, byte[] data);

    void onSDKSubscribeStateChanged(String uid, int subscribedStreamType, boolean isSub);

    /**
     * 自定义消息数据流回调。
     */
    void onEvent(String uid, String event);

    /*
     * Binary Data Stream Callback.
     */
    void onBinaryEvent(String uid, byte[] buffer);

    void onVideoFramePlayStateChanged(String uid, int state);

    /**
     * RTCRoomEventDispatcher passes the sender's user ID first and the text message second.
     */
    void onRoomMessageReceived(String uid, String message);

    /**
     * RTCRoomEventDispatcher passes the sender's user ID and a new array holding the buffer's
     * remaining bytes, so the listener may keep it.
     */
    void onRoomBinaryMessageReceived(String uid, byte[] message);

    void onStreamAdd(StreamInfo streamInfo);

    void onStreamRemove(StreamInfo streamInfo);

    /**
     * The state in the info is always 1, 2 or 4, or 0 for any other SDK code.
     */
    void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo simpleStreamSubscribeInfo);

    void onFirstRemoteVideoFrameRendered(String uid, int width, int height);

    void onFirstRemoteVideoFrameDecoded(String uid, int width, int height);

    void onLocalVideoStateChanged(LocalVideoStreamState state, LocalVideoStreamError error);

    void onUserPublishScreen(String uid, StreamType type);

    void onConnectionStateChanged(int connectionState, int disconnectReason);

    void onLeaveRoom();

    /**
     * Built by merging the latest remote stream stats with the latest room stats: the audio and
     * video receive bitrates come from the room, and the other fields from the remote stream.
     */
    void onStreamStats(StreamStats streamStats);

    void onDataChannelStateChanged(String err);

    void onRemoteLeave(String uid, int reason);

    void onRemoteJoin(SimpleUserInfo userInfo, int elapsed);

    void onRemoteVideoSizeChanged(String uid, int width, int height, int rotation);

    void onUserUnPublishStream(String uid, StreamType type);

    /**
     * joinType and elapsed are 0 when the SDK's extra info could not be parsed.
     */
    void onRoomStateChanged(String roomId, String uid, int state, int joinType, int elapsed);

    void onUnSubscribe(String uid, boolean isAudioUnsub);

    void onSubscribe(String uid, boolean isAudioSub);

}
