/*
 * Wraps the LMEngine media SDK behind the ICoreEngine interface for one remote peer, the user
 * podUserId in room room_id, both taken from the LlamaInitInfo inside CoreConfig. The constructor
 * creates the native engine, and create hands the wrapper out only if that succeeded. start then
 * joins the room, and the remaining methods translate ICoreEngine calls into LMEngine calls with
 * the SDK's integer codes. Engine callbacks go to the monitor service and are relayed to the
 * ICoreEngineListener through runOnMainThread. Session state lives in plain fields shared by both
 * paths: play and first-frame flags, subscription flags, the status flags for local capture,
 * volumes and encoder configs.
 */
package com.volcengine.cloudcore.engine.llamaengine;

import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.bytedance.llama.cllama.engine.ILMEngineEventHandler;
import com.bytedance.llama.cllama.engine.LMAudioCaptureConfig;
import com.bytedance.llama.cllama.engine.LMAudioEncoderConfig;
import com.bytedance.llama.cllama.engine.LMAudioFrameInfo;
import com.bytedance.llama.cllama.engine.LMEngine;
import com.bytedance.llama.cllama.engine.LMEngineConfig;
import com.bytedance.llama.cllama.engine.LMLocalAudioPropertiesInfo;
import com.bytedance.llama.cllama.engine.LMLocalStreamKey;
import com.bytedance.llama.cllama.engine.LMMediaStreamInfo;
import com.bytedance.llama.cllama.engine.LMRemoteStreamKey;
import com.bytedance.llama.cllama.engine.LMRoom;
import com.bytedance.llama.cllama.engine.LMRoomConfig;
import com.bytedance.llama.cllama.engine.LMRoomStats;
import com.bytedance.llama.cllama.engine.LMServerConfig;
import com.bytedance.llama.cllama.engine.LMSubscribeConfig;
import com.bytedance.llama.cllama.engine.LMVideoCanvas;
import com.bytedance.llama.cllama.engine.LMVideoCaptureConfig;
import com.bytedance.llama.cllama.engine.LMVideoEncoderConfig;
import com.bytedance.llama.cllama.engine.LMVideoFrame;
import com.bytedance.llama.cllama.engine.LMVideoFrameInfo;
import com.bytedance.llama.cllama.engine.LocalStreamStats;
import com.bytedance.llama.cllama.engine.RemoteStreamStats;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.CollectionUtil;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.VeConsumer;
import com.volcengine.cloudcore.engine.CoreConfig;
import com.volcengine.cloudcore.engine.coreengine.AudioFrameObserver;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngineListener;
import com.volcengine.cloudcore.engine.coreengine.bean.AudioVolume;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.cloudcore.engine.coreengine.enginestatus.StatusUtil;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeVideoFrame;
import com.volcengine.common.SDKContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Most uid arguments are ignored: every remote operation targets podUserId, and every callback
 * reports events under remoteUid() whatever user the native key names.
 */
public class CoreLlamaEngine implements ICoreEngine {
    private static final String TAG = "LlamaEngineWrapper";
    /**
     * Receives every native engine callback. Most are logged or reported and then relayed to
     * mCoreEngineListener; empty overrides drop their event.
     */
    private final ILMEngineEventHandler mCGEngineListener;
    public static final String EVENT_Llama_COMMON = "llama_client";

    /**
     * Null only when LMEngine.createEngine failed, in which case create never returns this
     * instance; many methods still guard against null.
     */
    private final LMEngine mLlamaEngine;
    private final CoreConfig mCoreConfig;
    private final LlamaInitInfo mLlamaInitInfo;
    private ICoreEngineListener mCoreEngineListener;
    /**
     * Set from the construction result and cleared by closeEngine. Both setupVideoView overloads
     * become no-ops while it is false.
     */
    AtomicBoolean mIsInit = new AtomicBoolean(false);
    /**
     * True after the first remote frame is decoded or after resume, and false after pause.
     * isPlaying returns it for any uid.
     */
    private boolean isPlaying;
    /**
     * Set once the first remote video frame is decoded and not cleared anywhere in this class.
     * isSubscribedStream and isStreamEmpty are derived from it.
     */
    private boolean isFrameFirstArrived;
    private boolean isAudioSub = false;
    private boolean isVideoSub = false;
    /**
     * Flag word maintained through StatusUtil: value 16 is read by isEnableLocalAudio and value 8
     * by isEnableLocalVideo.
     */
    private int mEngineStatus;
    /**
     * Remembers the last muteAudio choice so that resume can pick the matching argument for
     * resumeAllSubscribedStream.
     */
    private boolean isAudioMutedByUser;
    private boolean userJoined = false;
    /**
     * A single value backs both the local and the remote playback volume getters and setters.
     */
    private int mLocalAudioPlaybackVolume = 100;
    private int mLocalAudioCaptureVolume = 0;
    private CameraId mCameraId = CameraId.BACK;
    /**
     * Maps videoStreamProfileId values to StreamInfo, filled by initConvertMap; getStreamInfo
     * reads it.
     */
    private Map<Integer, StreamInfo> mStreamInfoMap = new HashMap<>();
    /**
     * Shared by two paths: the room-state callback applies it (creating a default one if missing),
     * and the external-frame path replaces it whenever the frame size changes.
     */
    private LMVideoEncoderConfig lmVideoEncoderConfig;
    /**
     * Remote key for the pod user, built once in the constructor; used for subscriptions and the
     * three-argument setupVideoView.
     */
    private LMRemoteStreamKey mLMRemoteStreamKey;
    /**
     * Default used for local capture and encoding until setVideoEncoderConfig supplies a list;
     * enableLocalVideo reads its width, height and frameRate.
     */
    private LocalVideoStreamDescription mLocalVideoStreamDescription = new LocalVideoStreamDescription(640, 360, 15, 4000, 1000);

    /**
     * Every relayed callback identifies the remote side by this value rather than by the userId
     * inside the native key.
     */
    private String remoteUid() {
        return mLlamaInitInfo.podUserId;
    }

    /**
     * Returns null instead of a half-built wrapper when the native engine could not be created, so
     * callers must check the result.
     */
    public static CoreLlamaEngine create(CoreConfig coreConfig) {
        CoreLlamaEngine coreLlamaEngine = new CoreLlamaEngine(coreConfig);
        if (!coreLlamaEngine.isInit()) return null;
        return coreLlamaEngine;
    }

    /**
     * The handler is assigned before the native engine is created, because createEngine receives
     * it as its event handler.
     */
    private CoreLlamaEngine(CoreConfig coreConfig) {
        mCGEngineListener = new ILMEngineEventHandler() {
            private final List<AudioVolume> mLocalAudioProperties = new ArrayList<>();

            @Override
            public void onVideoFrameSendStateChanged(int state) {

            }

            @Override
            public void onUserBinaryMessageReceived(LMRemoteStreamKey lmRemoteStreamKey, byte[] bytes) {
                // Binary payloads are passed through unchanged and attributed to the pod user.
                runOnMainThread(it -> it.onBinaryEvent(remoteUid(), bytes));
            }

            @Override
            public void onUserMessageReceived(LMRemoteStreamKey lmRemoteStreamKey, String message) {
                runOnMainThread(it -> it.onEvent(remoteUid(), message));
            }

            @Override
            public void onUserMessageSendResult(LMLocalStreamKey lmLocalStreamKey, long messageId, int error) {

            }

            @Override
            public void onConnectionStateChanged(LMRemoteStreamKey lmRemoteStreamKey, int connectionState,
                                                 int reason) {
                AcLog.d(TAG, "onConnectionStateChanged" + connectionState);
                // The native connection state and reason integers are forwarded as they are, with
                // no mapping.
                runOnMainThread(it -> it.onConnectionStateChanged(connectionState, reason));
            }

            @Override
            public void onNetworkTypeChanged(int networkType) {
                AcLog.d(TAG, "onNetworkTypeChanged" + networkType);
                runOnMainThread(it -> it.onNetworkTypeChanged(networkType));
            }

            @Override
            public void onError(String roomId, int result, int code) {
                AcLog.d(TAG, "onError code " + code);
                // The native code is kept only in the monitor report, together with the target eip
                // and port. The listener receives the generic stream error pair instead.
                SDKContext.getMonitorService().reportError(
                        "event_onError",
                        ErrorCode.ERROR_STREAM_GENERAL.first,
                        ErrorCode.ERROR_STREAM_GENERAL.second,
                        code,
                        "llama error:" + code + " eip:" + mLlamaInitInfo.eip + ", port: " + mLlamaInitInfo.port);
                runOnMainThread(it -> it.onError(ErrorCode.ERROR_STREAM_GENERAL.first, ErrorCode.ERROR_STREAM_GENERAL.second));
            }

            @Override
            public void onSEIMessageReceived(LMRemoteStreamKey lmRemoteStreamKey, byte[] bytes) {
                AcLog.d(TAG, "onSEIMessageReceived" + bytes);
                // Logging concatenates the array reference, not its contents; the bytes themselves
                // reach the listener untouched.
                runOnMainThread(it -> it.onSEImessageReceived(remoteUid(), bytes));
            }

            @Override
            public void onRoomStateChangedWithReason(LMLocalStreamKey lmLocalStreamKey, int roomState,
                                                     int reason) {

                // Room state changes arrive before any external frame has been pushed, so a
                // default encoder config is created here to have something to apply.
                if (lmVideoEncoderConfig == null) {
                    lmVideoEncoderConfig = new LMVideoEncoderConfig();
                }
                SDKContext.getMonitorService().reportCategory("event_onJoinRoomResult", MapUtil.createMap(Pair.create("state", roomState), Pair.create("reason", reason)));

                // Re-applies the current encoder config on every room state change. That config
                // may carry a frame size recorded earlier by isUpdate.
                mLlamaEngine.setVideoEncoderConfig(lmVideoEncoderConfig);
            }

            @Override
            public void onRoomStats(LMRoomStats lmRoomStats) {
            }

            @Override
            public void onLeaveRoom(LMRoomStats lmRoomStats) {

            }

            @Override
            public void onUserJoined(LMRemoteStreamKey lmRemoteStreamKey, int elapsed) {
                AcLog.d(TAG, "onUserJoined");
                // Set on the callback thread, before the listener task is posted, so isPrepared
                // turns true even when no listener is registered. No callback in this class resets
                // it.
                userJoined = true;
                SDKContext.getMonitorService().reportCategory("event_onUserJoined", Collections.singletonMap("uid", lmRemoteStreamKey.userId));
                runOnMainThread(it -> {
                    // Reads the field again inside the task, so a listener cleared after posting
                    // is skipped. runOnMainThread itself still holds the earlier snapshot.
                    if(mCoreEngineListener != null) {
                        mCoreEngineListener.onRemoteJoin(new SimpleUserInfo(lmRemoteStreamKey.roomId, lmRemoteStreamKey.userId), elapsed);
                    }});
            }

            @Override
            public void onUserLeave(LMRemoteStreamKey lmRemoteStreamKey, int reason) {
                AcLog.d(TAG, "onUserLeave");
                SDKContext.getMonitorService().reportCategory("event_onUserLeave", Collections.singletonMap("uid", lmRemoteStreamKey.userId));
                runOnMainThread(it -> {
                    if(mCoreEngineListener != null) {
                        mCoreEngineListener.onRemoteLeave(remoteUid(), reason);
                    }});
            }

            @Override
            public void onUserPublishStream(LMRemoteStreamKey lmRemoteStreamKey, int mediaStreamType,
                                            LMMediaStreamInfo mediaStreamInfo) {
                AcLog.d(TAG, "onUserPublishStream");
                SDKContext.getMonitorService().reportCategory("event_onUserPublishStream", MapUtil.createMap(Pair.create("uid", lmRemoteStreamKey.userId), Pair.create("mediaStreamType", mediaStreamType)));

                runOnMainThread(it -> {
                    // The int-to-enum conversion runs inside the main-thread task, so any failure
                    // in StreamType.valueOf happens there and not on the callback thread.
                    StreamType streamType = StreamType.valueOf(mediaStreamType);
                    it.onUserPublishStream(remoteUid(), streamType);
                });
            }

            @Override
            public void onUserUnPublishStream(LMRemoteStreamKey lmRemoteStreamKey,
                                              int mediaStreamType, int streamRemoveReason) {
                AcLog.d(TAG, "onUserUnPublishStream");
                SDKContext.getMonitorService().reportCategory("event_onUserUnPublishStream", MapUtil.createMap(
                        Pair.create("uid", lmRemoteStreamKey.userId),
                        Pair.create("mediaStreamType", mediaStreamType),
                        Pair.create("streamRemoveReason", streamRemoveReason)
                ));

                runOnMainThread(it -> {
                    StreamType streamType = StreamType.valueOf(mediaStreamType);
                    it.onUserUnPublishStream(remoteUid(), streamType);
                });
            }

            @Override
            public void onStreamSubscribed(LMRemoteStreamKey lmRemoteStreamKey, int event, LMSubscribeConfig lmSubscribeConfig) {
                runOnMainThread(it -> {
                    // The subscribe info always reports every flag as true with a trailing 0; only
                    // the native event code varies.
                    SimpleStreamSubscribeInfo simpleStreamSubscribeInfo = new SimpleStreamSubscribeInfo(event, true, true, true, 0);
                    if (mCoreEngineListener != null) mCoreEngineListener.onStreamSubscribed(remoteUid(), simpleStreamSubscribeInfo);
                });
            }

            @Override
            public void onVideoFramePlayStateChanged(LMRemoteStreamKey lmRemoteStreamKey, String content, int playState) {
                Map<String, Object> videoFramePlayStateMap = new HashMap<>(2);
                videoFramePlayStateMap.put("uid", remoteUid());
                // Records the first-frame flag as it stands when the play-state event arrives,
                // which may be before the first decoded frame.
                videoFramePlayStateMap.put("firstFramePlayState", isFrameFirstArrived);
                SDKContext.getMonitorService().reportCategory("event_onVideoFramePlayStateChanged", videoFramePlayStateMap);
                runOnMainThread(it -> {
                    if (mCoreEngineListener != null) {
                        mCoreEngineListener.onVideoFramePlayStateChanged(remoteUid(), playState);
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoFrameDecoded(LMRemoteStreamKey lmRemoteStreamKey,
                                                       LMVideoFrameInfo info) {
                AcLog.d(TAG, "onFirstVideoFrameArrived uid " + lmRemoteStreamKey.userId + " width " + info.width + " height " + info.height);
                // The same elapsed play time is reported twice, under event_time and under cost.
                long costTime = SDKContext.getMonitorService().getPlayElapsedTime();
                SDKContext.getMonitorService().reportCategory("event_onFirstFrameDecoded", MapUtil.createMap(Pair.create("width", info.width), Pair.create("height", info.height), Pair.create("event_time", costTime), Pair.create("cost", costTime)));

                //回调到上层，上层处理耗时
                runOnMainThread(it -> {
                    // These flags change only inside the posted task. runOnMainThread drops the
                    // task when no listener is set, so without a listener isPlaying and
                    // isFrameFirstArrived stay false.
                    isPlaying = true;
                    isFrameFirstArrived = true;
                    it.onFirstRemoteVideoFrameDecoded(remoteUid(), info.width, info.height);
                });
            }

            @Override
            public void onFirstRemoteVideoFrameRendered(LMRemoteStreamKey lmRemoteStreamKey, LMVideoFrameInfo info) {
                AcLog.d(TAG, "onFirstRemoteVideoFrameRendered: uid: " + lmRemoteStreamKey.userId + ", size=" + info.width + "*" + info.height);
                // Two separate tasks are posted in order, so listeners see the
                // first-frame-rendered event before onStreamStarted.
                runOnMainThread(it -> it.onFirstRemoteVideoFrameRendered(remoteUid(), info.width, info.height));

                runOnMainThread(it -> it.onStreamStarted(remoteUid()));
            }

            @Override
            public void onRemoteAudioStateChanged(LMRemoteStreamKey lmRemoteStreamKey, int state, int reason) {
            }

            @Override
            public void onRemoteVideoStateChanged(LMRemoteStreamKey lmRemoteStreamKey, int state, int reason) {

            }

            @Override
            public void onRemoteVideoSizeChanged(LMRemoteStreamKey lmRemoteStreamKey,
                                                 LMVideoFrameInfo info) {
                AcLog.d(TAG, "onRemoteVideoSizeChanged: " + lmRemoteStreamKey.userId + ", " + info);
                SDKContext.getMonitorService().reportCategory("event_onRemoteVideoSizeChanged", MapUtil.createMap(Pair.create("streamWidth", info.width), Pair.create("streamHeight", info.height)));
                runOnMainThread(it -> {
                    // Rotation is forwarded along with the new size so the listener can lay out
                    // the view correctly.
                    it.onRemoteVideoSizeChanged(remoteUid(), info.width, info.height, info.rotation);
                });
            }

            @Override
            public void onFirstRemoteAudioFrame(LMRemoteStreamKey lmRemoteStreamKey,
                                                LMAudioFrameInfo lmAudioFrameInfo) {
                AcLog.d(TAG, "onFirstRemoteAudioFrame: uid=" + lmRemoteStreamKey.userId);
                runOnMainThread(it -> it.onFirstRemoteAudioFrame(remoteUid()));
            }

            @Override
            public void onRemoteStreamStats(LMRemoteStreamKey lmRemoteStreamKey,
                                            RemoteStreamStats stats) {
                AcLog.d(TAG, "onRemoteStreamStats " + stats);
                runOnMainThread(it -> {
                    // Flattens the SDK's audio and video stats into one StreamStats. Only the
                    // audio received bitrate comes from audioStats; the final argument is fixed at
                    // 0.
                    StreamStats streamStatus = new StreamStats(stats.audioStats.receivedKBitrate, stats.videoStats.receivedKBitrate, stats.videoStats.rtt, stats.videoStats.decoderOutputFrameRate, stats.videoStats.rendererOutputFrameRate, stats.videoStats.height, stats.videoStats.width, stats.videoStats.videoLossRate, stats.videoStats.stallCount, remoteUid(), stats.videoStats.stallDuration, stats.videoStats.frozenRate, stats.videoStats.e2eDelay, 0);

                    it.onStreamStatus(streamStatus);
                });
            }

            @Override
            public void onLocalStreamStats(LocalStreamStats stats) {
                runOnMainThread(it -> {
                    // Copies the SDK's local video stats field by field into the common
                    // LocalStreamStats model, in constructor order.
                    com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalVideoStreamStats localVideoStreamStats = new com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalVideoStreamStats(stats.videoStats.sentKBitrate, stats.videoStats.inputFrameRate, stats.videoStats.sentFrameRate, stats.videoStats.encoderOutputFrameRate, stats.videoStats.rendererOutputFrameRate, stats.videoStats.statsInterval, stats.videoStats.rtt, stats.videoStats.encodedBitrate, stats.videoStats.encoderOutputFrameRate, stats.videoStats.encodedFrameWidth, stats.videoStats.encodedFrameHeight, stats.videoStats.encodedFrameCount, stats.videoStats.codecType);

                    // The audio side is copied the same way; both halves are then wrapped into one
                    // LocalStreamStats for the listener.
                    com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalAudioStreamStats localAudioStreamStats = new com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalAudioStreamStats(stats.audioStats.audioLossRate, stats.audioStats.sendKBitrate, stats.audioStats.recordSampleRate, stats.audioStats.statsInterval, stats.audioStats.rtt, stats.audioStats.numChannels, stats.audioStats.sentSampleRate);
                    it.onLocalStreamStatus(new com.volcengine.cloudcore.common.mode.LocalStreamStats(localVideoStreamStats, localAudioStreamStats));
                });
            }

            @Override
            public void onLocalVideoStateChanged(int state, int reason) {
                AcLog.d(TAG, "onLocalVideoStateChanged LocalVideoStreamState " + state + " LocalVideoStreamError: " + reason);
                SDKContext.getMonitorService().reportCategory("event_onLocalStateChanged", MapUtil.createMap(
                        Pair.create("key_local_video_state", state),
                        Pair.create("key_local_video_error", reason)
                ));
                // Raw integers are converted to the common enums through their from factories
                // before reaching the listener.
                runOnMainThread(it -> it.onLocalVideoStateChanged(LocalVideoStreamState.from(state), LocalVideoStreamError.from(reason)));
            }

            @Override
            public void onFirstLocalVideoFrameCaptured(LMVideoFrameInfo frameInfo) {

                AcLog.d(TAG, "start capture");
                SDKContext.getMonitorService().reportOnlyEvent("event_onFirstCapture");
                runOnMainThread(it -> it.onFirstLocalVideoFrameCaptured());
            }

            @Override
            public void onFirstLocalAudioFrameCaptured(LMAudioFrameInfo frameInfo) {

            }

            @Override
            public void onLocalAudioStateChanged(int state, int reason) {


                // Uses the fromId factories for audio, in contrast to the from factories used for
                // video state.
                runOnMainThread(it -> it.onLocalAudioStateChanged(LocalAudioStreamState.fromId(state), LocalAudioStreamError.fromId(reason)));
            }

            @Override
            public void onLocalAudioPropertiesReport(LMLocalAudioPropertiesInfo[] infos) {

            }

            @Override
            public void onAudioRouteChanged(int routing) {

            }

            @Override
            public void onNetworkDetectionResult(int type, int quality, int rtt,
                                                 double lossRate, int jitter, int availableBandwidth) {

            }

            @Override
            public void onNetworkDetectionStopped(int reason) {

            }

            @Override
            public void onLogReport(String type, String content) {
                // Null content is dropped. Any content that fails to parse as JSON leaves
                // jsonObject null, so it is logged but never forwarded.
                if (content != null) {
                    AcLog.v(TAG, "onLogReport logType " + type + "  logExtra " + content);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                        // Reports about data-channel message sending, whether they come from the
                        // callback or the API, return early and never reach the monitor.
                        if (jsonObject != null && jsonObject.has("sdk_callback_name") && TextUtils.equals(jsonObject.getString("sdk_callback_name"), "onDataChannelMessageSendResult")) {
                            return;
                        } else if (jsonObject != null && jsonObject.has("sdk_api_name") && TextUtils.equals(jsonObject.getString("sdk_api_name"), "sendDataChannelMessage")) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (jsonObject != null) {
                        // Forwards every parsed report to the monitor under the SDK-supplied type.
                        SDKContext.getMonitorService().onEvent(type, jsonObject);
                    }
                }
            }
        };
        AcLog.d(TAG, "CoreLlamaEngine create" + coreConfig);
        mEngineStatus = 0;
        mCoreConfig = coreConfig;
        mLlamaInitInfo = mCoreConfig.getLlamaInitInfo();
        AcLog.d(TAG, "CoreLlamaEngine create mLlamaInitInfo" + mLlamaInitInfo);
        // Hardware decoding selects 2 for LMEngineConfig, otherwise 1.
        int enableHardwareDecode = mLlamaInitInfo.enableVideoHardwareDecode ? 2 : 1;
        // The SDK receives the app's external files directory as its first configuration argument,
        // so that directory must be available at construction time.
        LMEngineConfig engineConfig = new LMEngineConfig(SDKContext.getContext().getExternalFilesDir("").toString(), 1, enableHardwareDecode);
        mLlamaEngine = LMEngine.createEngine(mCoreConfig.getContext(), engineConfig, mCGEngineListener, "");
        // The three runtime parameters are applied only when passConfig is non-empty. start can
        // apply the first of them again when isBoe is set.
        if (mLlamaEngine != null && !TextUtils.isEmpty(mLlamaInitInfo.passConfig)) {
            mLlamaEngine.setRuntimeParameters("{\"enable_boe\": \"true\"}");
            mLlamaEngine.setRuntimeParameters("{\"enable_isc\": \"true\"}");
            mLlamaEngine.setRuntimeParameters("{\"enable_p2p\": \"false\"}");
        }
        mLMRemoteStreamKey = new LMRemoteStreamKey(mLlamaInitInfo.room_id, mLlamaInitInfo.podUserId);
        // The profile map is filled before the init flag is published, so getStreamInfo works as
        // soon as create returns.
        initConvertMap();
        // This is the single success criterion for create; a null engine leaves every
        // mIsInit-guarded method inert.
        mIsInit.set(mLlamaEngine != null);
    }

    /**
     * Replaces the map wholesale with 16 fixed profiles. Ids 1-8 are 720x1280 and ids 9-16 are
     * 1080x1920. Odd ids run at 30 fps and even ids at 60. The bitrate steps through 4000, 5000,
     * 6000 and 8000 for every pair of ids. For example, id 11 is 1080x1920 at 30 fps and 5000.
     */
    public void initConvertMap() {
        mStreamInfoMap = new HashMap<>();
        mStreamInfoMap.put(1, createStreamInfo(720, 1280, 30, 4000));
        mStreamInfoMap.put(2, createStreamInfo(720, 1280, 60, 4000));
        mStreamInfoMap.put(3, createStreamInfo(720, 1280, 30, 5000));
        mStreamInfoMap.put(4, createStreamInfo(720, 1280, 60, 5000));
        mStreamInfoMap.put(5, createStreamInfo(720, 1280, 30, 6000));
        mStreamInfoMap.put(6, createStreamInfo(720, 1280, 60, 6000));
        mStreamInfoMap.put(7, createStreamInfo(720, 1280, 30, 8000));
        mStreamInfoMap.put(8, createStreamInfo(720, 1280, 60, 8000));
        mStreamInfoMap.put(9, createStreamInfo(1080, 1920, 30, 4000));
        mStreamInfoMap.put(10, createStreamInfo(1080, 1920, 60, 4000));
        mStreamInfoMap.put(11, createStreamInfo(1080, 1920, 30, 5000));
        mStreamInfoMap.put(12, createStreamInfo(1080, 1920, 60, 5000));
        mStreamInfoMap.put(13, createStreamInfo(1080, 1920, 30, 6000));
        mStreamInfoMap.put(14, createStreamInfo(1080, 1920, 60, 6000));
        mStreamInfoMap.put(15, createStreamInfo(1080, 1920, 30, 8000));
        mStreamInfoMap.put(16, createStreamInfo(1080, 1920, 60, 8000));

    }

    private StreamInfo createStreamInfo(int width, int height, int fps, int bitrate) {
        // Each profile carries a single video description with an empty id and true flags; its
        // last value is fixed at 0.
        return new StreamInfo("", true, true, true, CollectionUtil.listOf(new StreamInfo.VideoDescription[]{new StreamInfo.VideoDescription(width, height, fps, bitrate, 0)}));
    }


    @Override
    public void setupVideoView(String uid, View view) {
        AcLog.d(TAG, "setupVideoView view ");
        if (mIsInit.get()) {
            if (!(view instanceof SurfaceView)) {
                // Only SurfaceView renders are accepted; any other View, or null, throws while the
                // engine is initialised.
                throw new IllegalArgumentException("Unsupported renderViewType: " + view);
            }

            LMVideoCanvas videoCanvas = new LMVideoCanvas((SurfaceView) view, 3);
            mLlamaEngine.setRemoteVideoCanvas(new LMRemoteStreamKey(mLlamaInitInfo.room_id, mLlamaInitInfo.podUserId), videoCanvas);
        }
    }

    @Override
    public void setupVideoView(
            String uid, View view, int renderMode) {
        AcLog.d(TAG, "setupVideoView: uid: " + uid + ", renderMode: " + renderMode);
        if (mIsInit.get()) {
            if (!(view instanceof SurfaceView)) {
                throw new IllegalArgumentException("Unsupported renderViewType: " + view);
            }
            // Translates the caller's mode before building the canvas; values outside 0-2 throw
            // from adaptRenderMode.
            int adaptedRenderMode = adaptRenderMode(renderMode);
            LMVideoCanvas videoCanvas = new LMVideoCanvas((SurfaceView) view, adaptedRenderMode);
            mLlamaEngine.setRemoteVideoCanvas(mLMRemoteStreamKey, videoCanvas);
        }
    }

    @Override
    public int start() {
        AcLog.d(TAG, "mLlamaInitInfo" + mLlamaInitInfo);
        int code = -1;
        if (mLlamaEngine != null) {
            if (mLlamaInitInfo.isBoe) {
                mLlamaEngine.setRuntimeParameters("{\"enable_boe\": \"true\"}");
            }
            // One room entry, labelled "llama", subscribes this client only to the pod user.
            LMRoom[] rooms = new LMRoom[]{new LMRoom(mLlamaInitInfo.room_id, mLlamaInitInfo.clientUserId, "llama", new String[]{mLlamaInitInfo.podUserId})};
            LMRoomConfig roomConfig = new LMRoomConfig(true, true, true);
            LMLocalStreamKey localStreamKey = new LMLocalStreamKey(mLlamaInitInfo.room_id, mLlamaInitInfo.clientUserId);
            // The server config bundles identity, token and address fields from LlamaInitInfo with
            // the device id. Unused slots are null or empty, and 14000 is passed as given.
            LMServerConfig serverConfig = new LMServerConfig(mLlamaInitInfo.port,
                    mLlamaInitInfo.token, mLlamaInitInfo.accountId, mLlamaInitInfo.productId,
                    mLlamaInitInfo.gameId, mLlamaInitInfo.appId, SDKContext.getDid(),
                    mLlamaInitInfo.podId, rooms, null, 14000, mLlamaInitInfo.eip,
                    null, "", mLlamaInitInfo.preJoinRoomData);
            code = mLlamaEngine.joinRoom(localStreamKey, roomConfig, serverConfig);
            // Only a successful join marks audio and video as subscribed and notifies the listener
            // through notifyStreamSubStateChanged.
            if (code == 0) {
                notifyStreamSubStateChanged(mLlamaInitInfo.podUserId, StreamType.BOTH.value, true);
            }

            // The join event is reported whatever the result code, but only when the engine
            // exists.
            SDKContext.getMonitorService().reportOnlyEvent("event_joinRoom");
        }
        AcLog.d(TAG, "start" +
                "   ip " + mLlamaInitInfo.eip +
                " port " + mLlamaInitInfo.port);
        return code;
    }

    @Override
    public void pause(String uid) {
        AcLog.d(TAG, "pause: " + uid);
        isPlaying = false;
        if (mLlamaEngine != null) {
            mLlamaEngine.pauseAllSubscribedStream(mLlamaInitInfo.room_id, 2);

        }
        if (mCoreEngineListener != null) {
            mCoreEngineListener.onStreamPaused(uid);
        }
    }

    @Override
    public void pauseAll() {
        pause(mLlamaInitInfo.podUserId);
    }

    @Override
    public void resume(String uid) {
        AcLog.d(TAG, "resume: " + uid);
        isPlaying = true;
        if (mLlamaEngine != null) {
            if (isAudioMutedByUser) {
                mLlamaEngine.resumeAllSubscribedStream(mLlamaInitInfo.room_id, 1);
            } else {
                mLlamaEngine.resumeAllSubscribedStream(mLlamaInitInfo.room_id, 2);
            }

            if (mCoreEngineListener != null) {
                mCoreEngineListener.onStreamResumed(uid);
            }
        }
    }

    @Override
    public void resumeAll() {
        resume(mLlamaInitInfo.podUserId);
    }

    @Override
    public void closeEngine() {
        mIsInit.set(false);
        LMEngine.destroyEngine();
    }

    @Override
    public boolean isPlaying(String uid) {
        return isPlaying;
    }

    @Override
    public void setLocalVideoView(SurfaceView renderView, RenderMode renderMode) {
        LMVideoCanvas videoCanvas = new LMVideoCanvas(renderView, 3);
        mLlamaEngine.setLocalVideoCanvas(videoCanvas);

    }

    /**
     * Maps 0 to 2, 1 to 1 and 2 to 3, and rejects anything else. For example, renderMode 2 yields
     * 3, the same mode the fixed-mode overloads use.
     */
    private int adaptRenderMode(int renderMode) {
        switch (renderMode) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 3;
        }
        throw new IllegalArgumentException("invalid render mode: " + renderMode);
    }

    @Override
    public void setLocalMirrorMode(MirrorMode mirrorMode) {
        mLlamaEngine.setLocalVideoCanvasMirrorMode(mirrorMode.id);

    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> list) {
        if (list != null && list.size() != 0) {
            mLocalVideoStreamDescription = list.get(0);
        }
        // Builds a new config on each call and does not store it in lmVideoEncoderConfig, so the
        // room-state callback and the external-frame path keep using their own config.
        LMVideoEncoderConfig videoEncoderConfig = new LMVideoEncoderConfig(
                mLocalVideoStreamDescription.width,
                mLocalVideoStreamDescription.height,
                mLocalVideoStreamDescription.frameRate,
                mLocalVideoStreamDescription.maxKbps,
                mLocalVideoStreamDescription.minKbs,
                2,
                1
        );
        mLlamaEngine.setVideoEncoderConfig(videoEncoderConfig);
    }

    @Override
    public void setCoreEngineListener(ICoreEngineListener listener) {
        mCoreEngineListener = listener;
    }

    @Override
    public ICoreEngineListener getCoreEngineListener() {
        return mCoreEngineListener;
    }

    /**
     * Adds a flag through StatusUtil and logs the old and new words for tracing.
     */
    private void addStatus(int newStatus) {
        int oldStatus = mEngineStatus;
        mEngineStatus = StatusUtil.addStatus(mEngineStatus, newStatus);
        AcLog.v(TAG, "addStatus: " + oldStatus + "-->" + mEngineStatus);

    }

    /**
     * Counterpart of addStatus: the flag is removed through StatusUtil.deleteStatus.
     */
    private void removeStatus(int status) {
        int oldStatus = mEngineStatus;
        mEngineStatus = StatusUtil.deleteStatus(mEngineStatus, status);
        AcLog.v(TAG, "removeStatus " + oldStatus + "-->" + mEngineStatus);
    }

    @Override
    public void muteAudio(String uid, boolean mute) {
        if (mLlamaEngine != null) {
            this.isAudioMutedByUser = mute;
            if (mute) {
                mLlamaEngine.pauseAllSubscribedStream(mLlamaInitInfo.room_id, 0);
            } else if (!mute) {
                mLlamaEngine.resumeAllSubscribedStream(mLlamaInitInfo.room_id, 0);
            }
        }

    }

    @Override
    public boolean isAudioMuted(String uid) {
        return !isAudioSub;
    }

    @Override
    public void muteVideo(String uid, boolean mute) {
        if (mLlamaEngine != null) {
            if (mute) {
                mLlamaEngine.pauseAllSubscribedStream(mLlamaInitInfo.room_id, 1);
            } else {
                mLlamaEngine.resumeAllSubscribedStream(mLlamaInitInfo.room_id, 1);
            }
        }

    }

    @Override
    public boolean isVideoMuted(String uid) {
        return !isVideoSub;
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        AcLog.d(TAG, "enableLocalAudio" + enable);
        if (enable) {
            addStatus(16);
            LMAudioCaptureConfig audioCaptureConfig = new LMAudioCaptureConfig();
            mLlamaEngine.setAudioCaptureConfig(audioCaptureConfig);
            mLlamaEngine.startAudioCapture();
            LMAudioEncoderConfig encoderConfig = new LMAudioEncoderConfig(audioCaptureConfig.sampleRate, audioCaptureConfig.bitsPerSample, audioCaptureConfig.channels, audioCaptureConfig.audioFrameDuration, 1);
            mLlamaEngine.setAudioEncoderConfig(encoderConfig);

            mLlamaEngine.publishStream(2);
        } else {
            this.removeStatus(16);
            mLlamaEngine.stopAudioCapture();
            mLlamaEngine.unpublishStream(2);
        }
        return 0;

    }


    @Override
    public boolean isEnableLocalAudio() {
        return StatusUtil.isStatusEnabled(mEngineStatus, 16);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        if (enable) {
            addStatus(8);
            int cameraId = mCameraId.value == CameraId.FRONT.value ? 0 : 1;
            LMVideoCaptureConfig videoCaptureConfig = new LMVideoCaptureConfig();
            videoCaptureConfig.width = mLocalVideoStreamDescription.width;
            videoCaptureConfig.height = mLocalVideoStreamDescription.height;
            videoCaptureConfig.fps = mLocalVideoStreamDescription.frameRate;
            videoCaptureConfig.cameraId = cameraId;
            mLlamaEngine.setVideoCaptureConfig(videoCaptureConfig);
            mLlamaEngine.switchCamera(cameraId);
            mLlamaEngine.startVideoCapture();
            mLlamaEngine.publishStream(1);
        } else {
            this.removeStatus(8);
            mLlamaEngine.stopVideoCapture();
            mLlamaEngine.unpublishStream(1);
        }
        return 0;
    }

    @Override
    public boolean isEnableLocalVideo() {
        return StatusUtil.isStatusEnabled(mEngineStatus, 8);
    }

    @Override
    public StreamInfo getStreamInfo(String uid) {
        if (mLlamaInitInfo == null) {
            return null;
        }
        return mStreamInfoMap.get(mLlamaInitInfo.videoStreamProfileId);
    }

    @Override
    public int switchCamera(CameraId cameraId) {
        AcLog.d(TAG, "switchCamera: " + cameraId);
        mCameraId = cameraId;
        int code = mLlamaEngine.switchCamera(cameraId == CameraId.FRONT ? 0 : 1);
        if (code == 0) {
            // On success the remote side is told through an SEI message whose JSON body holds
            // camera_id, sent with argument 10.
            mLlamaEngine.sendSEIMessage(JsonUtil.convertJsonStr(Collections.singletonMap("camera_id", cameraId.value)).getBytes(), 10);
            AcLog.d(TAG, "switchCamera sei" + JsonUtil.convertJsonStr(Collections.singletonMap("camera_id", cameraId.value)));
        }

        return code;
    }

    @Override
    public int sendMessage(String uid, String message, int type) {
        if (mLlamaEngine != null) {
            long id = mLlamaEngine.sendUserMessage(new LMRemoteStreamKey(mLlamaInitInfo.room_id, uid), message, type);
            return (int) id;
        }
        return -1;
    }

    @Override
    public int sendBinaryMessage(String uid, byte[] binaryMessage, int messageType) {
        if (mLlamaEngine != null) {
            long id = mLlamaEngine.sendUserBinaryMessage(new LMRemoteStreamKey(mLlamaInitInfo.room_id, uid), binaryMessage, messageType);
            return (int) id;
        }

        return -1;
    }

    @Override
    public boolean isInit() {
        return mIsInit.get();
    }

    @Override
    public boolean isPrepared() {
        return userJoined;
    }

    @Override
    public boolean isSubscribedStream(String uid) {
        return isFrameFirstArrived;
    }

    @Override
    public boolean isStreamEmpty() {
        return !isFrameFirstArrived;
    }

    @Override
    public String getVersion() {
        return LMEngine.getSDKVersion();
    }

    @Override
    public void subscribeStream(String uid, StreamType type) {
        if (mLlamaEngine != null) {
            switch (type) {
                case VIDEO:
                    mLlamaEngine.subscribeStream(mLMRemoteStreamKey, 1);
                    break;
                case AUDIO:
                    mLlamaEngine.subscribeStream(mLMRemoteStreamKey, 2);
                    break;
                case BOTH:
                    mLlamaEngine.subscribeStream(mLMRemoteStreamKey, 3);
                    break;
            }
            notifyStreamSubStateChanged(mLlamaInitInfo.podUserId, type.value, true);

        }

    }

    @Override
    public void unsubscribeStream(String uid, StreamType type) {
        if (mLlamaEngine != null) {
            switch (type) {
                case VIDEO:
                    mLlamaEngine.unsubscribeStream(mLMRemoteStreamKey, 1);
                    break;
                case AUDIO:
                    mLlamaEngine.unsubscribeStream(mLMRemoteStreamKey, 2);
                    break;
                case BOTH:
                    mLlamaEngine.unsubscribeStream(mLMRemoteStreamKey, 3);
                    break;
            }
            notifyStreamSubStateChanged(mLlamaInitInfo.podUserId, type.value, false);
        }
    }

    @Override
    public int pushExternalVideoFrame(int index, VeVideoFrame videoFrame) {
        if (videoFrame == null) {
            return -1;
        }
        LMVideoFrame frame = convert(videoFrame);
        if (frame == null) {
            return -2;
        }
        if (isUpdate(videoFrame)) {
            mLlamaEngine.setVideoEncoderConfig(lmVideoEncoderConfig);
        }
        return mLlamaEngine.pushExternalVideoFrame(frame);
    }

    /**
     * Returns true and stores a fresh default config holding the new size when no config exists or
     * the width or height differs. For example, after 1280x720 frames, a 720x1280 frame triggers
     * an update and later 720x1280 frames do not.
     */
    private boolean isUpdate(VeVideoFrame videoFrame) {
        if (lmVideoEncoderConfig == null ||
                lmVideoEncoderConfig.mWidth != videoFrame.width ||
                lmVideoEncoderConfig.mHeight != videoFrame.height) {
            lmVideoEncoderConfig = new LMVideoEncoderConfig();
            lmVideoEncoderConfig.mWidth = videoFrame.width;
            lmVideoEncoderConfig.mHeight = videoFrame.height;
            return true;
        }
        return false;
    }

    @Override
    public int pushExternalAudioFrame(int streamIndex, VeAudioFrame audioFrame) {
        return mLlamaEngine.pushExternalAudioFrame(audioFrame.dataBuffer.array(), audioFrame.timestamp_us);
    }


    @Override
    public int publishStream(StreamType streamType) {
        int code = 0;
        switch (streamType) {
            case VIDEO:
                code = mLlamaEngine.publishStream(1);
                break;
            case AUDIO:
                code = mLlamaEngine.publishStream(2);
                break;
            case BOTH:
                code = 0;
                int audioCode = mLlamaEngine.publishStream(2);
                int videoCode = mLlamaEngine.publishStream(1);
                if (audioCode == 1 && videoCode == 1) {
                    code = 1;
                }
                break;
        }

        // The status flags are set only when the combined code is 0, and then for exactly the
        // published kinds.
        if (code == 0) {
            switch (streamType) {
                case AUDIO:
                    addStatus(16);
                    break;
                case VIDEO:
                    addStatus(8);
                    break;
                case BOTH:
                    addStatus(16);
                    addStatus(8);
                    break;
            }
        }
        return code;
    }

    @Override
    public int unpublishStream(StreamType streamType) {
        // The flags are removed before the native calls and whatever they return, so
        // isEnableLocalAudio and isEnableLocalVideo report false even if unpublishing fails.
        int code = 0;
        switch (streamType) {
            case BOTH:
                removeStatus(16);
                removeStatus(8);
                break;
            case AUDIO:
                removeStatus(16);
                break;
            case VIDEO:
                removeStatus(8);
                break;
        }
        switch (streamType) {
            case VIDEO:
                code = mLlamaEngine.unpublishStream(1);
                break;
            case AUDIO:
                code = mLlamaEngine.unpublishStream(2);
                break;
            case BOTH:
                // As in publishStream, both native calls always run and the combined code is 1
                // only when both return 1.
                int audioCode = mLlamaEngine.unpublishStream(2);
                int videoCode = mLlamaEngine.unpublishStream(1);
                code = 0;
                if (audioCode == 1 && videoCode == 1) {
                    code = 1;
                }
                break;
        }
        return code;
    }

    @Override
    public void setStreamSubState(String uid, int streamType, boolean subState) {
        notifyStreamSubStateChanged(uid, streamType, subState);
    }


    @Override
    public int setLocalAudioPlaybackVolume(int volume) {
        mLlamaEngine.setRemoteAudioPlaybackVolume(volume);
        mLocalAudioPlaybackVolume = volume;
        return 0;
    }

    @Override
    public int getLocalAudioPlaybackVolume() {
        return mLocalAudioPlaybackVolume;
    }

    @Override
    public void setRemoteAudioPlaybackVolume(String uid, int volume) {
        mLlamaEngine.setRemoteAudioPlaybackVolume(volume);
        mLocalAudioPlaybackVolume = volume;
    }

    @Override
    public int getRemoteAudioPlaybackVolume(String uid) {
        return mLocalAudioPlaybackVolume;
    }

    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        mLlamaEngine.setLocalAudioCaptureVolume(volume);
        mLocalAudioCaptureVolume = volume;
        return 0;
    }

    @Override
    public int getLocalAudioCaptureVolume() {
        return mLocalAudioCaptureVolume;
    }


    /**
     * StreamType values for VIDEO, AUDIO and BOTH update the matching flags. Any other value
     * changes no flag but is still reported. The listener is called on the current thread, not
     * posted.
     */
    private void notifyStreamSubStateChanged(String uid, int streamType, boolean subscribed) {
        if (streamType == StreamType.VIDEO.value) {
            isVideoSub = subscribed;
        } else if (streamType == StreamType.AUDIO.value) {
            isAudioSub = subscribed;
        } else if (streamType == StreamType.BOTH.value) {
            isVideoSub = subscribed;
            isAudioSub = subscribed;
        }

        if (mCoreEngineListener != null) {
            mCoreEngineListener.onSDKSubscribeStateChanged(uid, streamType, subscribed);
        }

    }

    /**
     * The listener is read once into a local, so a posted task uses the listener present at
     * posting time. With no listener the event is dropped. On the main looper the task runs
     * inline; otherwise it is queued to the main executor.
     */
    private void runOnMainThread(
            VeConsumer<ICoreEngineListener> runnable) {
        ICoreEngineListener engineListener = mCoreEngineListener;
        if (engineListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.accept(engineListener);
        } else {
            SDKContext.getExecutorsService().executeMain(() -> runnable.accept(engineListener));
        }
    }

    @Override
    public void updateToke(String token) {
    }

    @Override
    public void updateVideoRenderMode(String roomId, String userId, int renderMode, int rotation) {
    }

    /**
     * Only format 1 is converted and any other format returns null, which pushExternalVideoFrame
     * reports as -2. Rotation 0, 90, 180 and 270 map to 1-4; any other angle leaves the rotation
     * unset.
     */
    private LMVideoFrame convert(VeVideoFrame frame) {
        ByteBuffer veFrameBuffer = frame.buffer;
        if (frame.format == 1) {
            LMVideoFrame videoFrame = new LMVideoFrame(1, 1);
            videoFrame.setWidth(frame.width);
            videoFrame.setHeight(frame.height);
            if (frame.rotation == 0) {
                videoFrame.setRotation(1);
            } else if (frame.rotation == 90) {
                videoFrame.setRotation(2);
            } else if (frame.rotation == 180) {
                videoFrame.setRotation(3);
            } else if (frame.rotation == 270) {
                videoFrame.setRotation(4);

            }
            // The frame timestamp is treated as nanoseconds and converted to microseconds before
            // being handed to the SDK.
            videoFrame.setTimeStampMs(TimeUnit.NANOSECONDS.toMicros(frame.timestamp));
            videoFrame.setExternalDataInfo(frame.extentData);
            // Resets position and limit first, because later position() calls would throw if a
            // limit left by the caller were smaller.
            veFrameBuffer.position(0);
            veFrameBuffer.limit(veFrameBuffer.capacity());

            // I420 layout: full-size Y plane followed by quarter-size U and V planes
            int ySize = frame.stride * frame.height;
            // For stride 720 and height 1280, ySize is 921600 and uvSize 230400, so U spans
            // 921600-1152000 and V runs from 1152000 to capacity, with a chroma stride of 360.
            int uvSize = ySize / 4;
            int strideY = frame.stride;
            int strideUV = frame.stride / 2;
            veFrameBuffer.position(0);
            veFrameBuffer.limit(ySize);
            ByteBuffer planeY = veFrameBuffer.slice();
            // The limit is raised before the position moves to ySize; reversing the order would
            // make position() throw, since position may not exceed limit.
            veFrameBuffer.limit(ySize + uvSize);
            veFrameBuffer.position(ySize);
            ByteBuffer planeU = veFrameBuffer.slice();
            // V takes everything up to capacity, so padding at the end of the buffer ends up in
            // that plane.
            veFrameBuffer.limit(veFrameBuffer.capacity());
            veFrameBuffer.position(ySize + uvSize);
            ByteBuffer planeV = veFrameBuffer.slice();
            // Restores the full window. The slices share the buffer's content without copying, so
            // the caller's buffer must stay unchanged until the SDK is done with the frame.
            veFrameBuffer.position(0);
            veFrameBuffer.limit(veFrameBuffer.capacity());

            videoFrame.setPlaneData(0, planeY);
            videoFrame.setPlaneStride(0, strideY);

            videoFrame.setPlaneData(1, planeU);
            videoFrame.setPlaneStride(1, strideUV);

            videoFrame.setPlaneData(2, planeV);
            videoFrame.setPlaneStride(2, strideUV);

            return videoFrame;
        }
        return null;
    }

    @Override
    public void setAvSyncParam(int scenario, String syncPolicy, String syncSpeed) {

    }

    @Override
    public int setVideoSourceType(int streamIndex, int videoType) {
        return -1;
    }

    @Override
    public int setAudioSourceType(int streamIndex, int audioType) {
        return -1;
    }


    @Override
    public int getAudioPlaybackDevice() {
        return -1;
    }

    @Override
    public void registerAudioFrameObserver(boolean usePullStrategy, AudioFrameObserver observer) {

    }

    @Override
    public void setAudioJitterBufferDelay(int scenario, String policy, int minDelay, int maxDelay) {

    }

    @Override
    public void setAudioPlaybackDevice(int deviceId) {

    }

}
