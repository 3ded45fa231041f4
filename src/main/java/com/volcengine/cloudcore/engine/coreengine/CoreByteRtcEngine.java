/*
 * Adapts a lower-level RTC engine wrapper to the ICoreEngine contract and keeps bookkeeping that
 * the wrapper does not expose. Wrapper callbacks arrive on an internal IEngineListener. It updates
 * an engine-wide flag word (mStatus), per-user stream status flags, and subscription, mute and
 * volume maps, then forwards each event to the single registered ICoreEngineListener. The per-user
 * flags drive notifyStreamStatusChanged, which turns certain flag combinations into started,
 * resumed or paused callbacks. Outbound calls mostly pass straight to the wrapper. External video
 * and audio frames are first converted to the wrapper's frame types, and audio can be observed
 * through push callbacks or pulled on a dedicated thread every 10 ms. Obtain an instance from
 * create, call start to join the room, and call closeEngine or release to tear everything down.
 */
package com.volcengine.cloudcore.engine.coreengine;

import android.os.Process;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.ss.bytertc.engine.IAudioFrameObserver;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.utils.AudioFrame;
import com.ss.bytertc.engine.utils.IAudioFrame;
import com.ss.bytertc.engine.video.VideoFrame;
import com.ss.bytertc.engine.video.builder.CpuBufferVideoFrameBuilder;
import com.ss.bytertc.engine.video.builder.GLTextureVideoFrameBuilder;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.FactoryPools;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.CoreConfig;
import com.volcengine.cloudcore.engine.bytertcengine.ByteRtcEngineWrapper;
import com.volcengine.cloudcore.engine.bytertcengine.IByteRtcEngine;
import com.volcengine.cloudcore.engine.bytertcengine.IEngineListener;
import com.volcengine.cloudcore.engine.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.AudioVolume;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamKey;
import com.volcengine.cloudcore.engine.coreengine.enginestatus.StatusUtil;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeVideoFrame;
import com.volcengine.common.SDKContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Engine flags in mStatus, as this class uses them: 1 is set after init, 2 when a remote user
 * joined or an event arrived, 4 after a successful room join, 8 for local video and 16 for local
 * audio. Per-user flags in mStreamStatusState are a separate set: 1 means the first video frame
 * was rendered, 2 audio subscribed, 4 video subscribed and 8 paused.
 */
public final class CoreByteRtcEngine implements ICoreEngine {

    private static final String TAG = "CoreByteRtcEngine";

    /**
     * Created by the constructor and destroyed by release; every outbound call goes through this
     * wrapper.
     */
    private final IByteRtcEngine mByteRtcEngine;
    /**
     * Holds the strategy from the last registerAudioFrameObserver call. release passes it back
     * when unregistering, and remote-user frames report it to the observer.
     */
    private boolean mUsePullStrategy;
    /**
     * The only downstream listener. Every callback checks it for null because release clears it
     * and a caller may never set it.
     */
    private ICoreEngineListener mCoreEngineListener;
    /**
     * Cached value returned by getLocalAudioPlaybackVolume. It stays 100 until
     * setLocalAudioPlaybackVolume is called and is never read back from the wrapper.
     */
    private int mLocalAudioPlaybackVolume = 100;
    /**
     * Last local capture volume on a 0..100 scale. Both a successful setLocalAudioCaptureVolume
     * and each local audio properties report overwrite it.
     */
    private int mLocalAudioCaptureVolume = 0;

    /**
     * Receives every wrapper callback. Most only forward; the ones that touch flags or maps must
     * keep them in step with what isPlaying, isAudioMuted, isVideoMuted and isPrepared read.
     */
    private final IEngineListener mInternalEngineListener = new IEngineListener() {

        @Override
        public void onUserPublishStream(String uid, StreamType type) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onUserPublishStream(uid, type);
            }
        }

        @Override
        public void onUserUnPublishStream(String uid, StreamType type) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onUserUnPublishStream(uid, type);
            }
        }

        @Override
        public void onUserPublishScreen(String uid, StreamType type) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onUserPublishScreen(uid, type);
            }
        }

        @Override
        public void onRemoteVideoSizeChanged(String userId, int width, int height, int rotation) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onRemoteVideoSizeChanged(userId, width, height, rotation);
            }
        }

        @Override
        public void onEvent(String uid, String msg) {
            // An incoming event also sets engine flag 2, the same flag onRemoteJoin sets. Flag 2
            // is part of the mask 7 that isPrepared checks, so an event can help satisfy it before
            // any join callback.
            addStatus(2);
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onEvent(uid, msg);
            }
        }

        @Override
        public void onBinaryEvent(String uid, byte[] msg) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onBinaryEvent(uid, msg);
            }
        }

        @Override
        public void onRoomMessageReceived(String uid, String message) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onRoomMessageReceived(uid, message);
            }
        }

        @Override
        public void onRoomBinaryMessageReceived(String uid, byte[] message) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onRoomBinaryMessageReceived(uid, message);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Defaults to the general stream error at error level; the checks below narrow the
            // mapping by the raw code and the stored stream status.
            Pair<Integer, String> errorInfoPair = ErrorCode.ERROR_STREAM_GENERAL;
            String monitorLevel = "error";
            // The status is looked up for the init info's pod_user_id, not for the uid of the
            // failing stream. Null means no state-0 subscription has been recorded for that id, or
            // release cleared it.
            Integer status = mStreamStatusState.get(mRtcInitInfo.pod_user_id);
            AcLog.d(TAG, "onError status" + status + " error:" + errorCode);

            // -1011 before any status exists maps to ERROR_START_CONNECTION_ENDED at error level.
            // If a status exists whose flag 1 (first frame rendered) is not set, the same pair is
            // reported only as a warning. Once flag 1 is set, -1011 falls through to
            // ERROR_STREAM_GENERAL.
            if (status == null && errorCode == -1011) {
                errorInfoPair = ErrorCode.ERROR_START_CONNECTION_ENDED;
                monitorLevel = "error";
            } else {
                if (status != null && errorCode == -1011 && !StatusUtil.isStatusEnabled(status, 1)) {
                    errorInfoPair = ErrorCode.ERROR_START_CONNECTION_ENDED;
                    monitorLevel = "warning";
                } else if (status != null && errorCode == -1004 && StatusUtil.isStatusEnabled(status, 1)) {
                    errorInfoPair = ErrorCode.ERROR_GAME_STOPPED_DUPLICATE_START;
                    monitorLevel = "warning";
                }
            }

            // Checked last, so -1009 overrides any mapping above whatever the status.
            if (errorCode == -1009) {
                errorInfoPair = ErrorCode.ERROR_REMOTE_STOPPED_TOKEN_EXPIRED;
                monitorLevel = "error";
            }

            // The monitor receives both the mapped pair and the raw code and message; the listener
            // below gets only the mapped pair.
            SDKContext.getMonitorService().reportError("event_onRTCError", errorInfoPair.first, errorInfoPair.second, errorCode, msg, monitorLevel);

            if (mCoreEngineListener != null) {
                mCoreEngineListener.onError(errorInfoPair.first, errorInfoPair.second);
            }
        }

        @Override
        public void onRoomStateChanged(String channelId, String uid, int errorCode, int joinType, int elapsed) {
            // Only a zero error code marks the room as joined (flag 4); a failure is just logged
            // and nothing is forwarded.
            if (errorCode == 0) {
                addStatus(4);
            }
            AcLog.i(TAG, "onRoomStateChanged channel:" + channelId + " uid:" + uid + " elapsed:" + elapsed + " errorcode:" + errorCode);
        }

        @Override
        public void onLeaveRoom() {
            removeStatus(4);
            AcLog.d(TAG, "onLeaveRoom");
        }

        @Override
        public void onRemoteJoin(SimpleUserInfo simpleUserInfo, int elapsed) {
            // mRemoteUserIds is a plain list, so a repeated join adds a second entry. Flag 2 is
            // set only on the transition from empty to exactly one entry.
            mRemoteUserIds.add(simpleUserInfo.getUid());
            if (mRemoteUserIds.size() == 1) {
                addStatus(2);
            }
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onRemoteJoin(simpleUserInfo, elapsed);
            }
        }

        @Override
        public void onRemoteLeave(String uid, int reason) {
            // remove(Object) drops one matching entry, and flag 2 clears only once the list is
            // empty again. The stream info is dropped, but the user's stream status flags stay
            // until release.
            mRemoteUserIds.remove(uid);
            if (mRemoteUserIds.size() == 0) {
                removeStatus(2);
            }
            mStreamInfoState.remove(uid);
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onRemoteLeave(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(String uid, int width, int height) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onFirstRemoteVideoFrameDecoded(uid, width, height);
            }
        }

        @Override
        public void onFirstRemoteVideoFrameRendered(String uid, int width, int height) {
            // Flag 1 is added only to a status that already exists, which onStreamSubscribed
            // creates on a state-0 subscription. A first frame arriving earlier is forwarded but
            // leaves no flag. Example: status 6 (audio and video subscribed) becomes 7 and, the
            // first time, triggers onStreamStarted.
            Integer status = mStreamStatusState.get(uid);
            if (!TextUtils.isEmpty(uid) && status != null) {
                int newStatus = StatusUtil.addStatus(status, 1);
                mStreamStatusState.put(uid, newStatus);
                notifyStreamStatusChanged(uid, newStatus);
            }
            // This log reads the map after the update, so it shows the old and new status side by
            // side.
            AcLog.d(TAG, "onFirstRemoteVideoFrameRender uid: " + uid + " status: " + status + "->" + mStreamStatusState.get(uid));
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onFirstRemoteVideoFrameRendered(uid, width, height);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(String uid) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onFirstRemoteAudioFrame(uid);
            }
        }

        @Override
        public void onStreamAdd(StreamInfo streamInfo) {
            AcLog.d(TAG, "onStreamAdd: " + streamInfo.userId);
            // Marks only the description at currentVideoIndex as subscribed. With
            // currentVideoIndex 1 and three descriptions the flags become false, true, false. Any
            // earlier info stored for the same user is replaced.
            for (int i = 0; i < streamInfo.videoDescriptions.size(); i++) {
                streamInfo.videoDescriptions.get(i).subscribed = (currentVideoIndex == i);
            }
            mStreamInfoState.put(streamInfo.userId, streamInfo);
        }

        @Override
        public void onConnectionStateChanged(int connectionState, int reason) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onConnectionStateChanged(connectionState, reason);
            }
        }

        @Override
        public void onDataChannelStateChanged(String state) {
            AcLog.i(TAG, "data_channel state changed " + state);
        }

        @Override
        public void onStreamStats(StreamStats stats) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onStreamStatus(stats);
            }
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats stats) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onLocalStreamStatus(stats);
            }
        }

        @Override
        public void onLocalVideoStateChanged(LocalVideoStreamState state, LocalVideoStreamError error) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onLocalVideoStateChanged(state, error);
            }
        }

        @Override
        public void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onLocalAudioStateChanged(state, error);
            }
        }

        @Override
        public void onFirstLocalVideoFrameCaptured() {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onFirstLocalVideoFrameCaptured();
            }
        }

        @Override
        public void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo simpleStreamSubscribeInfo) {
            // The raw subscription flags are stored for every state, so isAudioMuted and
            // isVideoMuted change even when the state is non-zero.
            mVideoSubscribedState.put(uid, simpleStreamSubscribeInfo.isSubVideo());
            mAudioSubscribedState.put(uid, simpleStreamSubscribeInfo.isSubAudio());
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onStreamSubscribed(uid, simpleStreamSubscribeInfo);
            }
            Integer status = mStreamStatusState.get(uid);
            int oldStatus = status == null ? 0 : status;
            // Only state 0 updates currentVideoIndex and rebuilds flags 2 (audio) and 4 (video),
            // keeping flags 1 and 8 as they were. Example: status 1 with audio and video
            // subscribed becomes 7; status 7 with only video subscribed becomes 5. Both values
            // count as playing in notifyStreamStatusChanged.
            if (simpleStreamSubscribeInfo.getState() == 0) {
                currentVideoIndex = simpleStreamSubscribeInfo.getVideoIndex();
                status = status == null ? 0 : status;
                if (simpleStreamSubscribeInfo.isSubAudio()) {
                    status = StatusUtil.addStatus(status, 2);
                } else {
                    status = StatusUtil.deleteStatus(status, 2);
                }
                if (simpleStreamSubscribeInfo.isSubVideo()) {
                    status = StatusUtil.addStatus(status, 4);
                } else {
                    status = StatusUtil.deleteStatus(status, 4);
                }
                // The listener is notified before the new status is stored, so an isPlaying call
                // made from inside that callback still reads the previous flags.
                notifyStreamStatusChanged(uid, status);
                mStreamStatusState.put(uid, status);
            }
            AcLog.d(TAG,
                    "onStreamSubscribed userid:" + uid + " state:" + simpleStreamSubscribeInfo.getState() + " status:" + oldStatus + "->" + status + " isSubAudio:" + simpleStreamSubscribeInfo.isSubAudio() + " isSubVideo:" +
                            simpleStreamSubscribeInfo.isSubVideo() + " isScreen:" + simpleStreamSubscribeInfo.isScreen() + " videoIndex:" + simpleStreamSubscribeInfo.getVideoIndex());
        }

        @Override
        public void onStreamRemove(StreamInfo streamInfo) {
            // Only the stream description goes; status flags, subscription maps and the remote
            // user list are left unchanged.
            mStreamInfoState.remove(streamInfo.userId);
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onStreamRemove(streamInfo);
            }
            AcLog.d(TAG, "onStreamRemove: remove:" + streamInfo.userId + ", left:" + mStreamInfoState.keySet());
        }

        @Override
        public void onSubscribe(String uid, boolean result) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onSubscribe(uid, result);
            }
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onNetworkTypeChanged(type);
            }
        }

        @Override
        public void onAudioPlaybackDeviceChanged(int deviceId) {
            AcLog.v(TAG, "onAudioPlaybackDeviceChanged: device = " + deviceId);
            // The reported device is cached before forwarding, so getAudioPlaybackDevice already
            // returns it inside the listener's callback.
            mAudioPlaybackDevice = deviceId;
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onAudioPlaybackDeviceChanged(deviceId);
            }
        }

        @Override
        public void onLocalAudioPropertiesReport(List<AudioVolume> audioVolumes) {
            for (AudioVolume audioVolume : audioVolumes) {
                // Scales 0..255 to 0..100 with rounding: 128 gives 128*100/255 = 50.2, and adding
                // 0.5 then truncating yields 50, while 255 gives 100. With several entries, the
                // last one wins.
                mLocalAudioCaptureVolume = (int) (audioVolume.getVolume() * 100 / 255f + 0.5f);
            }
        }

        @Override
        public void onRemoteAudioPropertiesReport(List<AudioVolume> audioVolumes) {
            for (AudioVolume audioVolume : audioVolumes) {
                // Uses the same 0..100 scaling per user. The result overwrites any volume set
                // through setRemoteAudioPlaybackVolume and is forwarded for each entry.
                int volume = (int) (audioVolume.getVolume() * 100 / 255f + 0.5f);
                String userId = audioVolume.getUid();
                writeRemoteAudioPlaybackVolume(userId, volume);
                if (mCoreEngineListener != null) {
                    mCoreEngineListener.onRemoteAudioPlaybackVolumeChanged(userId, volume);
                }
            }
        }

        @Override
        public void onUnSubscribe(String uid, boolean result) {
            // Both subscription flags are cleared whatever result says, so isAudioMuted and
            // isVideoMuted return true for this user afterwards.
            mVideoSubscribedState.put(uid, false);
            mAudioSubscribedState.put(uid, false);
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onUnSubscribe(uid, result);
            }
        }

        @Override
        public void onVideoFramePlayStateChanged(String uid, int state) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onVideoFramePlayStateChanged(uid, state);
            }
        }

        @Override
        public void onSDKSubscribeStateChanged(String uid, int type, boolean sub) {
            // Compares type with the StreamType int values; an unknown type changes no map but is
            // still forwarded. setStreamSubState also routes through this method.
            if (type == StreamType.BOTH.value) {
                mVideoSubscribedState.put(uid, sub);
                mAudioSubscribedState.put(uid, sub);
            } else if (type == StreamType.VIDEO.value) {
                mVideoSubscribedState.put(uid, sub);
            } else if (type == StreamType.AUDIO.value) {
                mAudioSubscribedState.put(uid, sub);
            }
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onSDKSubscribeStateChanged(uid, type, sub);
            }
        }

        @Override
        public void onSEImessageReceived(String uid, byte[] data) {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onSEImessageReceived(uid, data);
            }
        }

        @Override
        public void onTokenWillExpire() {
            if (mCoreEngineListener != null) {
                mCoreEngineListener.onTokenWillExpire();
            }
        }
    };
    /**
     * A single AudioFrame that convertToAudioFrame reuses for every external push. Its format is
     * fixed by the first pushed frame until release clears the reference.
     */
    private final AtomicReference<AudioFrame> mAudioFrameRef = new AtomicReference<>();
    /**
     * Written by the start and stop paths and read on each pass of the pull thread, hence
     * volatile. It also makes registerAudioFrameObserver refuse push registration while pulling.
     */
    private volatile boolean isPullingAudioFrame = false;
    /**
     * Bridges wrapper audio callbacks to the registered AudioFrameObserver. Each callback wraps
     * the frame in a pooled VeAudioFrame and returns it to the pool as soon as the observer
     * returns. An observer therefore must not keep the VeAudioFrame after its callback.
     */
    private final IAudioFrameObserver mIAudioFrameObserver = new IAudioFrameObserver() {

        // One StreamKey is reused for every remote frame and its fields are overwritten on each
        // call, so observers must copy any value they need beyond the callback.
        private final StreamKey mStreamKey = new StreamKey();

        @Override
        public void onRecordAudioFrame(IAudioFrame iAudioFrame) {
            // The observer is read once into a local, so an unregister racing with this callback
            // cannot switch it between the null check and the call.
            final AudioFrameObserver audioFrameObserver = mAudioFrameObserverRef.get();
            if (audioFrameObserver != null) {
                VeAudioFrame toVeAudioFrame = convertFrame(iAudioFrame);
                audioFrameObserver.onRecordAudioFrame(toVeAudioFrame);
                sVeAudioFramePool.release(toVeAudioFrame);
            }
        }

        @Override
        public void onPlaybackAudioFrame(IAudioFrame iAudioFrame) {
            final AudioFrameObserver audioFrameObserver = mAudioFrameObserverRef.get();
            if (audioFrameObserver != null) {
                VeAudioFrame toVeAudioFrame = convertFrame(iAudioFrame);
                audioFrameObserver.onPlaybackAudioFrame(toVeAudioFrame);
                sVeAudioFramePool.release(toVeAudioFrame);
            }
        }

        @Override
        public void onRemoteUserAudioFrame(RemoteStreamKey remoteStreamKey, IAudioFrame iAudioFrame) {
            final AudioFrameObserver audioFrameObserver = mAudioFrameObserverRef.get();
            if (audioFrameObserver != null) {
                VeAudioFrame toVeAudioFrame = convertFrame(iAudioFrame);
                // Passes the current strategy along with the frame, so the observer can tell push
                // delivery from pull-driven delivery.
                audioFrameObserver.onRemoteUserAudioFrame(convertStreamKey(remoteStreamKey), toVeAudioFrame, mUsePullStrategy);
                sVeAudioFramePool.release(toVeAudioFrame);
            }
        }

        @Override
        public void onMixedAudioFrame(IAudioFrame iAudioFrame) {
            final AudioFrameObserver audioFrameObserver = mAudioFrameObserverRef.get();
            if (audioFrameObserver != null) {
                VeAudioFrame toVeAudioFrame = convertFrame(iAudioFrame);
                audioFrameObserver.onMixedAudioFrame(toVeAudioFrame);
                sVeAudioFramePool.release(toVeAudioFrame);
            }
        }


        // Only STREAM_INDEX_SCREEN sets isScreen; every other index counts as a non-screen stream.
        private StreamKey convertStreamKey(RemoteStreamKey key) {
            mStreamKey.roomId = key.getRoomId();
            mStreamKey.userId = key.getUserId();
            mStreamKey.isScreen = key.getStreamIndex() == StreamIndex.STREAM_INDEX_SCREEN;
            return mStreamKey;
        }

        private VeAudioFrame convertFrame(IAudioFrame iAudioFrame) {
            // The pool returns a previously released frame or null, and a fresh frame is built
            // when it has none. The six fields below are overwritten, so values from an earlier
            // frame do not carry over.
            VeAudioFrame veAudioFrame = sVeAudioFramePool.acquire();
            if (veAudioFrame == null) {
                veAudioFrame = new VeAudioFrame();
            }
            veAudioFrame.timestamp_us = iAudioFrame.timestamp_us();
            veAudioFrame.sampleRate = VeAudioFrame.VeAudioSampleRate.fromValue(iAudioFrame.sample_rate().value());
            veAudioFrame.channel = VeAudioFrame.VeAudioChannel.fromValue(iAudioFrame.channel().value());
            // The buffer from getDataBuffer is handed on as is, with no copy made here.
            veAudioFrame.dataBuffer = iAudioFrame.getDataBuffer();
            veAudioFrame.dataSize = iAudioFrame.data_size();
            veAudioFrame.frameType = VeAudioFrame.VeAudioFrameType.fromValue(iAudioFrame.frame_type().value());
            return veAudioFrame;
        }
    };
    /**
     * Stream description per user id. onStreamAdd adds it and onStreamRemove or onRemoteLeave
     * removes it. It backs getStreamInfo, isSubscribedStream and isStreamEmpty.
     */
    private final Map<String, StreamInfo> mStreamInfoState = new ConcurrentHashMap<>();
    /**
     * Per-user stream flags (1 rendered, 2 audio, 4 video, 8 paused). An entry exists only after a
     * state-0 onStreamSubscribed for that user.
     */
    private final Map<String, Integer> mStreamStatusState = new ConcurrentHashMap<>();
    /**
     * Absent or true means the next playing combination reports onStreamStarted; false means it
     * reports onStreamResumed.
     */
    private final Map<String, Boolean> mFirstSubScribeState = new ConcurrentHashMap<>();
    /**
     * Remote user ids in join order, used only to set and clear engine flag 2.
     */
    private final List<String> mRemoteUserIds = new ArrayList<>();
    /**
     * Video subscription per user, fed by the subscribe callbacks and setStreamSubState.
     * isVideoMuted treats a missing or false entry as muted.
     */
    private final Map<String, Boolean> mVideoSubscribedState = new ConcurrentHashMap<>();
    /**
     * Audio subscription per user, maintained the same way; isAudioMuted reads it.
     */
    private final Map<String, Boolean> mAudioSubscribedState = new ConcurrentHashMap<>();
    /**
     * Mute choices made through muteAudio, kept so that resume restores the caller's own audio
     * mute instead of unmuting.
     */
    private final Map<String, Boolean> mAudioMuteState = new ConcurrentHashMap<>();
    /**
     * Remote playback volume per user on a 0..100 scale, from remote reports or
     * setRemoteAudioPlaybackVolume.
     */
    private final Map<String, Integer> mRemoteAudioPlaybackVolumes = new ConcurrentHashMap<>();

    /**
     * Engine flag word. It is volatile so getters on other threads see updates, which go through
     * setStatus, addStatus and removeStatus.
     */
    private volatile int mStatus = 0;
    private final RtcInitInfo mRtcInitInfo;
    private final boolean mInitSuccess;
    /**
     * Video description index from the last state-0 subscription. onStreamAdd uses it to mark the
     * subscribed description, and it is 0 until then.
     */
    private int currentVideoIndex;
    /**
     * Stays -1 if init fails; otherwise the constructor sets 3. Successful setAudioPlaybackDevice
     * calls and device-change callbacks update it after that.
     */
    private int mAudioPlaybackDevice = -1;
    private final AtomicReference<AudioFrameObserver> mAudioFrameObserverRef = new AtomicReference<>();

    /**
     * Pull period in milliseconds. It matches the 480-sample, 48 kHz mono frame the pull thread
     * fills each time.
     */
    private static final int PULL_AUDIO_INTERVAL = 10;
    private static final int MAX_POOL_SIZE = 4;
    /**
     * Shared by all instances and holds up to four released VeAudioFrame objects. SynchronizedPool
     * lets audio callbacks on different threads acquire and release from it.
     */
    private final static FactoryPools.Pool<VeAudioFrame> sVeAudioFramePool = FactoryPools.build(new FactoryPools.SynchronizedPool<>(MAX_POOL_SIZE), () -> new VeAudioFrame());

    /**
     * Returns null rather than throwing when the wrapper's init fails, so callers must check the
     * result before use.
     */
    public static CoreByteRtcEngine create(CoreConfig config) {
        CoreByteRtcEngine coreByteRtcEngine = new CoreByteRtcEngine(config);
        return !coreByteRtcEngine.mInitSuccess ? null : coreByteRtcEngine;
    }

    @Override
    public String getVersion() {
        return mByteRtcEngine.getVersion();
    }

    @Override
    public void subscribeStream(String uid, StreamType type) {
        mByteRtcEngine.subscribeStream(uid, convertStreamType(type));
    }

    @Override
    public void unsubscribeStream(String uid, StreamType type) {
        mByteRtcEngine.unsubscribeStream(uid, convertStreamType(type));
    }

    /**
     * Maps the three StreamType values to the wrapper's media types; any other value throws
     * IllegalArgumentException.
     */
    private MediaStreamType convertStreamType(StreamType type) {
        switch (type) {
            case BOTH:
                return MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH;
            case AUDIO:
                return MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO;
            case VIDEO:
                return MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO;
        }
        throw new IllegalArgumentException("never reach");
    }

    /**
     * Only 7 (rendered, audio and video) and 5 (rendered and video, no audio) count as playing,
     * and only 9 (rendered and paused) counts as paused. Any other combination, or any call while
     * no listener is set, is only logged. Example: the first 7 for a user gives onStreamStarted
     * and stores false, so a later 5 or 7 gives onStreamResumed.
     */
    private void notifyStreamStatusChanged(String streamId, int newStatus) {
        String desc = null;
        if (mCoreEngineListener == null) {

        } else if ((newStatus == 7 || newStatus == 5)) {
            Boolean isFirstSubscribe = mFirstSubScribeState.get(streamId);
            if (isFirstSubscribe != null && !isFirstSubscribe) {
                mCoreEngineListener.onStreamResumed(streamId);
                desc = "onStreamResumed";
            } else {
                mCoreEngineListener.onStreamStarted(streamId);
                mFirstSubScribeState.put(streamId, false);
                desc = "onStreamStarted";
            }
        } else if (newStatus == 9) {
            mCoreEngineListener.onStreamPaused(streamId);
            desc = "onStreamPaused";
        }
        AcLog.d(TAG, "notifyStreamStatusChanged: userId = " + streamId + ", status = " + newStatus + ", callback = " + desc);
    }

    @Override
    public StreamInfo getStreamInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // Returns the live stored object, whose subscribed flags onStreamAdd set, or null for an
        // unknown user.
        return mStreamInfoState.get(uid);
    }

    @Override
    public int switchCamera(CameraId cameraId) {
        return mByteRtcEngine.switchCamera(cameraId);
    }

    @Override
    public void setupVideoView(String userId, View view) {
        AcLog.d(TAG, "setupVideoView uid " + userId);
        mByteRtcEngine.setRemoteVideoCanvas(userId, view);
    }

    @Override
    public void setupVideoView(String userId, View view, int renderMode) {
        AcLog.d(TAG, "setupVideoView: uid: " + userId + ", renderMode: " + renderMode);
        mByteRtcEngine.setRemoteVideoCanvas(userId, view, renderMode);
    }

    @Override
    public void updateVideoRenderMode(String roomId, String userId, int renderMode, int rotation) {
        AcLog.d(TAG, "updateVideoRenderMode: roomId="+roomId+", userId="+userId+", renderMode="+renderMode+", videoRotation="+rotation);
        mByteRtcEngine.updateRemoteVideoCanvas(roomId, userId, renderMode, rotation);
    }

    @Override
    public int start() {
        // Returns -4 unless the flag word is exactly 1, so joining happens only straight after
        // init or after leaveRoom reset it. For example, enabling local audio first makes the word
        // 17, and start returns -4 without joining.
        int ret = -4;
        if (mStatus == 1) {
            ret = mByteRtcEngine.joinRoom(mRtcInitInfo.token, mRtcInitInfo.room_id, mRtcInitInfo.client_user_id, mRtcInitInfo.autoSubscribeStream, mRtcInitInfo.streamType);
        }
        AcLog.d(TAG, "start: ret=" + ret);
        return ret;
    }

    @Override
    public void closeEngine() {
        // Leaves first, while flag 1 still permits it. release then clears all state and destroys
        // the wrapper.
        leaveRoom();
        release();
    }

    @Override
    public boolean isPlaying(String uid) {
        // Playing means flag 4 (video subscribed) is set in the user's stream status; an empty id
        // or unknown user gives false.
        Integer status = TextUtils.isEmpty(uid) ? null : mStreamStatusState.get(uid);
        if (status == null) {
            return false;
        } else {
            return StatusUtil.isStatusEnabled(status, 4);
        }
    }

    @Override
    public void setLocalVideoView(SurfaceView view, RenderMode renderMode) {
        mByteRtcEngine.setLocalVideoCanvas(view, renderMode);
    }

    @Override
    public void setLocalMirrorMode(MirrorMode mirrorMode) {
        mByteRtcEngine.setLocalVideoMirrorMode(mirrorMode);
    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions) {
        mByteRtcEngine.setVideoEncoderConfig(descriptions);
    }

    @Override
    public void pause(String userId) {
        if (checkUserIdError(userId)) {
            return;
        }
        // Flag 8 is added only to an existing status, while the mute calls below run regardless.
        // No paused callback fires from here.
        Integer status = mStreamStatusState.get(userId);
        if (status != null) {
            int newStatus = StatusUtil.addStatus(status, 8);
            mStreamStatusState.put(userId, newStatus);
            AcLog.d(TAG, "pause: " + userId + ": " + status + "-->" + newStatus);
        }
        if (mByteRtcEngine != null) {
            mByteRtcEngine.muteRemoteVideoStream(userId, true);
            mByteRtcEngine.muteRemoteAudioStream(userId, true);
        }
    }

    @Override
    public void pauseAll() {
        // Mutes at the wrapper only and leaves per-user flags and recorded mute choices untouched.
        if (mByteRtcEngine != null) {
            mByteRtcEngine.muteAllRemoteAudioStreams(true);
            mByteRtcEngine.muteAllRemoteVideoStreams(true);
        }
    }

    @Override
    public void resume(String userId) {
        if (checkUserIdError(userId)) {
            return;
        }
        // Video is always unmuted, while audio goes back to whatever muteAudio last chose for this
        // user, or false if it was never set.
        if (mByteRtcEngine != null) {
            mByteRtcEngine.muteRemoteVideoStream(userId, false);
            mByteRtcEngine.muteRemoteAudioStream(userId, isAudioMutedByUser(userId));
        }
        Integer status = mStreamStatusState.get(userId);
        if (status != null) {
            int newStatus = StatusUtil.deleteStatus(status, 8);
            mStreamStatusState.put(userId, newStatus);
            AcLog.d(TAG, "resume: " + userId + ": " + status + "-->" + newStatus);
        }
    }

    @Override
    public void resumeAll() {
        // Unmutes all remote audio at the wrapper without consulting mAudioMuteState, so per-user
        // mute choices are not reapplied.
        if (mByteRtcEngine != null) {
            mByteRtcEngine.muteAllRemoteAudioStreams(false);
            mByteRtcEngine.muteAllRemoteVideoStreams(false);
        }
    }

    private boolean checkUserIdError(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the whole flag word; leaveRoom uses it to keep only flag 1, and release to clear
     * every flag.
     */
    private void setStatus(int status) {
        int oldStatus = mStatus;
        mStatus = status;
        AcLog.v(TAG, "setStatus: " + oldStatus + "-->" + mStatus);
    }

    /**
     * Adds one engine flag through StatusUtil and logs the old and new word.
     */
    private void addStatus(int status) {
        int oldStatus = mStatus;
        mStatus = StatusUtil.addStatus(mStatus, status);
        AcLog.v(TAG, "addStatus: " + oldStatus + "-->" + mStatus);
    }

    /**
     * Removes one engine flag through StatusUtil and logs the old and new word.
     */
    private void removeStatus(int status) {
        int oldStatus = mStatus;
        mStatus = StatusUtil.deleteStatus(mStatus, status);
        AcLog.v(TAG, "removeStatus: " + oldStatus + "-->" + mStatus);
    }

    private boolean isAudioMutedByUser(String userId) {
        Boolean muted = mAudioMuteState.get(userId);
        return (muted != null && muted);
    }

    @Override
    public void muteAudio(String userId, boolean mute) {
        AcLog.d(TAG, "muteAudio: uid = [" + userId + "], mute = [" + mute + "]");
        if (mByteRtcEngine != null) {
            // The choice is recorded before muting so that a later resume restores it.
            mAudioMuteState.put(userId, mute);
            mByteRtcEngine.muteRemoteAudioStream(userId, mute);
        }
    }

    @Override
    public boolean isAudioMuted(String uid) {
        // Reads the subscription map, not mAudioMuteState. A user not subscribed for audio, or
        // never seen, counts as muted even if muteAudio was never called.
        Boolean muted = mAudioSubscribedState.get(uid);
        return muted == null || !muted;
    }

    @Override
    public void muteVideo(String userId, boolean mute) {
        AcLog.d(TAG, "muteVideo: uid = [" + userId + "], mute = [" + mute + "]");
        if (mByteRtcEngine != null) {
            mByteRtcEngine.muteRemoteVideoStream(userId, mute);
        }
    }

    @Override
    public boolean isVideoMuted(String uid) {
        // Like isAudioMuted, this is based on video subscription: missing or false means muted.
        Boolean muted = mVideoSubscribedState.get(uid);
        return muted == null || !muted;
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        // Flag 16 is updated before the wrapper call and kept whatever the wrapper returns.
        if (enable) {
            addStatus(16);
        } else {
            removeStatus(16);
        }
        return mByteRtcEngine.enableLocalAudio(enable);
    }

    @Override
    public boolean isEnableLocalAudio() {
        return StatusUtil.isStatusEnabled(mStatus, 16);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        // Flag 8 is updated before the wrapper call and kept whatever the wrapper returns.
        if (enable) {
            addStatus(8);
        } else {
            removeStatus(8);
        }
        return mByteRtcEngine.enableLocalVideo(enable);
    }

    @Override
    public boolean isEnableLocalVideo() {
        return StatusUtil.isStatusEnabled(mStatus, 8);
    }

    @Override
    public int setLocalAudioPlaybackVolume(int volume) {
        // The wrapper's result is ignored; the cache is updated and 0 is returned in every case.
        mByteRtcEngine.setLocalPlaybackVolume(volume);
        mLocalAudioPlaybackVolume = volume;
        return 0;
    }

    @Override
    public int getLocalAudioPlaybackVolume() {
        return mLocalAudioPlaybackVolume;
    }


    private void writeRemoteAudioPlaybackVolume (String uid, int volume) {
        if (!TextUtils.isEmpty(uid)) {
            mRemoteAudioPlaybackVolumes.put(uid, volume);
        }
    }

    private int readRemoteAudioPlaybackVolume(String uid) {
        // An empty id, or a user with no report and no setter call yet, reads as 0.
        Integer volume = !TextUtils.isEmpty(uid) ? mRemoteAudioPlaybackVolumes.get(uid) : null;
        return volume == null ? 0 : volume;
    }

    @Override
    public void setRemoteAudioPlaybackVolume(String uid, int volume) {
        // Stored without checking the wrapper result, and the next remote properties report for
        // this user replaces it.
        mByteRtcEngine.setRemotePlaybackVolume(uid, volume);
        writeRemoteAudioPlaybackVolume(uid, volume);
    }

    @Override
    public int getRemoteAudioPlaybackVolume(String uid) {
        return readRemoteAudioPlaybackVolume(uid);
    }

    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        // Cached only when the wrapper reports 0, so a failed set leaves the previous value.
        int ret = mByteRtcEngine.setLocalAudioCaptureVolume(volume);
        if (ret == 0) {
            mLocalAudioCaptureVolume = volume;
        }
        return ret;
    }

    @Override
    public int getLocalAudioCaptureVolume() {
        return mLocalAudioCaptureVolume;
    }

    @Override
    public void setAudioPlaybackDevice(int deviceId) {
        int ret = mByteRtcEngine.setAudioPlaybackDevice(deviceId);
        if (ret == 0) {
            // Cached only on success; device-change callbacks can also update it.
            mAudioPlaybackDevice = deviceId;
        }
    }

    @Override
    public int getAudioPlaybackDevice() {
        return mAudioPlaybackDevice;
    }

    @Override
    public void setCoreEngineListener(ICoreEngineListener coreEngineListener) {
        // Replaces any earlier listener; passing null stops all forwarding.
        mCoreEngineListener = coreEngineListener;
    }

    @Override
    public ICoreEngineListener getCoreEngineListener() {
        return mCoreEngineListener;
    }

    @Override
    public int sendMessage(String uid, String message, int messageType) {
        // Returns 0 only when both strings are non-empty, the engine counts as prepared and the
        // wrapper reports a positive sent size; otherwise it returns -1.
        int ret = -1;
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(uid)) {
            if (this.mByteRtcEngine != null && this.isPrepared()) {
                long sendSize = this.mByteRtcEngine.sendMessage(uid, message, messageType);
                if (sendSize > 0) {
                    ret = 0;
                }
            } else {
                AcLog.w(TAG, "sendMessage abort:" + message);
            }
        }

        return ret;
    }

    @Override
    public int sendBinaryMessage(String uid, byte[] message, int messageType) {
        int ret = -1;
        // Follows the same rules as sendMessage but needs a non-empty byte array; a refusal is not
        // logged here.
        if (message != null && message.length != 0 && !TextUtils.isEmpty(uid)) {
            if (this.mByteRtcEngine != null && this.isPrepared()) {
                long sendSize = this.mByteRtcEngine.sendBinaryMessage(uid, message, messageType);
                if (sendSize > 0L) {
                    ret = 0;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean isInit() {
        // Flag 1 is set once the wrapper has initialised, and only release removes it.
        return StatusUtil.isStatusEnabled(mStatus, 1);
    }

    @Override
    public boolean isPrepared() {
        // Passes 7, which combines engine flags 1 (init), 2 (remote user or event) and 4 (room
        // joined).
        return StatusUtil.isStatusEnabled(mStatus, 7);
    }

    @Override
    public boolean isSubscribedStream(String streamId) {
        // True means a stream description is held for the id, not that the subscription flags are
        // set.
        return !TextUtils.isEmpty(streamId) && mStreamInfoState.containsKey(streamId);
    }

    @Override
    public boolean isStreamEmpty() {
        return mStreamInfoState.isEmpty();
    }

    private void leaveRoom() {
        // Only an initialised engine leaves. setStatus(1) drops flags 2, 4, 8 and 16 at once, so
        // start can join again afterwards.
        boolean init = StatusUtil.isStatusEnabled(mStatus, 1);
        int ret = -1;
        if (init) {
            setStatus(1);
            if (mByteRtcEngine != null) {
                ret = mByteRtcEngine.leaveRoom();
            }
        }
        AcLog.i(TAG, "leaveRoom: inited: " + init + ", ret: " + ret);
    }

    public void release() {
        // The listener is cleared first so no callback reaches the caller while state is being
        // torn down.
        mCoreEngineListener = null;
        // Clearing mFirstSubScribeState means a stream seen again after release reports
        // onStreamStarted, not onStreamResumed.
        mStreamInfoState.clear();
        mStreamStatusState.clear();
        mFirstSubScribeState.clear();
        mRemoteUserIds.clear();
        mVideoSubscribedState.clear();
        mAudioSubscribedState.clear();
        mAudioMuteState.clear();
        mRemoteAudioPlaybackVolumes.clear();
        // Stops the pull thread before unregistering; the thread notices on its next loop check.
        stopAudioDataLoop();
        if (mAudioFrameObserverRef.get() != null) {
            // Unregisters with the current strategy so that the null branch of
            // registerAudioFrameObserver undoes the matching mode.
            registerAudioFrameObserver(mUsePullStrategy, null);
        }
        // Dropping the cached push frame lets the next external audio push set a new format.
        mAudioFrameRef.set(null);
        int ret = -1;
        // Destroys the wrapper only if some flag is set, so a second release call finds 0 and
        // skips destroy.
        if (mStatus != 0) {
            if (mByteRtcEngine != null) {
                ret = mByteRtcEngine.destroy();
            }
        }
        setStatus(0);
        AcLog.i(TAG, "release: ret=" + ret);
    }

    private CoreByteRtcEngine(CoreConfig config) {
        // The wrapper must exist before init. The listener and flag 1 are set only on success, so
        // a failed instance keeps mStatus at 0 and create discards it.
        mByteRtcEngine = new ByteRtcEngineWrapper(config.getRtcInitInfo());
        mRtcInitInfo = config.getRtcInitInfo();
        mInitSuccess = mByteRtcEngine.init(config.getEngineProvider());
        if (mInitSuccess) {
            if (StatusUtil.isStatusEnabled(mStatus, 1)) {
                throw new IllegalStateException("CoreEngine has not been released");
            }
            mAudioPlaybackDevice = 3;
            // Registered before flag 1 is added, so callbacks from the wrapper are received from
            // the moment the engine counts as initialised.
            mByteRtcEngine.setEngineListener(mInternalEngineListener);
            addStatus(1);
        }
    }

    @Override
    public void registerAudioFrameObserver(boolean usePullStrategy, AudioFrameObserver audioFrameObserver) {
        // Push mode (usePullStrategy false) is refused while the pull thread runs. Pull mode is
        // refused while any observer is set, including one registered in push mode. A null
        // observer is always accepted and unregisters.
        if (!usePullStrategy && audioFrameObserver != null && isPullingAudioFrame) {
            throw new UnsupportedOperationException("already in pulling audio frame state.");
        } else if (usePullStrategy && audioFrameObserver != null && mAudioFrameObserverRef.get() != null) {
            throw new UnsupportedOperationException("already in pushing audio frame state.");
        } else {
            // In both modes the observer is stored, so wrapper audio callbacks reach it through
            // mIAudioFrameObserver as well.
            mAudioFrameObserverRef.set(audioFrameObserver);
            mUsePullStrategy = usePullStrategy;
            if (audioFrameObserver == null) {
                mByteRtcEngine.registerAudioFrameObserver(usePullStrategy, null);
                if (usePullStrategy) {
                    stopAudioDataLoop();
                }
            } else {
                mByteRtcEngine.registerAudioFrameObserver(usePullStrategy, mIAudioFrameObserver);
                if (usePullStrategy) {
                    startAudioPullLoop();
                }
            }

        }
    }

    @Override
    public int setVideoSourceType(int streamIndex, int videotype) {
        // 0 selects the main stream; any other value selects the screen stream.
        StreamIndex index = streamIndex == 0 ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        VideoSourceType type = VideoSourceType.fromId(videotype);
        return mByteRtcEngine.setVideoSourceType(index, type);
    }

    @Override
    public int pushExternalVideoFrame(int streamIndex, VeVideoFrame veVideoFrame) {
        StreamIndex index = streamIndex == 0 ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        // Conversion happens before the wrapper call, so an unsupported format throws
        // UnsupportedOperationException to the caller.
        VideoFrame videoFrame = convertToVideoFrame(veVideoFrame);
        return mByteRtcEngine == null ? -1 : mByteRtcEngine.pushExternalVideoFrame(index, videoFrame);
    }

    @Override
    public int setAudioSourceType(int streamIndex, int audiotype) {
        StreamIndex index = streamIndex == 0 ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        AudioSourceType type = AudioSourceType.fromId(audiotype);
        return mByteRtcEngine.setAudioSourceType(index, type);
    }

    @Override
    public int pushExternalAudioFrame(int streamIndex, VeAudioFrame veAudioFrame) {
        StreamIndex index = streamIndex == 0 ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        // Reads dataSize bytes from the frame's buffer, which advances that buffer's position.
        AudioFrame audioFrame = convertToAudioFrame(veAudioFrame);
        return mByteRtcEngine == null ? -1 : mByteRtcEngine.pushExternalAudioFrame(index, audioFrame);
    }

    @Override
    public int publishStream(StreamType streamType) {
        // Local flags change only when the wrapper reports 0, so a failed publish leaves
        // isEnableLocalAudio and isEnableLocalVideo as they were.
        int res = mByteRtcEngine.publishStream(streamType);
        if (res == 0) {
            switch (streamType) {
                case BOTH:
                    addStatus(16);
                    addStatus(8);
                    break;
                case AUDIO:
                    addStatus(16);
                    break;
                case VIDEO:
                    addStatus(8);
                    break;
            }
        }
        return res;

    }

    @Override
    public int unpublishStream(StreamType streamType) {
        // Unlike publishStream, flags are removed before the wrapper call and regardless of its
        // result.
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
        return mByteRtcEngine.unpublishStream(streamType);
    }

    @Override
    public void setStreamSubState(String userId, int type, boolean sub) {
        // Routed through the internal listener so that local changes update the same maps and
        // reach the listener just like wrapper-reported ones.
        mInternalEngineListener.onSDKSubscribeStateChanged(userId, type, sub);
    }

    @Override
    public void updateToke(String token) {
        mByteRtcEngine.updateToken(token);
    }

    @Override
    public void setAudioJitterBufferDelay(int scenario, String policy, int minDelay, int maxDelay) {
        if (mByteRtcEngine != null) {
            mByteRtcEngine.setAudioJitterBufferDelay(scenario,policy,minDelay,maxDelay);
        }
    }

    @Override
    public void setAvSyncParam(int scenario, String syncPolicy, String syncSpeed) {
        if (mByteRtcEngine != null) {
            mByteRtcEngine.setAvSyncParam(scenario,syncPolicy,syncSpeed);
        }
    }

    /**
     * Supports format 1 (I420, three planes in one buffer), format 2 (NV12: a Y plane then
     * interleaved UV) and format 11 (OES texture); any other format throws. CPU formats are sliced
     * into views over the caller's buffer without copying bytes, and the release callbacks do
     * nothing, so the caller keeps ownership of the buffer.
     */
    private VideoFrame convertToVideoFrame(VeVideoFrame veVideoFrame) {
        VideoFrame videoFrame;
        ByteBuffer bytes = veVideoFrame.buffer;
        if (veVideoFrame.format == 1) {
            //3 bytebuffers
            //[capacity] = [y] + [u] + [v]
            bytes.position(0);
            bytes.limit(bytes.capacity());
            // Example: stride 640 and height 480 give ySize 307200, uvSize 76800 and uvStride 320.
            // U then covers bytes 307200 to 384000, and V runs from 384000 to capacity.
            final int ySize =  veVideoFrame.stride * veVideoFrame.height;
            final int uvSize = ySize / 4;
            final int yStride = veVideoFrame.stride;
            final int uvStride = yStride / 2;
            // slice() shares the content between the current position and limit, so position and
            // limit are set around each plane before slicing.
            bytes.position(0);
            bytes.limit(ySize);
            ByteBuffer yBuf = bytes.slice();
            bytes.limit(ySize + uvSize);
            bytes.position(ySize);
            ByteBuffer uBuf = bytes.slice();
            bytes.limit(bytes.capacity());
            bytes.position(ySize + uvSize);
            ByteBuffer vBuf = bytes.slice();
            // Restores position and limit so the caller's buffer looks unchanged after slicing.
            bytes.position(0);
            bytes.limit(bytes.capacity());

            // Timestamps arrive in nanoseconds and are converted to microseconds; for example,
            // 33,000,000 becomes 33,000.
            videoFrame = new CpuBufferVideoFrameBuilder(VideoPixelFormat.I420).
                    setWidth(veVideoFrame.width).
                    setHeight(veVideoFrame.height).
                    setRotation(VideoRotation.fromId(veVideoFrame.rotation)).
                    setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(veVideoFrame.timestamp)).
                    setExternalDataInfo(veVideoFrame.extentData).
                    setPlaneData(0, yBuf).
                    setPlaneStride(0, yStride).
                    setPlaneData(1, uBuf).
                    setPlaneStride(1, uvStride).
                    setPlaneData(2, vBuf).
                    setPlaneStride(2, uvStride).
                    setReleaseCallback(() -> {
                    }).
                    build();
        } else if (veVideoFrame.format == 2) {
            // NV12 keeps the full stride for the interleaved UV plane. With stride 640 and height
            // 480, Y is the first 307200 bytes and UV is everything after.
            final int ySize =  veVideoFrame.stride * veVideoFrame.height;
            final int yStride = veVideoFrame.stride;
            final int uvStride = veVideoFrame.stride;
            bytes.position(0);
            bytes.limit(ySize);
            ByteBuffer yBuf = bytes.slice();
            bytes.position(ySize);
            bytes.limit(bytes.capacity());
            ByteBuffer uvBuf = bytes.slice();
            bytes.position(0);
            bytes.limit(bytes.capacity());

            videoFrame = new CpuBufferVideoFrameBuilder(VideoPixelFormat.NV12).
                    setWidth(veVideoFrame.width).
                    setHeight(veVideoFrame.height).
                    setRotation(VideoRotation.fromId(veVideoFrame.rotation)).
                    setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(veVideoFrame.timestamp)).
                    setExternalDataInfo(veVideoFrame.extentData).
                    setPlaneData(0, yBuf).
                    setPlaneStride(0, yStride).
                    setPlaneData(1, uvBuf).
                    setPlaneStride(1, uvStride).
                    setReleaseCallback(() -> {
                    }).
                    build();
        } else if (veVideoFrame.format == 11) {
            // Texture frames carry no CPU buffer; the EGL14 context, texture id and transform
            // matrix describe the image instead.
            videoFrame = new GLTextureVideoFrameBuilder(VideoPixelFormat.TEXTURE_OES).
                    setEGLContext(veVideoFrame.eglContext14).
                    setTextureID(veVideoFrame.textureId).
                    setTextureMatrix(veVideoFrame.transform).
                    setExternalDataInfo(veVideoFrame.extentData).
                    setWidth(veVideoFrame.width).
                    setHeight(veVideoFrame.height).
                    setRotation(VideoRotation.fromId(veVideoFrame.rotation)).
                    setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(veVideoFrame.timestamp)).
                    build();
        } else {
            // The format value is included in the message so the caller can see which frame was
            // rejected.
            throw new UnsupportedOperationException("frame format of "+veVideoFrame.format+" is not supported");
        }
        return videoFrame;
    }

    private AudioFrame convertToAudioFrame(VeAudioFrame veAudioFrame) {
        // Format fields are set only when the cached frame is created, so later pushes with
        // another rate or channel reuse the first format until release clears the cache.
        AudioFrame audioFrame = mAudioFrameRef.get();
        if (audioFrame == null) {
            audioFrame = new AudioFrame();
            mAudioFrameRef.set(audioFrame);
            audioFrame.channel = AudioChannel.fromId(veAudioFrame.channel.value);
            audioFrame.sampleRate = AudioSampleRate.fromId(veAudioFrame.sampleRate.value);
            // samples is the count for 10 ms, for example 48000 / 100 = 480.
            audioFrame.samples = audioFrame.sampleRate.value() / 100;
        }
        // Allocates a new array on each push. get(byte[]) copies dataSize bytes from the current
        // position and throws BufferUnderflowException if fewer remain.
        byte[] audio = new byte[veAudioFrame.dataSize];
        veAudioFrame.dataBuffer.get(audio);
        audioFrame.buffer = audio;
        return audioFrame;
    }

    private void startAudioPullLoop() {
        // The flag prevents a second thread. It is set before the thread starts, so a quick second
        // call returns at once.
        if (isPullingAudioFrame) return;
        isPullingAudioFrame = true;
        new Thread("AudioPullThread") {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                long start = 0;
                // Reused for every pull: 480 mono samples at 48 kHz is 10 ms, and 960 bytes is 2
                // bytes per sample.
                AudioFrame audioFrame = new AudioFrame(new byte[960], 480,
                        AudioSampleRate.AUDIO_SAMPLE_RATE_48000, AudioChannel.AUDIO_CHANNEL_MONO);
                // Spins without sleeping; each pass reads the clock and pulls only once
                // PULL_AUDIO_INTERVAL has passed since start. The loop ends as soon as
                // stopAudioDataLoop clears the flag.
                while (mByteRtcEngine != null && isPullingAudioFrame) {
                    long cur = System.currentTimeMillis();
                    if (cur - start < PULL_AUDIO_INTERVAL) continue;
                    // Rechecked right before pulling, so a stop that lands after the timing check
                    // skips this pull.
                    if (mByteRtcEngine != null && isPullingAudioFrame) {
                        mByteRtcEngine.pullExternalAudioFrame(audioFrame);
                    }
                    // The first pull anchors start at the current time, and after that start
                    // advances by exactly 10 ms. This keeps a fixed cadence, and a thread that
                    // falls behind pulls back to back until it catches up. Example: anchor 1000
                    // and a pull at 1010 set start to 1010. A stall until 1045 then gives three
                    // pulls (start 1020, 1030, 1040), followed by a wait until 1050.
                    if (start > 0) {
                        start += PULL_AUDIO_INTERVAL;
                    } else {
                        start = cur;
                    }
                }
            }
        }.start();
    }

    private void stopAudioDataLoop() {
        // Only clears the flag. The thread ends after its current pass and is not joined, so a
        // pull may still be in progress when this returns.
        isPullingAudioFrame = false;
    }
}
