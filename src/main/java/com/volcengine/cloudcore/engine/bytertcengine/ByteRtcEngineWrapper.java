/*
 * Wraps one RTC video engine and one room behind IByteRtcEngine, turning SDK-level values (stream
 * types, camera ids, render modes, message types, delay settings) into RTC enums, canvases and
 * JSON runtime parameters. init either reuses an engine handed over by EngineProvider or creates
 * one, and on success configEngine creates the room for the configured room id and attaches the
 * shared event dispatchers. Most methods dereference mRtcEngine or mRtcRoom without a null check,
 * so init must have succeeded first. joinRoom, leaveRoom and destroy move the join flag and the
 * encoded-frame observer through their lifecycle. The last audio and sync runtime fragments are
 * cached so each runtime update carries both.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.ss.bytertc.engine.IAudioFrameObserver;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.RemoteVideoRenderConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.VideoEncoderConfig;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioRenderType;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.MirrorType;
import com.ss.bytertc.engine.data.MuteState;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.MessageConfig;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.PublishFallbackOption;
import com.ss.bytertc.engine.utils.AudioFrame;
import com.ss.bytertc.engine.video.VideoFrame;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.CollectionUtil;
import com.volcengine.cloudcore.common.utils.CoreUtils;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.EngineProvider;
import com.volcengine.cloudcore.engine.coreengine.enginestatus.StatusUtil;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * byte rtc engine
 */
public final class ByteRtcEngineWrapper implements IByteRtcEngine {
    private static final String TAG = "ByteRtcEngineWrapper";
    /**
     * Key under which the expected IDC is written into the engine config; reportCreateEngine reads
     * the same key back from the final config.
     */
    public static final String PARAM_IDC = "rtc.expected_idc";

    /**
     * Source of the app id, room id, device id, business id, service type and debug parameters
     * used throughout the wrapper.
     */
    private final RtcInitInfo mRtcInitInfo;

    // byte rtc engine
    private RTCVideo mRtcEngine;

    /**
     * Created once in configEngine for mRtcInitInfo.room_id and null until init succeeds;
     * publishing, subscribing, messaging and joining all go through it.
     */
    private RTCRoom mRtcRoom;

    /**
     * Last observer passed to registerAudioFrameObserver; destroy checks it to decide whether
     * audio callbacks must be unregistered first.
     */
    private IAudioFrameObserver mIAudioFrameObserver;

    /**
     * Last sync and audio JSON fragments given to composeRuntimeParameters; each new runtime
     * update re-sends the other one, and leaveRoom clears both.
     */
    private volatile JSONObject mSyncConfig;
    private volatile JSONObject mAudioConfig;

    /**
     * Pull flag from the last observer registration, reused by destroy so unregistering undoes the
     * matching render-type or playback-mute change.
     */
    private volatile boolean mUsePullStrategy;
    /**
     * Set by joinRoom whatever the join result was, and cleared by leaveRoom and destroy; destroy
     * leaves the room only while it is true.
     */
    private volatile boolean mHasJoinRoom;

    /**
     * Updated through StatusUtil with 1 for local audio and 2 for local video, each time
     * enableLocalAudio or enableLocalVideo runs.
     */
    private volatile int pushStatus = 0; // see StatusUtil#addStatus

    /**
     * Built in the constructor, so the dispatchers exist before any engine; the engine dispatcher
     * is handed to createRTCVideo and set again in configEngine, which also covers a preheated
     * engine.
     */
    private final ByteRtcEngineEventDispatcher mEngineEventDispatcher;
    private final RTCRoomEventDispatcher mRtcRoomEventDispatcher;
    /**
     * Registered with the engine in configEngine, started only after a join that returns 0, and
     * stopped in leaveRoom.
     */
    private final EncodedVideoFrameObserver mEncodedVideoFrameObserver;

    /**
     * Only builds the dispatchers and keeps the init info; no engine or room exists until init
     * runs.
     */
    public ByteRtcEngineWrapper(RtcInitInfo rtcInitInfo) {
        mEngineEventDispatcher = new ByteRtcEngineEventDispatcher();
        mRtcRoomEventDispatcher = new RTCRoomEventDispatcher();
        mEncodedVideoFrameObserver = new EncodedVideoFrameObserver();

        mRtcInitInfo = rtcInitInfo;
    }

    /**
     * Success means mRtcEngine is non-null afterwards: an engine from the provider is reused and
     * flagged as preheated, otherwise a new one is created with the device id set first. Either
     * way the result is reported and, on success, the room is created and configured.
     */
    @Override
    public boolean init(EngineProvider engineProvider) {
        long beginTime = System.currentTimeMillis();

        boolean preheatEngine;
        // Built before the try so the report and the log include the config even when engine
        // creation throws.
        JSONObject extraInfo = generateEngineConfig();
        try {
            RTCVideo rtcVideo = null;
            if (engineProvider != null) {
                rtcVideo = (RTCVideo) engineProvider.getEngine();
            }
            // A preheated engine is used as it is, so neither the device id nor the app id or
            // extra config is applied to it here.
            if (rtcVideo != null) {
                mRtcEngine = rtcVideo;
                preheatEngine = true;
            } else {
                // The device id must be set before createRTCVideo; an empty media device id falls
                // back to the SDK device id.
                if (!TextUtils.isEmpty(mRtcInitInfo.mediaDeviceId)) {
                    RTCVideo.setDeviceId(mRtcInitInfo.mediaDeviceId);
                } else {
                    RTCVideo.setDeviceId(SDKContext.getDid());
                }
                mRtcEngine = RTCVideo.createRTCVideo(SDKContext.getContext(), mRtcInitInfo.rtc_app_id,
                        mEngineEventDispatcher, null, extraInfo);
                preheatEngine = false;
            }
        } catch (Exception e) {
            AcLog.e(TAG, "init engine fail: ", e);
            preheatEngine = false;
        }

        boolean result = mRtcEngine != null;
        reportCreateEngine(mRtcInitInfo.rtc_app_id, extraInfo, result, preheatEngine);

        // configEngine needs the engine, so it runs only when one exists.
        if (result) {
            configEngine();
        }

        AcLog.d(TAG, "init: AppId: " + mRtcInitInfo.rtc_app_id + " extraInfo: " + extraInfo +
                " cost: " + (System.currentTimeMillis() - beginTime) + " ret: " + result + " preheatEngine: "
                + preheatEngine);
        return result;
    }

    /**
     * Starts from rtcDebugParam, adding to that same object when it is non-null, and adds the
     * expected IDC only when one is given and the service type allows it. Because && binds tighter
     * than ||, service type 1 always qualifies, while service type 2 also needs
     * allowUseExpectedRtcIdc; for example type 2 with that check false adds nothing. The result is
     * passed through CoreUtils.mergeEngineConfig.
     */
    private JSONObject generateEngineConfig() {
        JSONObject debugExtrasJson = mRtcInitInfo.rtcDebugParam;
        if (debugExtrasJson == null) {
            debugExtrasJson = new JSONObject();
        }
        if (!TextUtils.isEmpty(mRtcInitInfo.expected_rtc_idc)) {
            boolean allowUseExpectedRtcIdc = CoreUtils.allowUseExpectedRtcIdc(mRtcInitInfo.debugParam);
            if (mRtcInitInfo.serviceType == 1 || mRtcInitInfo.serviceType == 2 && allowUseExpectedRtcIdc) {
                try {
                    debugExtrasJson.put(PARAM_IDC, mRtcInitInfo.expected_rtc_idc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return CoreUtils.mergeEngineConfig(debugExtrasJson);
    }

    /**
     * Always reports the app id, the IDC found in the final merged config and the preheat flag;
     * error code, message and level are added only when creation failed.
     */
    private void reportCreateEngine(
            String appId,
            JSONObject debugExtrasJson,
            boolean result,
            boolean preheatEngine) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("expectedIDC", JsonUtil.getSafeString(debugExtrasJson, PARAM_IDC));
        params.put("preheat", preheatEngine);

        if (!result) {
            params.put("errCode", ErrorCode.ERROR_CREATE_ENGINE_ERROR.first);
            params.put("errMsg", ErrorCode.ERROR_CREATE_ENGINE_ERROR.second);
            params.put("level", "error");
            params.put("originErrMsg", "create rtc Engine fail");
        }
        SDKContext.getMonitorService().reportCategory("event_createRTCEngine",
                params);
    }

    /**
     * Creates the room and binds the room and engine handlers, sets the simulcast fallback and
     * optional business id, turns local video and audio off, then enables audio property reports
     * and the encoded-frame observer.
     */
    private void configEngine() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcRoom = mRtcEngine.createRTCRoom(mRtcInitInfo.room_id);
        mRtcRoom.setRTCRoomEventHandler(mRtcRoomEventDispatcher);

        mRtcEngine.setRtcVideoEventHandler(mEngineEventDispatcher);
        mRtcEngine.setPublishFallbackOption(PublishFallbackOption.SIMULCAST_SMALL_VIDEO_ONLY);

        if (!TextUtils.isEmpty(mRtcInitInfo.rtc_business_id)) {
            mRtcEngine.setBusinessId(mRtcInitInfo.rtc_business_id);
        }

        // These need mRtcRoom, so they must follow createRTCRoom; they also stop capture,
        // unpublish, clear both pushStatus flags and report the stop events.
        enableLocalVideo(false);
        enableLocalAudio(false);

        // 2000 is handed to the RTC audio properties config unchanged.
        AudioPropertiesConfig audioPropertiesConfig = new AudioPropertiesConfig(2000);
        mRtcEngine.enableAudioPropertiesReport(audioPropertiesConfig);

        mRtcEngine.registerLocalEncodedVideoFrameObserver(mEncodedVideoFrameObserver);
    }

    /**
     * Binds the view to the main stream of remoteUid in the room from the init info with a fixed
     * mode value of 2. Any view that is not a SurfaceView or TextureView, null included, throws
     * IllegalArgumentException.
     */
    @Override
    public void setRemoteVideoCanvas(String remoteUid, View renderView) {
        VideoCanvas videoCanvas;
        if (renderView instanceof SurfaceView) {
            videoCanvas = new VideoCanvas((SurfaceView) renderView, 2);
        } else if (renderView instanceof TextureView) {
            videoCanvas = new VideoCanvas((TextureView) renderView, 2);
        } else {
            throw new IllegalArgumentException("Unsupported renderViewType: " + renderView);
        }
        AcLog.i(TAG, "setupRemoteVideo canvas " + videoCanvas);
        mRtcEngine.setRemoteVideoCanvas(new RemoteStreamKey(mRtcInitInfo.room_id,
                remoteUid, StreamIndex.STREAM_INDEX_MAIN), videoCanvas);
    }

    /**
     * Same binding, but the mode comes from adaptRenderMode, so an invalid renderMode throws
     * before the view type is checked; the SurfaceView canvas gets an extra 0 argument.
     */
    @Override
    public void setRemoteVideoCanvas(String remoteUid, View view, int renderMode) {
        int mode = adaptRenderMode(renderMode);
        VideoCanvas videoCanvas;
        if (view instanceof SurfaceView) {
            videoCanvas = new VideoCanvas((SurfaceView) view, mode, 0);
        } else if (view instanceof TextureView) {
            videoCanvas = new VideoCanvas((TextureView) view, mode);
        } else {
            throw new IllegalArgumentException("Unsupported renderViewType: " + view);
        }
        AcLog.i(TAG, "setupRemoteVideo canvas " + videoCanvas);
        mRtcEngine.setRemoteVideoCanvas(new RemoteStreamKey(mRtcInitInfo.room_id,
                remoteUid, StreamIndex.STREAM_INDEX_MAIN), videoCanvas);
    }

    /**
     * Unlike the canvas setters this uses the caller's roomId, and it changes mode and rotation of
     * an existing canvas without replacing the view; rotation is mapped through
     * VideoRotation.fromId.
     */
    @Override
    public void updateRemoteVideoCanvas(String roomId, String remoteUid, int renderMode, int rotation) {
        int mode = adaptRenderMode(renderMode);
        AcLog.d(TAG, "updateRemoteVideoCanvas roomId: " + roomId + ", userId: " + remoteUid + ", renderMode: "
                + renderMode);
        RemoteVideoRenderConfig remoteVideoRenderConfig = new RemoteVideoRenderConfig();
        remoteVideoRenderConfig.renderMode = mode;
        remoteVideoRenderConfig.renderRotation = VideoRotation.fromId(rotation);
        mRtcEngine.updateRemoteStreamVideoCanvas(new RemoteStreamKey(roomId,
                remoteUid, StreamIndex.STREAM_INDEX_MAIN), remoteVideoRenderConfig);
    }

    /**
     * messageType 1 maps to UNRELIABLE_ORDERED, 2 to UNRELIABLE_UNORDERED, and anything else, 0
     * included, to RELIABLE_ORDERED; the room's result is returned unchanged.
     */
    @Override
    public long sendMessage(String uid, String data, int messageType) {
        MessageConfig messageConfig;
        switch (messageType) {
            case 1:
                messageConfig = MessageConfig.UNRELIABLE_ORDERED;
                break;
            case 2:
                messageConfig = MessageConfig.UNRELIABLE_UNORDERED;
                break;
            default:
                messageConfig = MessageConfig.RELIABLE_ORDERED;
                break;
        }
        long ret = mRtcRoom.sendUserMessage(uid, data, messageConfig);
        AcLog.f(TAG, "sendMessage userId: " + uid + " data: " + data + " ret:" + ret);
        return ret;
    }

    /**
     * Uses the same messageType mapping as sendMessage; only the uid and result are logged, never
     * the payload.
     */
    @Override
    public long sendBinaryMessage(String uid, byte[] data, int messageType) {
        MessageConfig messageConfig;
        switch (messageType) {
            case 1:
                messageConfig = MessageConfig.UNRELIABLE_ORDERED;
                break;
            case 2:
                messageConfig = MessageConfig.UNRELIABLE_UNORDERED;
                break;
            default:
                messageConfig = MessageConfig.RELIABLE_ORDERED;
                break;
        }
        long ret = mRtcRoom.sendUserBinaryMessage(uid, data, messageConfig);
        AcLog.f(TAG, "sendBinaryMessage: userId: " + uid + " ret: " + ret);
        return ret;
    }

    /**
     * Broadcasts to the whole room through sendRoomMessage, so no target uid or reliability option
     * applies.
     */
    @Override
    public long sendCustomMessage(String msg) {
        long ret = mRtcRoom.sendRoomMessage(msg);
        AcLog.f(TAG, "sendCustomMessage: msg: " + msg + " ret: " + ret);
        return ret;
    }

    /**
     * Both dispatchers get the same listener, so engine-level and room-level events reach one
     * place.
     */
    @Override
    public void setEngineListener(IEngineListener engineListener) {
        AcLog.i(TAG, "setEngineListener");
        mEngineEventDispatcher.setListener(engineListener);
        mRtcRoomEventDispatcher.setListener(engineListener);
    }

    /**
     * Only CameraId.FRONT selects the front camera; every other value selects the back one, and a
     * null cameraId throws when its value is read for the report. After switching, a JSON SEI
     * message carrying camera_id is sent on the main stream with 10 as the last argument; its
     * result is only logged and the switch result is returned.
     */
    @Override
    public int switchCamera(CameraId cameraId) {
        Map<String, Object> params = new HashMap<>();
        params.put("key_camera_id", cameraId.value);
        SDKContext.getMonitorService().reportCategory("event_switchCamera_RTC", params);

        com.ss.bytertc.engine.data.CameraId rtcCameraId = com.ss.bytertc.engine.data.CameraId.CAMERA_ID_BACK;
        if (cameraId == CameraId.FRONT) {
            rtcCameraId = com.ss.bytertc.engine.data.CameraId.CAMERA_ID_FRONT;
        }
        int ret = mRtcEngine.switchCamera(rtcCameraId);

        Map<String, Object> seiMap = new HashMap<>();
        seiMap.put("camera_id", cameraId.value);
        String seiJson = JsonUtil.convertJsonStr(seiMap);
        int seiRet = mRtcEngine.sendSEIMessage(StreamIndex.STREAM_INDEX_MAIN, seiJson.getBytes(), 10);
        AcLog.d(TAG, "switchCamera: seiRet:" + seiRet + ", ret:" + ret + ", cameraId:" + cameraId);
        return ret;
    }

    /**
     * Capture starts before publishing and stops before unpublishing; the returned code is the
     * publish or unpublish result, and pushStatus flag 2 changes even when that code is non-zero.
     */
    @Override
    public int enableLocalVideo(boolean enable) {
        int ret;
        if (enable) {
            SDKContext.getMonitorService().reportOnlyEvent("event_startCapture");
            mRtcEngine.startVideoCapture();
            ret = mRtcRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            pushStatus = StatusUtil.addStatus(pushStatus, 2);
            SDKContext.getMonitorService().reportOnlyEvent("event_publishCamera");
        } else {
            SDKContext.getMonitorService().reportOnlyEvent("event_stopCapture");
            mRtcEngine.stopVideoCapture();
            ret = mRtcRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            pushStatus = StatusUtil.deleteStatus(pushStatus, 2);
            SDKContext.getMonitorService().reportOnlyEvent("event_unPublishCamera");
        }
        AcLog.d(TAG, "enableLocalVideo: enable:" + enable + " ret:" + ret);
        return ret;
    }

    /**
     * Follows the same pattern as enableLocalVideo with pushStatus flag 1, and sets the music
     * audio scenario after either branch.
     */
    @Override
    public int enableLocalAudio(boolean enable) {
        int pushCode;
        if (enable) {
            mRtcEngine.startAudioCapture();
            pushCode = mRtcRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            pushStatus = StatusUtil.addStatus(pushStatus, 1);
        } else {
            mRtcEngine.stopAudioCapture();
            pushCode = mRtcRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            pushStatus = StatusUtil.deleteStatus(pushStatus, 1);
        }
        mRtcEngine.setAudioScenario(AudioScenarioType.AUDIO_SCENARIO_MUSIC);
        AcLog.d(TAG, "enableLocalAudio: enable:" + enable + " ret:" + pushCode);
        return pushCode;
    }

    /**
     * Publishes without starting capture or touching pushStatus; the three enum values each
     * return, and a null streamType throws from the switch.
     */
    @Override
    public int publishStream(StreamType streamType) {
        switch (streamType) {
            case AUDIO:
                return mRtcRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            case VIDEO:
                return mRtcRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            case BOTH:
                return mRtcRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH);
            default:
                throw new RuntimeException("never reach");
        }
    }

    /**
     * Mirrors publishStream for unpublishing, again leaving capture and pushStatus as they are.
     */
    @Override
    public int unpublishStream(StreamType streamType) {
        switch (streamType) {
            case AUDIO:
                return mRtcRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            case VIDEO:
                return mRtcRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            case BOTH:
                return mRtcRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH);
            default:
                throw new RuntimeException("never reach");
        }
    }

    /**
     * Pauses or resumes every subscribed audio stream while keeping the subscriptions, unlike
     * muteRemoteAudioStream, which unsubscribes.
     */
    @Override
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (mute) {
            mRtcRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
        } else {
            mRtcRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
        }
        AcLog.d(TAG, "muteAllRemoteAudioStreams: mute:" + mute);
    }

    /**
     * The volume is passed to the engine unchanged, so any range check is the engine's.
     */
    @Override
    public void setLocalPlaybackVolume(int volume) {
        mRtcEngine.setPlaybackVolume(volume);
        AcLog.d(TAG, "setLocalPlaybackVolume: volume=" + volume);
    }

    @Override
    public void setRemotePlaybackVolume(String uid, int volume) {
        // The room id comes from the init info, not from a caller argument.
        mRtcEngine.setRemoteAudioPlaybackVolume(mRtcInitInfo.room_id, uid, volume);
        AcLog.d(TAG, "setRemotePlaybackVolume uid = " + uid + ", volume = " + volume);
    }

    /**
     * An id that AudioPlaybackDevice.fromId does not map yields -1 without calling the engine.
     */
    @Override
    public int setAudioPlaybackDevice(int device) {
        AudioPlaybackDevice audioPlaybackDevice = AudioPlaybackDevice.fromId(device);
        int ret = -1;
        if (audioPlaybackDevice != null) {
            ret = mRtcEngine.setAudioPlaybackDevice(audioPlaybackDevice);
        }
        AcLog.d(TAG, "setAudioPlaybackDevice: " + device);
        return ret;
    }

    /**
     * The engine's return value is not read, so this returns 0 in every case.
     */
    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        // set the capture signal volume.
        mRtcEngine.setCaptureVolume(StreamIndex.STREAM_INDEX_MAIN, volume);
        return 0;
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        // Video counterpart of muteAllRemoteAudioStreams: subscriptions stay, playback of all
        // subscribed video pauses or resumes.
        if (mute) {
            mRtcRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.VIDEO);
        } else {
            mRtcRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.VIDEO);
        }
        AcLog.d(TAG, "muteAllRemoteVideoStreams mute :" + mute);
    }

    @Override
    public void muteRemoteAudioStream(String uid, boolean mute) {
        // Per-user mute goes through unsubscribeStream or subscribeStream, which also notify the
        // engine dispatcher of the new subscription state.
        if (mute) {
            unsubscribeStream(uid, MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
        } else {
            subscribeStream(uid, MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
        }
        AcLog.d(TAG, "muteRemoteAudioStream uid: " + uid + " mute: " + mute);
    }

    @Override
    public void muteRemoteVideoStream(String uid, boolean mute) {
        // Same as muteRemoteAudioStream for video; the logged result is fixed text, not a value
        // returned by the room.
        if (mute) {
            unsubscribeStream(uid, MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
        } else {
            subscribeStream(uid, MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
        }
        AcLog.d(TAG, "muteRemoteVideoStream uid: " + uid + " mute: " + mute + " result : 0");
    }

    /**
     * join room
     *
     * @return 0 if the join is successful, otherwise the error code
     */
    @Override
    public int joinRoom(String token, String roomId, String userId, boolean autoSubscribeStream, StreamType streamType) {
        // Auto subscription is split by stream type: BOTH with autoSubscribeStream true turns on
        // audio and video, AUDIO turns on audio only, VIDEO turns on video only, and
        // autoSubscribeStream false turns off both.
        boolean roomAutoSubscribeAudio;
        if (autoSubscribeStream && streamType != StreamType.VIDEO) {
            roomAutoSubscribeAudio = true;
        } else {
            roomAutoSubscribeAudio = false;
        }

        boolean roomAutoSubscribeVideo;
        if (autoSubscribeStream && streamType != StreamType.AUDIO) {
            roomAutoSubscribeVideo = true;
        } else {
            roomAutoSubscribeVideo = false;
        }
        // Uses the cloud-game channel profile with false as the second argument. The roomId
        // parameter is only logged, because mRtcRoom was already created for the init room id.
        RTCRoomConfig rtcRoomConfig = new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_CLOUD_GAME, false,
                roomAutoSubscribeAudio, roomAutoSubscribeVideo);
        final int ret = mRtcRoom.joinRoom(token, new UserInfo(userId, null), rtcRoomConfig);
        SDKContext.getMonitorService().reportCategory("event_joinRoom",
                MapUtil.createMap(Pair.create("userInfo", userId), Pair.create("roomConfig",
                                rtcRoomConfig.toString()),
                        Pair.create("RTCJoinRoomAPIResult", ret)));
        AcLog.d(TAG, "joinRoom: roomId=" + roomId + ", userId=" + userId + ", isAutoSubscribeAudio=" + roomAutoSubscribeAudio + ", isAutoSubscribeVideo=" + roomAutoSubscribeVideo + ", ret=" + ret);

        // Set before ret is checked, so destroy still calls leaveRoom after a failed join.
        mHasJoinRoom = true;
        // Encoded frames are only observed once the join call returned 0.
        if (ret == 0) {
            mEncodedVideoFrameObserver.start();
        }
        return ret;
    }

    /**
     * leave room
     *
     * @return 0 if the exit is successful, -1 if there is no engine, otherwise the error code
     */
    @Override
    public int leaveRoom() {
        // Stays -1 when no engine exists; the guard checks mRtcEngine yet the call goes to
        // mRtcRoom.
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcRoom.leaveRoom();
            SDKContext.getMonitorService().reportCategory("event_leaveRoom",
                    Collections.singletonMap("RTCLeaveRoomAPIResult", ret));
            mHasJoinRoom = false;
            mEncodedVideoFrameObserver.stop();
        }

        // Cleared in every case, so a later runtime update does not re-send audio or sync
        // fragments from this session.
        mSyncConfig = null;
        mAudioConfig = null;
        AcLog.i(TAG, "leaveRoom: ret=" + ret);
        return ret;
    }

    /**
     * destroy
     *
     * @return 0 if successful, otherwise the error code of leaving the room
     */
    @Override
    public int destroy() {
        // Unregisters with the stored pull flag so the render type or playback mute set at
        // registration is undone before the engine goes away.
        if (mIAudioFrameObserver != null) {
            registerAudioFrameObserver(mUsePullStrategy, null);
        }
        int ret = 0;
        // Leaves only when joinRoom ran and leaveRoom has not cleared the flag; unlike leaveRoom,
        // nothing is reported here.
        if (mHasJoinRoom) {
            ret = mRtcRoom.leaveRoom();
            mHasJoinRoom = false;
        }

        // The static destroy runs on the IO executor, so it may finish after this method returns;
        // mRtcEngine and mRtcRoom keep their references.
        SDKContext.getExecutorsService().executeIO(RTCVideo::destroyRTCVideo);

        mEngineEventDispatcher.release();
        mRtcRoomEventDispatcher.release();

        AcLog.i(TAG, "destroy: ret=" + ret);
        return ret;
    }

    /**
     * set local video canvas
     */
    @Override
    public void setLocalVideoCanvas(SurfaceView surfaceView, RenderMode mode) {
        // Uses a fixed mode value of 1 on the main stream.
        VideoCanvas videoCanvas = new VideoCanvas(surfaceView, 1);
        mRtcEngine.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
    }

    // maps the SDK render mode to the rtc render mode
    private int adaptRenderMode(int mode) {
        // Maps 0 to 2, 1 to 3 and 2 to 1, and throws for any other input; for example
        // setRemoteVideoCanvas(uid, view, 1) builds its canvas with mode 3.
        int renderMode;
        switch (mode) {
            case 0:
                renderMode = 2;
                break;
            case 1:
                renderMode = 3;
                break;
            case 2:
                renderMode = 1;
                break;
            default:
                throw new IllegalArgumentException("invalid render mode: " + mode);
        }
        return renderMode;
    }

    /**
     * set local video mirror mode
     */
    @Override
    public void setLocalVideoMirrorMode(MirrorMode mirrorMode) {
        // The SDK mirror mode is converted by id through MirrorType.fromId.
        mRtcEngine.setLocalVideoMirrorType(MirrorType.fromId(mirrorMode.id));
    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> localVideoStreamDescriptions) {
        // Builds one encoder config per description in list order, taking minKbs as the minimum
        // bitrate; an empty list leads to an empty array being set.
        List<VideoEncoderConfig> rtcStreams =
                CollectionUtil.map(localVideoStreamDescriptions, (description) ->
                        new VideoEncoderConfig(description.width,
                                description.height, description.frameRate,
                                description.maxKbps, description.minKbs));
        VideoEncoderConfig[] configs = rtcStreams.toArray(new VideoEncoderConfig[0]);

        mRtcEngine.setVideoEncoderConfig(configs);
    }

    /**
     * get the sdk version of byte rtc
     */
    @Override
    public String getVersion() {
        // A static call, so it works before init.
        return RTCVideo.getSDKVersion();
    }

    @Override
    public void subscribeStream(String uid, MediaStreamType mediaStreamType) {
        AcLog.d(TAG, "subscribeStream" + uid + "," + mediaStreamType);
        // The dispatcher is told the stream is subscribed right after the room call, whatever that
        // call did, since its result is not read.
        mRtcRoom.subscribeStream(uid, mediaStreamType);
        notifyStreamSubStateChanged(uid, mediaStreamType.value, true);
    }

    @Override
    public void unsubscribeStream(String uid, MediaStreamType mediaStreamType) {
        AcLog.d(TAG, "unsubscribeStream" + uid + "," + mediaStreamType);
        // As in subscribeStream, the dispatcher is notified with subscribe false regardless of the
        // room's outcome.
        mRtcRoom.unsubscribeStream(uid, mediaStreamType);
        notifyStreamSubStateChanged(uid, mediaStreamType.value, false);

    }

    @Override
    public void registerAudioFrameObserver(boolean pull, IAudioFrameObserver iAudioFrameObserver) {
        // Stored before the engine calls so destroy sees the latest registration. A null observer
        // undoes the setup: pull restores internal rendering, push unmutes playback, and
        // remote-user frame callbacks are turned off.
        mIAudioFrameObserver = iAudioFrameObserver;
        mUsePullStrategy = pull;
        if (iAudioFrameObserver == null) {
            if (pull) {
                mRtcEngine.setAudioRenderType(AudioRenderType.AUDIO_RENDER_TYPE_INTERNAL);
            } else {
                mRtcEngine.muteAudioPlayback(MuteState.MUTE_STATE_OFF);
            }
            mRtcEngine.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER);
        } else {
            // With an observer, pull switches to external rendering so audio is fetched through
            // pullExternalAudioFrame, while push mutes local playback; both enable remote-user
            // frame callbacks at automatic sample rate and channel count.
            if (pull) {
                mRtcEngine.setAudioRenderType(AudioRenderType.AUDIO_RENDER_TYPE_EXTERNAL);
            } else {
                mRtcEngine.muteAudioPlayback(MuteState.MUTE_STATE_ON);
            }
            mRtcEngine.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER,
                    new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO, AudioChannel.AUDIO_CHANNEL_AUTO));
        }

        // The registration result is only logged, not returned.
        final int result = mRtcEngine.registerAudioFrameObserver(iAudioFrameObserver);
        AcLog.v(TAG, "registerAudioFrameObserver: ret = " + result
                + ", usePullStrategy = " + pull + ", observer = " + iAudioFrameObserver);
    }

    @Override
    public int pullExternalAudioFrame(AudioFrame audioFrame) {
        // Meaningful after registerAudioFrameObserver(true, observer) has switched the engine to
        // external audio rendering.
        return mRtcEngine.pullExternalAudioFrame(audioFrame);
    }

    @Override
    public int setVideoSourceType(StreamIndex streamIndex, VideoSourceType videoSourceType) {
        // The engine's result is not read, so this always returns 0.
        mRtcEngine.setVideoSourceType(streamIndex, videoSourceType);
        AcLog.d(TAG, "setVideoSourceType: index = " + streamIndex + ", type = " + videoSourceType);
        return 0;
    }

    @Override
    public int pushExternalVideoFrame(StreamIndex streamIndex, VideoFrame videoFrame) {
        final int ret;
        // The main index pushes to the external video source and any other index to the screen
        // source; a non-zero engine code such as -2 becomes -1.
        if (streamIndex == StreamIndex.STREAM_INDEX_MAIN) {
            ret = mRtcEngine.pushExternalVideoFrame(videoFrame) == 0 ? 0 : -1;
        } else {
            ret = mRtcEngine.pushScreenVideoFrame(videoFrame) == 0 ? 0 : -1;
        }
        return ret;
    }

    @Override
    public int setAudioSourceType(StreamIndex streamIndex, AudioSourceType audioSourceType) {
        // Only the main-index branch returns the engine result; the screen branch discards it and
        // returns 0.
        int ret = 0;
        if (streamIndex == StreamIndex.STREAM_INDEX_MAIN) {
            ret = mRtcEngine.setAudioSourceType(audioSourceType);
        } else {
            mRtcEngine.setScreenAudioSourceType(audioSourceType);
        }
        AcLog.d(TAG, "setAudioSourceType: index = " + streamIndex + ", type = " + audioSourceType + ", ret = " + ret);
        return ret;
    }

    @Override
    public int pushExternalAudioFrame(StreamIndex streamIndex, AudioFrame audioFrame) {
        // Unlike pushExternalVideoFrame, the engine codes are returned as they are.
        return streamIndex == StreamIndex.STREAM_INDEX_MAIN ? mRtcEngine.pushExternalAudioFrame(
                audioFrame) : mRtcEngine.pushScreenAudioFrame(audioFrame);
    }

    @Override
    public void updateToken(String token) {
        AcLog.d(TAG, "updateToken" + token);
        mRtcRoom.updateToken(token);
    }

    @Override
    public void setAudioJitterBufferDelay(int scenario, String policy, int minDelay, int maxDelay) {
        JSONObject mRuntimeParameters = null;
        String mode = null;
        try {
            // minDelay picks the delay mode: 80 gives low_delay, while 100 or more gives
            // high_fluent.
            if (minDelay < 100) {
                mode = "low_delay";
            } else {
                mode = "high_fluent";
            }

            // The JSON is built by string concatenation, so a policy value that breaks the JSON
            // makes parsing throw and the update is skipped.
            String configString = "{\n" + "\"jitterbuffer\":{\n" + "    \"delay_mode_switching_policy\":\"" + policy + "\",\n" + "    \"delay_mode\":\"" + mode + "\",\n" + "    \"target_delay_ms_min\":" + minDelay + ",\n" + "    \"target_delay_ms_max\":" + maxDelay + " \n" + "}\n" + "}";
            JSONObject audioConfig = new JSONObject(configString);
            // Wraps the audio fragment under rtc.net_config with this scenario and any cached sync
            // fragment.
            mRuntimeParameters = composeRuntimeParameters(scenario, "audio", audioConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null means building or composing the JSON failed, so nothing reaches the engine.
        if (mRuntimeParameters == null) {
            return;
        }
        mRtcEngine.setRuntimeParameters(mRuntimeParameters);
        AcLog.d(TAG,
                "setAudioJitterBufferDelay: scenario=" + scenario + ", policy=" + policy + ", minDelay=" + minDelay + ", maxDelay=" + maxDelay + ", delayMode=" + mode);
    }

    @Override
    public void setAvSyncParam(int scenario, String syncPolicy, String syncSpeed) {
        JSONObject mRuntimeParameters = null;
        try {
            // Same concatenation approach as setAudioJitterBufferDelay; a value that breaks the
            // JSON skips the update.
            String syncStr = "{\n" + "\"audio_video\":{\n" + "    \"sync_policy\":\"" + syncPolicy + "\",\n" + "    \"sync_speed\":\"" + syncSpeed + "\"\n" + "}\n" + "}";
            JSONObject jSyncStr = new JSONObject(syncStr);
            mRuntimeParameters = composeRuntimeParameters(scenario, "sync", jSyncStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mRuntimeParameters == null) {
            return;
        }
        mRtcEngine.setRuntimeParameters(mRuntimeParameters);
        AcLog.d(TAG, "setAvSyncParam: scenario=" + scenario + ", syncPolicy=" + syncPolicy + ", syncSpeed=" + syncSpeed);
    }

    /**
     * Caches the new fragment, then builds {"rtc.net_config":{"scenario":s,name:config,...}} with
     * the other cached fragment added. For example setAvSyncParam(3, ...) after an earlier jitter
     * call gives a net config with scenario 3, sync and audio; the scenario always comes from the
     * current call. Any name other than audio or sync returns null.
     */
    private JSONObject composeRuntimeParameters(int scenario, String name, JSONObject config) {
        try {
            JSONObject mRuntimeParameters;
            switch (name) {
                case "audio":
                    mRuntimeParameters = new JSONObject();
                    JSONObject mNetConfig = new JSONObject();
                    mNetConfig.put("scenario", scenario);
                    mNetConfig.put(name, config);
                    mAudioConfig = config;
                    JSONObject syncConfig = mSyncConfig;
                    if (syncConfig != null) {
                        mNetConfig.put("sync", syncConfig);
                    }
                    mRuntimeParameters.put("rtc.net_config", mNetConfig);
                    return mRuntimeParameters;
                case "sync":
                    mRuntimeParameters = new JSONObject();
                    mNetConfig = new JSONObject();
                    mNetConfig.put("scenario", scenario);
                    mNetConfig.put(name, config);
                    mSyncConfig = config;
                    JSONObject audioConfig = mAudioConfig;
                    if (audioConfig != null) {
                        mNetConfig.put("audio", audioConfig);
                    }
                    mRuntimeParameters.put("rtc.net_config", mNetConfig);
                    return mRuntimeParameters;
                default:
                    return null;
            }
        } catch (JSONException e) {
            AcLog.e(TAG, "composeRuntimeParameters", e);
            return null;
        }
    }

    /**
     * Routes subscription changes through the engine dispatcher, so they reach the listener set in
     * setEngineListener.
     */
    private void notifyStreamSubStateChanged(String uid, int mediaStreamType, boolean subscribe) {
        mEngineEventDispatcher.notifyStreamSubStateChanged(uid, mediaStreamType, subscribe);
    }
}
