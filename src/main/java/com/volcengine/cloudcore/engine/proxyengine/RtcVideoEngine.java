/*
 * Adapts an RTC proxy, loaded by reflection from the class named in rtcVideoName, to the
 * ICoreEngine interface for playing a remote stream from one room. init hands the proxy two
 * handler objects; their callbacks check the room, report monitor events, update per-user state
 * maps and pass results to the ICoreEngineListener through runOnMainThread. Two kinds of flag
 * state are shared: mStatus tracks the engine (1 after init, 2 when a remote user joins, 4 when
 * the SDK room is joined), and mStreamStatusState tracks each remote user's stream (1 first frame
 * rendered, 2 audio subscribed, 4 video subscribed, 8 paused by the caller). Callers must run
 * init, through create or directly, before start or any callback, because the callbacks read
 * mRtcInitInfo. pause and resume change the flags and ask the proxy to unsubscribe or subscribe;
 * the listener hears about started, paused or resumed streams only after the proxy confirms
 * through onStreamSubscribed.
 */
package com.volcengine.cloudcore.engine.proxyengine;

import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.VeConsumer;
import com.volcengine.cloudcore.engine.CoreConfig;
import com.volcengine.cloudcore.engine.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.engine.coreengine.AudioFrameObserver;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngineListener;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.cloudcore.engine.coreengine.enginestatus.StatusUtil;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeVideoFrame;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.MonitorService;
import com.volcengine.common.rtcproxy.SimpleRTCVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most local capture, publishing and audio device methods are stubs here that return fixed values;
 * the remote subscribe, render and message calls are forwarded to mSimpleRTCVideo.
 */
public class RtcVideoEngine implements ICoreEngine {
    private static final String TAG = "RtcVideoEngine";
    /**
     * Fully qualified name that isProxySDKExist checks and the constructor instantiates through
     * Class.forName.
     */
    private static final String rtcVideoName = "com.volcengine.proxy.SimpleRtcVideoImpl";
    /**
     * Media type values for resumeAll.
     */
    private static final int PAUSE_MEDIA_TYPE_AUDIO = 0;
    private static final int PAUSE_MEDIA_TYPE_VIDEO = 1;
    private static final int PAUSE_MEDIA_TYPE_BOTH = 2;
    /**
     * Media stream type values for subscribeStream, unsubscribeStream and pauseAll on the proxy.
     */
    private final int RTC_MEDIA_STREAM_TYPE_AUDIO = 1;
    private final int RTC_MEDIA_STREAM_TYPE_VIDEO = 2;
    private final int RTC_MEDIA_STREAM_TYPE_BOTH = 3;
    /**
     * Render mode values the proxy expects; adaptRenderMode maps the caller's 0, 1 and 2 onto
     * them.
     */
    private int RENDER_MODE_HIDDEN = 1;
    private int RENDER_MODE_FIT = 2;
    private int RENDER_MODE_FILL = 3;

    /**
     * Read by runOnMainThread when an event is dispatched; when it is null, events routed through
     * runOnMainThread are dropped, and release sets it to null.
     */
    ICoreEngineListener mCoreEngineListener;
    /**
     * Engine status flags: setStatus replaces the whole value, while addStatus and removeStatus
     * change one flag; isInit tests 1 and isPrepared tests 7.
     */
    private int mStatus;
    RtcInitInfo mRtcInitInfo;
    /**
     * Created once in the constructor; every call that reaches the RTC layer goes through it.
     */
    private SimpleRTCVideo mSimpleRTCVideo;

    /**
     * Receives media callbacks from the proxy, which may arrive on any thread; each callback that
     * reaches the listener hops through runOnMainThread, and room-scoped ones ignore rooms other
     * than mRtcInitInfo.room_id.
     */
    private final SimpleRTCVideo.SimpleRtcVideoHandler mRtcVideoHandler = new SimpleRTCVideo.SimpleRtcVideoHandler() {
        @Override
        public void onRemoteVideoSizeChanged(String roomId, String uid, int width, int height, int rotation) {
            // The room check runs inside the posted task, so isSDKRoom reads mRtcInitInfo at
            // dispatch time.
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                SDKContext.getMonitorService().reportCategory("event_onRemoteVideoSizeChanged",
                        MapUtil.createMap(Pair.create("streamWidth", width), Pair.create("streamHeight", height)));
                listener.onRemoteVideoSizeChanged(uid, width, height, rotation);
            });
        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(String roomId, String uid, int width, int height) {
            AcLog.d(TAG, "onFirstRemoteVideoFrameDecoded" + roomId + "," + uid + "," + width + "," + height);
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                // The same elapsed play time is reported as both event_time and cost.
                long playElapsedTime = SDKContext.getMonitorService().getPlayElapsedTime();
                SDKContext.getMonitorService().reportCategory("event_onFirstFrameDecoded", MapUtil.createMap(
                        Pair.create("width", width), Pair.create("height", height),
                        Pair.create("event_time", playElapsedTime), Pair.create("cost", playElapsedTime)));
                listener.onFirstRemoteVideoFrameDecoded(uid, width, height);
            });
        }

        @Override
        public void onFirstRemoteVideoFrameRendered(String roomId, String uid, int width, int height) {
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                // An entry exists only after onStreamSubscribed has reported a successful
                // subscription for this uid; before that, a rendered first frame changes no status
                // and triggers no stream notification.
                Integer status = mStreamStatusState.get(uid);
                if (!TextUtils.isEmpty(uid) && status != null) {
                    // Adding flag 1 can complete a start: for example, 4 (video subscribed)
                    // becomes 5, and notifyStreamStatusChanged then reports a start or a resume.
                    int newStatus = StatusUtil.addStatus(status, 1);
                    mStreamStatusState.put(uid, newStatus);
                    notifyStreamStatusChanged(uid, newStatus);
                }
                AcLog.d(TAG, "onFirstRemoteVideoFrameRender uid: " + uid + " status: " + status + "->" + mStreamStatusState.get(uid));
                listener.onFirstRemoteVideoFrameRendered(uid, width, height);
            });
        }

        @Override
        public void onVideoFramePlayStateChanged(String roomId, String uid, int state) {
            AcLog.d(TAG, "onVideoFramePlayStateChanged" + roomId + ",user" + uid + ",state" + state);
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                SDKContext.getMonitorService().reportCategory("event_onVideoFramePlayStateChanged", MapUtil.createMap(
                        Pair.create("uid", uid), Pair.create("firstFramePlayState", state)));
                listener.onVideoFramePlayStateChanged(uid, state);
            });
        }

        @Override
        public void onFirstRemoteAudioFrame(String roomId, String uid) {
            AcLog.d(TAG, "onFirstRemoteAudioFrame: uid=" + uid + ",roomId" + roomId);
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                listener.onFirstRemoteAudioFrame(uid);
            });
        }

        @Override
        public void onAudioPlaybackDeviceChanged(int device) {
            runOnMainThread(listener -> {
                listener.onAudioPlaybackDeviceChanged(device);
            });
        }

        // Delivers SEI data from the SDK room to the listener as a byte array.
        @Override
        public void onSEIMessageReceived(String roomId, String uid, ByteBuffer message) {
            AcLog.d(TAG, "onFirstRemoteVideoFrameDecoded" + roomId + ",userId:" + uid);
            runOnMainThread(listener -> {
                if (!isSDKRoom(roomId)) {
                    return;
                }
                if (TextUtils.equals(roomId, mRtcInitInfo.room_id)) {
                    // Rewinds to 0 and sizes the array by capacity, so the copy covers the buffer
                    // from its start, not from its current position.
                    message.position(0);
                    byte[] data = new byte[message.capacity()];
                    message.get(data);
                    listener.onSEImessageReceived(uid, data);
                }
            });
        }

        // Connection and network changes are not tied to a room, so they are forwarded without the
        // isSDKRoom check.
        @Override
        public void onConnectionStateChanged(int connectionState, int reason) {
            AcLog.d(TAG, "onConnectionStateChanged state:" + connectionState + "  reason: " + reason);
            runOnMainThread(listener -> {
                listener.onConnectionStateChanged(connectionState, reason);
            });
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            AcLog.d(TAG, "onNetworkTypeChanged:" + type);
            runOnMainThread(listener -> {
                listener.onNetworkTypeChanged(type);
            });
        }
    };

    /**
     * Receives room events from the proxy: errors, user and room messages, publish changes, join
     * state, subscription results and stream statistics.
     */
    private final SimpleRTCVideo.SimpleRoomEventHandler mSimpleRoomEventHandler = new SimpleRTCVideo.SimpleRoomEventHandler() {

        @Override
        public void onRoomError(int error) {
            // Chooses the error pair and report level from the RTC error code and the pod user's
            // stream status, then reports it and passes the pair to the listener.
            runOnMainThread(listener -> {
                Pair<Integer, String> errorPair = ErrorCode.ERROR_STREAM_GENERAL;
                String level = "error";
                Integer status = mStreamStatusState.get(mRtcInitInfo.pod_user_id);
                AcLog.d(TAG, "onError status" + status + " error:" + error);
                // With code -1011: when the pod user's first frame has not been rendered (flag 1
                // clear), it is reported as a warning with ERROR_START_CONNECTION_ENDED; once flag
                // 1 is set it keeps the general stream error.
                if (status != null && error == -1011) {
                    if (!StatusUtil.isStatusEnabled(status, 1)) {
                        errorPair = ErrorCode.ERROR_START_CONNECTION_ENDED;
                        level = "warning";
                    }
                } else if (status == null && error == -1011) {
                    errorPair = ErrorCode.ERROR_START_CONNECTION_ENDED;
                } else if (status != null && error == -1004 && StatusUtil.isStatusEnabled(status, 1)) {
                    errorPair = ErrorCode.ERROR_GAME_STOPPED_DUPLICATE_START;
                    level = "warning";
                }

                SDKContext.getMonitorService().reportError("event_onRTCError", errorPair.first, errorPair.second, error, "rtc error", level);
                listener.onError(errorPair.first, errorPair.second);
            });
        }

        // Warnings and leaving the room are only logged and reported to monitoring, not passed to
        // the listener.
        @Override
        public void onRoomWarning(int warning) {
            AcLog.d(TAG, "onRoomWarning" + warning);
            SDKContext.getMonitorService().reportCategory("event_onRTCWarning",
                    MapUtil.createMap(Pair.create("originErrCode", warning)));
        }


        @Override
        public void onLeaveRoom() {
            AcLog.d(TAG, "onLeaveRoom");
            SDKContext.getMonitorService().reportOnlyEvent("event_onLeaveRoom");
        }

        // The lambda's listener argument is ignored; mCoreEngineListener is read again when the
        // task runs, so a listener cleared in between gets nothing.
        @Override
        public void onUserMessageReceived(String uid, String message) {
            AcLog.d(TAG, "onUserMessageReceived" + message);
            runOnMainThread(listener -> {
                if (mCoreEngineListener != null) {
                    mCoreEngineListener.onEvent(uid, message);
                }
            });
        }

        @Override
        public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
            runOnMainThread(listener -> {
                if (mCoreEngineListener != null) {
                    message.order(ByteOrder.LITTLE_ENDIAN);
                    // Copies the bytes from the current position up to the limit, which leaves the
                    // buffer's position at its limit.
                    byte[] data = new byte[message.limit() - message.position()];
                    message.get(data);
                    mCoreEngineListener.onBinaryEvent(uid, data);
                }
            });
        }

        @Override
        public void onRoomMessageReceived(String uid, String message) {
            runOnMainThread(listener -> {
                if (mCoreEngineListener != null) {
                    mCoreEngineListener.onRoomMessageReceived(uid, message);
                }
            });
        }

        @Override
        public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
            runOnMainThread(listener -> {
                if (mCoreEngineListener != null) {
                    message.order(ByteOrder.LITTLE_ENDIAN);
                    byte[] data = new byte[message.limit() - message.position()];
                    message.get(data);
                    mCoreEngineListener.onRoomBinaryMessageReceived(uid, data);
                }
            });
        }


        // Only failed sends are handled: a non-zero error is always logged, and the metric is sent
        // only when checkReportStateInTime, called with 10, returns false for this event key.
        @Override
        public void onUserMessageSendResult(long msgid, int error) {
            if (error != 0) {
                MonitorService monitorService = SDKContext.getMonitorService();
                if (!monitorService.checkReportStateInTime("event_onUserMessageSendResult", 10)) {
                    monitorService.reportMetric("event_onUserMessageSendResult", MapUtil.createMap(
                            Pair.create("msgid", msgid),
                            Pair.create("originErrCode", error),
                            Pair.create("errCode", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.first),
                            Pair.create("errMsg", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.second),
                            Pair.create("level", "warning")));

                }
                AcLog.e(TAG, "onMessageSendResult: msgid " + msgid + " error: " + error);
            }
        }

        // Failed room message sends are reported under the same event key and error pair as user
        // message sends.
        @Override
        public void onRoomMessageSendResult(long msgid, int error) {
            if (error != 0) {
                MonitorService monitorService = SDKContext.getMonitorService();
                if (!monitorService.checkReportStateInTime("event_onUserMessageSendResult", 10)) {
                    monitorService.reportMetric("event_onUserMessageSendResult", MapUtil.createMap(
                            Pair.create("msgid", msgid),
                            Pair.create("originErrCode", error),
                            Pair.create("errCode", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.first),
                            Pair.create("errMsg", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.second),
                            Pair.create("level", "warning")));

                }
                AcLog.e(TAG, "onMessageSendResult: msgid " + msgid + " error: " + error);
            }
        }

        @Override
        public void onUserPublishStream(String uid, int type) {
            AcLog.d(TAG, "onUserPublishStream" + uid + "MediaStreamType " + type);
            runOnMainThread(listener -> {
                SDKContext.getMonitorService().reportCategory("event_onUserPublishStream", MapUtil.createMap(
                        Pair.create("uid", uid), Pair.create("mediaStreamType", type)));

                // StreamType.valueOf turns the proxy's int media type into the enum the listener
                // expects.
                listener.onUserPublishStream(uid, StreamType.valueOf(type));
            });
        }

        // The monitor report and the StreamType conversion happen on the callback thread; only the
        // listener call is posted.
        @Override
        public void onUserUnPublishStream(String uid, int type, int reason) {
            AcLog.d(TAG, "onUserUnPublishStream: uid = [" + uid + "], type = [" + type + "], reason = [" + reason + "]");
            SDKContext.getMonitorService().reportCategory("event_onUserUnPublishStream", MapUtil.createMap(
                    Pair.create("uid", uid), Pair.create("mediaStreamType", type),
                    Pair.create("streamRemoveReason", reason)));

            StreamType streamType = StreamType.valueOf(type);
            runOnMainThread(listener -> {
                listener.onUserUnPublishStream(uid, streamType);
            });
        }

        @Override
        public void onUserPublishScreen(String uid, int type) {
            AcLog.d(TAG, "onUserPublishScreen,uid " + uid + ",MediaStreamType" + type);
            runOnMainThread(listener -> {
                if (mCoreEngineListener != null) {
                    mCoreEngineListener.onUserPublishScreen(uid, StreamType.valueOf(type));
                }
            });
        }

        // An unpublished screen is passed to the listener's onUserUnPublishStream, the same
        // callback used for ordinary streams.
        @Override
        public void onUserUnPublishScreen(String uid, int type, int reason) {
            runOnMainThread((listener) -> {
                SDKContext.getMonitorService().reportCategory("event_onUserUnPublishStream", MapUtil.createMap(
                        Pair.create("uid", uid), Pair.create("mediaStreamType", type),
                        Pair.create("streamRemoveReason", reason)));
                AcLog.d(TAG, "onUserUnpublishScreen" + uid + "MediaStreamType " + type);
                listener.onUserUnPublishStream(uid, StreamType.valueOf(type));
            });
        }


        // Reports the join result and, for the SDK room, sets engine flag 4; a non-zero state is
        // also passed to onError as the error code, and the flag is still added after that.
        @Override
        public void onRoomStateChange(String roomId, String uid, int state, String extraInfo) {
            runOnMainThread(listener -> {
                AcLog.v(TAG, "onRoomStateChanged: roomId = [" + roomId + "], uid = [" + uid + "], state = [" + state + "], extraInfo = [" + extraInfo + "]");
                if (!isSDKRoom(roomId)) {
                    return;
                }
                // Both stay 0 when extraInfo is not valid JSON; if join_type parses but elapsed is
                // missing, joinType keeps its value and elapsed stays 0.
                int joinType = 0;
                int elapsed = 0;
                try {
                    JSONObject json = new JSONObject(extraInfo);
                    joinType = json.getInt("join_type");
                    elapsed = json.getInt("elapsed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKContext.getMonitorService().reportCategory("event_onJoinRoomResult", MapUtil.createMap(
                        Pair.create("elapsed", elapsed), // 加入房间耗时
                        Pair.create("state", state), // 加入房间结果
                        Pair.create("joinType", joinType)));

                if (state != 0) {
                    listener.onError(state, "RTCError");
                }
                if (TextUtils.equals(roomId, mRtcInitInfo.room_id)) {
                    addStatus(4);
                }
            });
        }

        // Each remote join adds engine flag 2, which together with 1 from init and 4 from the room
        // join gives the 7 that isPrepared tests.
        @Override
        public void onUserJoined(String uid, int elapsed) {
            SDKContext.getMonitorService().reportCategory("event_onUserJoined",
                    MapUtil.createMap(Pair.create("userInfo", uid), Pair.create("elapsed", elapsed)));
            runOnMainThread(listener -> {
                AcLog.d(TAG, "onUserJoined" + uid);
                addStatus(2);
                listener.onRemoteJoin(new SimpleUserInfo(uid, ""), elapsed);
            });
        }

        // The leave reason is reported, but the uid is not included in the monitor data.
        @Override
        public void onUserLeave(String uid, int reason) {
            AcLog.d(TAG, "onUserLeave: " + uid + ", " + reason);
            SDKContext.getMonitorService().reportCategory("event_onUserLeave", Collections.singletonMap("reason", reason));
            runOnMainThread(listener -> {
                listener.onRemoteLeave(uid, reason);
            });
        }

        // Rebuilds the uid's stream flags from the subscription result and decides whether the
        // listener hears of a start, resume or pause.
        @Override
        public void onStreamSubscribed(int result, String uid, boolean isSubVideo, boolean isScreen, boolean isSubAudio, int videoIndex) {
            runOnMainThread(listener -> {
                SDKContext.getMonitorService().reportCategory("event_onStreamSubscribed",
                        MapUtil.createMap(Pair.create("uid", uid), Pair.create("subscribeState", result)));
                // The video mute map is overwritten with the inverse of the subscribe flag.
                mVideoMuteState.put(uid, !isSubVideo);
                // The proxy's flags are passed to the constructor in a different order (isScreen
                // before isSubVideo) than this callback's parameters.
                SimpleStreamSubscribeInfo info = new SimpleStreamSubscribeInfo(result, isScreen, isSubVideo, isSubAudio, videoIndex);
                Integer curStatus = mStreamStatusState.get(uid);
                int oldStatus = curStatus == null ? 0 : curStatus;
                // Only a successful result (state 0) changes stream flags or currentVideoIndex; a
                // failed result is still passed to onStreamSubscribed below.
                if (info.getState() == 0) {
                    currentVideoIndex = info.getVideoIndex();
                    // A uid with no entry starts from 0, so this is where mStreamStatusState
                    // entries are created.
                    int newStatus = curStatus == null ? 0 : curStatus;
                    // bit 2: audio subscribed, bit 4: video subscribed
                    if (info.isSubAudio()) {
                        newStatus = StatusUtil.addStatus(newStatus, 2);
                    } else {
                        newStatus = StatusUtil.deleteStatus(newStatus, 2);
                    }
                    if (info.isSubVideo()) {
                        newStatus = StatusUtil.addStatus(newStatus, 4);
                    } else {
                        newStatus = StatusUtil.deleteStatus(newStatus, 4);
                    }
                    // The listener is notified before the new value is stored. For example, pause
                    // turns 7 into 15; a confirmation with neither audio nor video clears 2 and 4,
                    // leaving 9, which reports onStreamPaused.
                    notifyStreamStatusChanged(uid, newStatus);
                    mStreamStatusState.put(uid, newStatus);
                }

                if (mCoreEngineListener != null) {
                    mCoreEngineListener.onStreamSubscribed(uid, info);
                }
                AcLog.d(TAG, "onStreamSubscribed userid:" + uid + " state:" + info.getState() + " status:" + oldStatus + "->" + mStreamStatusState.get(uid)
                        + " isSubAudio:" + info.isSubAudio() + " isSubVideo:" + info.isSubVideo() + " isScreen:" + info.isScreen() + " videoIndex:" + info.getVideoIndex());
            });
        }

        // Room statistics are received but not used.
        @Override
        public void onRoomStats(int totalUser, int totalStream) {

        }

        // Wraps the proxy's remote stream figures into a StreamStats in the same argument order
        // and passes it to the listener.
        @Override
        public void onRemoteStreamStats(int width, int height, int bitrate, int fps, int packetLostRate, int videoRenderFps,
                                        int videoMethodFps, int audioRenderFps, int audioQuality, String codec,
                                        int audioBitrate, int audioLossRate, long totalLoss, int rtt) {
            runOnMainThread(listener -> {
                listener.onStreamStatus(new StreamStats(
                        width,
                        height,
                        bitrate,
                        fps,
                        packetLostRate,
                        videoRenderFps,
                        videoMethodFps,
                        audioRenderFps,
                        audioQuality,
                        codec,
                        audioBitrate,
                        audioLossRate,
                        totalLoss,
                        rtt));
            });
        }
    };

    /**
     * Records the caller's own audio mute per uid; resume and resumeAll read it so that they do
     * not re-subscribe audio the caller muted.
     */
    private final Map<String, Boolean> mAudioMuteState = new ConcurrentHashMap<>();
    /**
     * Written both by muteVideo and by onStreamSubscribed, so the stored flag reflects whichever
     * ran last.
     */
    final Map<String, Boolean> mVideoMuteState = new ConcurrentHashMap<>();

    /**
     * Cache of the volumes set through setRemoteAudioPlaybackVolume, read back by
     * getRemoteAudioPlaybackVolume.
     */
    private final Map<String, Integer> mRemoteAudioPlaybackVolumes = new ConcurrentHashMap<>();
    private final Map<String, StreamInfo> mStreamInfoState = new ConcurrentHashMap<>();
    /**
     * Per uid: absent or true means the next full status reports onStreamStarted; false means
     * later ones report onStreamResumed.
     */
    private final Map<String, Boolean> mFirstSubScribeState = new ConcurrentHashMap<>();
    final Map<String, Integer> mStreamStatusState = new ConcurrentHashMap<>();
    /**
     * Video index from the most recent successful subscription.
     */
    int currentVideoIndex;

    /**
     * Returns true only when the proxy class can be loaded, which lets callers check before the
     * constructor, which fails if it cannot.
     */
    public static boolean isProxySDKExist() {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(rtcVideoName);
        } catch (ClassNotFoundException ignored) {

        }
        return clazz != null;
    }

    /**
     * Builds the engine and runs init on it, so the result is ready for start.
     */
    public static RtcVideoEngine create(CoreConfig config) {
        RtcVideoEngine rtcVideoEngine = new RtcVideoEngine();
        rtcVideoEngine.init(config);
        return rtcVideoEngine;
    }


    /**
     * Loads the proxy by reflection; a missing or non-instantiable class is rethrown as a
     * RuntimeException, so no instance exists without a proxy.
     */
    public RtcVideoEngine() {
        try {
            mSimpleRTCVideo = (SimpleRTCVideo) Class.forName(rtcVideoName).newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        mStatus = 0;
    }

    /**
     * Maps a stream status value to one listener callback: 5 (rendered and video) or 7 (rendered,
     * audio and video) gives started or resumed, 9 (rendered and paused) gives paused, and any
     * other value only logs.
     */
    final void notifyStreamStatusChanged(String uid, int newStatus) {
        String callback = null;
        if (mCoreEngineListener != null) {
            if (newStatus == 7 || newStatus == 5) {
                // The first full status for a uid reports onStreamStarted and stores false, so
                // later values of 5 or 7, such as after pause and resume, report onStreamResumed.
                Boolean firstSubscription = mFirstSubScribeState.get(uid);
                if (firstSubscription != null && !firstSubscription) {
                    mCoreEngineListener.onStreamResumed(uid);
                    callback = "onStreamResumed";
                } else {
                    mCoreEngineListener.onStreamStarted(uid);
                    callback = "onStreamStarted";
                    mFirstSubScribeState.put(uid, false);
                }
            } else if (newStatus == 9) {
                mCoreEngineListener.onStreamPaused(uid);
                callback = "onStreamPaused";
            }
        }
        AcLog.d(TAG, "notifyStreamStatusChanged: userId = " + uid + ", status = " + newStatus + ", callback = " + callback);
    }

    /**
     * Builds the extra JSON for the proxy from the RTC debug parameters, the expected IDC when one
     * is set, and the byte_rtc_config section of the engine_config remote configuration.
     */
    private JSONObject getRtcExtra(CoreConfig config) {
        // When rtcDebugParam is not null, the expected IDC key is put into that same object held
        // by the config.
        JSONObject rtcJson = config.getRtcInitInfo().rtcDebugParam;
        if (rtcJson == null) {
            rtcJson = new JSONObject();
        }
        if (!TextUtils.isEmpty(config.getRtcInitInfo().expected_rtc_idc)) {
            try {
                rtcJson.put("rtc.expected_idc", config.getRtcInitInfo().expected_rtc_idc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An absent byte_rtc_config section is replaced by an empty object before JsonUtil.merge.
        JSONObject byteRtcConfigJson = SDKContext.getConfigService().getConfigJson("engine_config").optJSONObject("byte_rtc_config");
        return JsonUtil.merge(rtcJson, byteRtcConfigJson != null ? byteRtcConfigJson : new JSONObject());
    }

    /**
     * Stores the RTC init info that the callbacks read, hands both handlers to the proxy, then
     * resets engine status to exactly 1; it always returns true.
     */
    public boolean init(CoreConfig config) {
        AcLog.d(TAG, "init" + config.toString());
        mRtcInitInfo = config.getRtcInitInfo();
        mSimpleRTCVideo.init(mRtcInitInfo.pod_id, mRtcInitInfo.rtc_app_id, mRtcInitInfo.client_user_id, mRtcInitInfo.pod_user_id, mRtcInitInfo.room_id,
                mRtcInitInfo.token, mRtcInitInfo.expected_rtc_idc, getRtcExtra(config),
                mRtcInitInfo.autoSubscribeStream, mRtcInitInfo.rtc_business_id, mRtcInitInfo.streamType,
                mRtcVideoHandler, mSimpleRoomEventHandler);

        setStatus(1);
        return true;
    }

    @Override
    public void setupVideoView(String uid, View renderView) {
        mSimpleRTCVideo.setupVideoView(uid, renderView);
    }

    /**
     * Only this overload goes through adaptRenderMode; the two-argument form leaves the render
     * mode to the proxy.
     */
    @Override
    public void setupVideoView(String uid, View renderView, int mode) {
        mSimpleRTCVideo.setupVideoView(uid, renderView, adaptRenderMode(mode));
    }

    /**
     * Passes renderMode to the proxy unchanged, without adaptRenderMode.
     */
    @Override
    public void updateVideoRenderMode(String roomId, String userId, int renderMode, int rotation) {
        mSimpleRTCVideo.updateVideoRenderMode(roomId, userId, renderMode, rotation);
    }

    /**
     * Maps 0 to FIT (2), 1 to FILL (3) and 2 to HIDDEN (1); any other value throws
     * IllegalArgumentException.
     */
    private int adaptRenderMode(int mode) {
        switch (mode) {
            case 0:
                return RENDER_MODE_FIT;
            case 1:
                return RENDER_MODE_FILL;
            case 2:
                return RENDER_MODE_HIDDEN;
            default:
                throw new IllegalArgumentException("invalid render mode: " + mode);
        }
    }

    /**
     * Starts the proxy only when status is exactly 1, that is after init and before any join flag;
     * otherwise it returns -4 without calling the proxy, for example after the room join has set
     * status to 5.
     */
    @Override
    public int start() {
        int ret = -4;
        if (mStatus == 1) {
            ret = mSimpleRTCVideo.start();
        }
        AcLog.d(TAG, "start: ret=" + ret);
        return ret;
    }

    /**
     * Clears the pause flag, then subscribes video and, unless the caller muted it, audio; the
     * listener is notified only when onStreamSubscribed confirms the subscription.
     */
    @Override
    public void resume(String uid) {
        AcLog.d(TAG, "resume: " + uid);
        if (checkUserIdError(uid)) return;
        Integer status = mStreamStatusState.get(uid);
        if (status != null) {
            // For example 9 (rendered and paused) becomes 1, and a later confirmation with video,
            // or with audio and video, raises it to 5 or 7, which reports onStreamResumed.
            int newStatus = StatusUtil.deleteStatus(status, 8);
            mStreamStatusState.put(uid, newStatus);
            AcLog.d(TAG, "resume: " + uid + ": " + status + "-->" + newStatus);
        }
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.subscribeStream(uid, RTC_MEDIA_STREAM_TYPE_VIDEO);
            if (!isAudioMutedByUser(uid)) {
                mSimpleRTCVideo.subscribeStream(uid, RTC_MEDIA_STREAM_TYPE_AUDIO);
            }
        }
    }

    /**
     * Resumes video only when the caller has muted the pod user's audio, otherwise audio and
     * video.
     */
    @Override
    public void resumeAll() {
        if (mSimpleRTCVideo != null) {
            if (isAudioMutedByUser(mRtcInitInfo.pod_user_id)) {
                mSimpleRTCVideo.resumeAll(PAUSE_MEDIA_TYPE_VIDEO);
            } else {
                mSimpleRTCVideo.resumeAll(PAUSE_MEDIA_TYPE_BOTH);
            }
        }
    }

    /**
     * Returns false for a uid that has never been muted.
     */
    private boolean isAudioMutedByUser(String pod_user_id) {
        Boolean mute = mAudioMuteState.get(pod_user_id);
        return mute != null && mute;
    }

    private boolean checkUserIdError(String uid) {
        return TextUtils.isEmpty(uid);
    }

    /**
     * Local capture and publishing are not handled: these methods return fixed values without
     * calling the proxy.
     */
    @Override
    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;

    }

    @Override
    public boolean isEnableLocalAudio() {
        return false;
    }

    @Override
    public boolean isEnableLocalVideo() {
        return false;
    }

    /**
     * Closes the proxy, resets status to 0 and clears the stream, first-subscribe and mute maps;
     * the listener and cached volumes are kept.
     */
    @Override
    public void closeEngine() {
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.closeEngine();
        }
        setStatus(0);
        mStreamInfoState.clear();
        mStreamStatusState.clear();
        mFirstSubScribeState.clear();
        mAudioMuteState.clear();
        mVideoMuteState.clear();
    }

    /**
     * Sets pause flag 8 and unsubscribes audio and video; onStreamSubscribed later clears the
     * audio and video flags, which leads to onStreamPaused.
     */
    @Override
    public void pause(String uid) {
        AcLog.d(TAG, "pause");
        if (checkUserIdError(uid)) return;
        Integer status = mStreamStatusState.get(uid);
        if (status != null) {
            int newStatus = StatusUtil.addStatus(status, 8);
            mStreamStatusState.put(uid, newStatus);
            AcLog.d(TAG, "pause: " + uid + ": " + status + "-->" + newStatus);
        }
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.unsubscribeStream(uid, RTC_MEDIA_STREAM_TYPE_BOTH);
        }
    }

    /**
     * Passes only the video stream type to the proxy's pauseAll.
     */
    @Override
    public void pauseAll() {
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.pauseAll(RTC_MEDIA_STREAM_TYPE_VIDEO);
        }
    }

    /**
     * Returns 0 when the proxy gives a positive message id and -1 otherwise, including for an
     * empty uid or message and before isPrepared is true.
     */
    @Override
    public int sendMessage(String uid, String message, int mode) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(uid)) {
            return -1;
        }
        if (mSimpleRTCVideo == null || !isPrepared()) {
            AcLog.w(TAG, "sendMessage abort:" + message);
            return -1;
        }
        long msgId = mSimpleRTCVideo.sendMessage(uid, message, mode);
        return msgId > 0 ? 0 : -1;
    }

    /**
     * Unlike sendMessage, this does not check for an empty uid or message before asking the proxy.
     */
    @Override
    public int sendBinaryMessage(String uid, byte[] message, int mode) {
        if (mSimpleRTCVideo == null || !isPrepared()) {
            return -1;
        }
        long msgId = mSimpleRTCVideo.sendBinaryMessage(uid, message, mode);
        return msgId > 0 ? 0 : -1;
    }

    /**
     * Camera switching is not supported here and always returns 1.
     */
    @Override
    public int switchCamera(CameraId cameraId) {
        return 1;
    }

    @Override
    public int setVideoSourceType(int index, int type) {
        return 0;
    }

    @Override
    public int setAudioSourceType(int index, int type) {
        return 0;
    }


    @Override
    public int pushExternalVideoFrame(int index, VeVideoFrame videoFrame) {
        return 0;
    }

    @Override
    public int pushExternalAudioFrame(int index, VeAudioFrame audioFrame) {
        return 0;
    }

    @Override
    public void setLocalMirrorMode(MirrorMode mirrorMode) {
    }

    @Override
    public void registerAudioFrameObserver(boolean usePullStrategy, AudioFrameObserver observer) {
    }


    /**
     * The listener is read afresh by runOnMainThread for each event, so replacing it affects
     * events dispatched after the change.
     */
    @Override
    public void setCoreEngineListener(ICoreEngineListener listener) {
        mCoreEngineListener = listener;
    }

    @Override
    public ICoreEngineListener getCoreEngineListener() {
        return mCoreEngineListener;
    }

    @Override
    public void setLocalVideoView(SurfaceView renderView, RenderMode renderMode) {
    }

    /**
     * The mute state is recorded only when the proxy exists, and muting unsubscribes only audio,
     * leaving video as it is.
     */
    @Override
    public void muteAudio(String uid, boolean mute) {
        AcLog.d(TAG, "muteAudio: uid = [" + uid + "], mute = [" + mute + "]");
        if (mSimpleRTCVideo != null) {
            mAudioMuteState.put(uid, mute);
            if (mute) {
                mSimpleRTCVideo.unsubscribeStream(uid, RTC_MEDIA_STREAM_TYPE_AUDIO);
            } else {
                mSimpleRTCVideo.subscribeStream(uid, RTC_MEDIA_STREAM_TYPE_AUDIO);
            }
        }

    }

    @Override
    public boolean isAudioMuted(String uid) {
        Boolean mute = mAudioMuteState.get(uid);
        return mute != null && mute;
    }

    /**
     * Unlike muteAudio, the state is recorded even when the proxy is null.
     */
    @Override
    public void muteVideo(String uid, boolean mute) {
        AcLog.d(TAG, "muteVideo: uid = [" + uid + "], mute = [" + mute + "]");
        mVideoMuteState.put(uid, mute);
        if (mSimpleRTCVideo != null) {
            if (mute) {
                mSimpleRTCVideo.unsubscribeStream(uid, RTC_MEDIA_STREAM_TYPE_VIDEO);
            } else {
                mSimpleRTCVideo.subscribeStream(uid, RTC_MEDIA_STREAM_TYPE_VIDEO);
            }
        }
    }

    @Override
    public boolean isVideoMuted(String uid) {
        Boolean mute = mVideoMuteState.get(uid);
        // This returns true only when the stored flag, set by onStreamSubscribed and muteVideo,
        // marks the video as muted.
        return mute != null && mute;
    }

    @Override
    public int publishStream(StreamType type) {
        return 0;
    }

    @Override
    public int unpublishStream(StreamType type) {
        return 0;
    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> configurations) {
    }

    /**
     * Adds one engine flag to mStatus and logs the old and new values.
     */
    final void addStatus(int status) {
        int oldStatus = mStatus;
        mStatus = StatusUtil.addStatus(mStatus, status);
        AcLog.v(TAG, "addStatus: " + oldStatus + "-->" + mStatus);
    }

    private void removeStatus(int status) {
        int oldStatus = mStatus;
        mStatus = StatusUtil.deleteStatus(mStatus, status);
        AcLog.v(TAG, "removeStatus: " + oldStatus + "-->" + mStatus);
    }


    /**
     * The volume is cached only after the proxy call, and empty uids are not cached.
     */
    @Override
    public void setRemoteAudioPlaybackVolume(String uid, int volume) {
        mSimpleRTCVideo.setRemoteAudioPlaybackVolume(uid, volume);
        writeRemoteAudioPlaybackVolume(uid, volume);
    }

    private void writeRemoteAudioPlaybackVolume(String uid, int volume) {
        if (!TextUtils.isEmpty(uid)) {
            mRemoteAudioPlaybackVolumes.put(uid, volume);
        }
    }

    /**
     * Returns 0 for an empty uid or one whose volume was never set.
     */
    @Override
    public int getRemoteAudioPlaybackVolume(String uid) {
        Integer volume = TextUtils.isEmpty(uid) ? null : mRemoteAudioPlaybackVolumes.get(uid);
        return volume == null ? 0 : volume;
    }

    @Override
    public int setLocalAudioPlaybackVolume(int volume) {
        return 0;
    }

    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        return 0;
    }

    @Override
    public void setAudioPlaybackDevice(int device) {
        AcLog.d(TAG, "setAudioPlaybackDevice: " + device);
    }

    @Override
    public int getAudioPlaybackDevice() {
        return 0;
    }

    @Override
    public void setAudioJitterBufferDelay(int scenario, String policy, int minDelay, int maxDelay) {
    }

    @Override
    public int getLocalAudioPlaybackVolume() {
        return 0;
    }

    @Override
    public int getLocalAudioCaptureVolume() {
        return 0;
    }

    @Override
    public void setAvSyncParam(int scenario, String syncPolicy, String syncSpeed) {
    }

    @Override
    public void setStreamSubState(String userId, int type, boolean sub) {
    }

    /**
     * Returns null for an empty uid.
     */
    @Override
    public StreamInfo getStreamInfo(String uid) {
        return TextUtils.isEmpty(uid) ? null : mStreamInfoState.get(uid);
    }

    @Override
    public boolean isInit() {
        return StatusUtil.isStatusEnabled(mStatus, 1);
    }

    /**
     * True once init (1), a remote user join (2) and the SDK room join (4) together make up the
     * flags in 7; sendMessage and sendBinaryMessage require it.
     */
    @Override
    public boolean isPrepared() {
        return StatusUtil.isStatusEnabled(mStatus, 7);
    }

    /**
     * Reads mStreamInfoState, which is separate from the per-uid stream status flags.
     */
    @Override
    public boolean isSubscribedStream(String uid) {
        return !TextUtils.isEmpty(uid) && mStreamInfoState.containsKey(uid);
    }

    @Override
    public boolean isStreamEmpty() {
        return mStreamInfoState.isEmpty();
    }

    /**
     * Tests only flag 4 (video subscribed), so a stream counts as playing before its first frame
     * renders and when audio is not subscribed.
     */
    @Override
    public boolean isPlaying(String uid) {
        Integer status = TextUtils.isEmpty(uid) ? null : mStreamStatusState.get(uid);
        if (status == null) {
            return false;
        }
        return StatusUtil.isStatusEnabled(status, 4);
    }

    @Override
    public String getVersion() {
        return mSimpleRTCVideo.getSdkVersion();
    }

    /**
     * Resets status and drops the listener, so later events are ignored; it clears the stream
     * info, mute and volume maps but keeps mStreamStatusState and mFirstSubScribeState, and does
     * not close the proxy.
     */
    public void release() {
        setStatus(0);
        mCoreEngineListener = null;
        mStreamInfoState.clear();
        mVideoMuteState.clear();
        mAudioMuteState.clear();
        mRemoteAudioPlaybackVolumes.clear();
    }

    /**
     * Replaces all engine flags at once, unlike addStatus and removeStatus.
     */
    private void setStatus(int status) {
        int oldStatus = mStatus;
        mStatus = status;
        AcLog.v(TAG, "setStatus: " + oldStatus + "-->" + mStatus);
    }

    /**
     * Relies on init having set mRtcInitInfo.
     */
    final boolean isSDKRoom(String roomId) {
        return TextUtils.equals(roomId, mRtcInitInfo.room_id);
    }

    @Override
    public void updateToke(String token) {
    }

    /**
     * Passes the enum's value field as the proxy's media type.
     */
    @Override
    public void subscribeStream(String uid, StreamType type) {
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.subscribeStream(uid, type.value);
        }
    }

    @Override
    public void unsubscribeStream(String uid, StreamType type) {
        if (mSimpleRTCVideo != null) {
            mSimpleRTCVideo.unsubscribeStream(uid, type.value);
        }
    }

    /**
     * Captures the listener once, so a task posted from another thread still uses the listener
     * that was set when the event arrived, even if it is cleared before the task runs.
     */
    final void runOnMainThread(VeConsumer<ICoreEngineListener> runnable) {
        ICoreEngineListener listener = mCoreEngineListener;
        if (listener != null) {
            // Already on the main thread the task runs at once, in order with the caller;
            // otherwise it is handed to executeMain and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.accept(listener);
            } else {
                SDKContext.getExecutorsService().executeMain(() -> runnable.accept(listener));
            }
        }
    }
}
