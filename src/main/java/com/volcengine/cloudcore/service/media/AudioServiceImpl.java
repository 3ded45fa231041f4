/*
 * Bridges a cloud session's audio to the core engine and to listeners. Local capture, playback,
 * volume, device, jitter-buffer and sync settings are forwarded to the engine, and messages from
 * the remote pod become listener callbacks. init subscribes to data-bus events and to two
 * data-channel message types. The public handle* methods take JSON messages passed in from outside
 * and mirror those protobuf paths. The control and injection listeners are held here, while the
 * multi-stream, audio-zone and focus-app listeners are fetched from ViewServiceImpl on each use.
 * Calls and callbacks are reported as named events to the monitor service, and release clears
 * listeners and per-session state.
 */
package com.volcengine.cloudcore.service.media;

import android.text.TextUtils;
import android.util.Log;

import cg.protocol.CgProtocolMsgBusiness;
import cg.protocol.CgProtocolMsgCommon;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.bean.message.DataPacket;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.AudioPlaybackDeviceChangedEvent;
import com.volcengine.cloudcore.common.databus.event.AudioPlaybackVolumeChangedEvent;
import com.volcengine.cloudcore.common.databus.event.LocalAudioStreamEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishStreamEvent;
import com.volcengine.cloudcore.common.databus.event.UserUnPublishStreamEvent;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.AudioFrameObserver;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamKey;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.common.SDKContext;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When no core engine is available, engine-backed setters return -1 and getters fall back to
 * defaults instead of throwing. Many calls report to the monitor service whether or not the engine
 * was reached; others report only when an engine is present.
 */
public class AudioServiceImpl extends AbsService implements AudioService {
    private static final String TAG = "AudioService";

    private static final int ADAPT_TIME_MS = 8000;
    private static final int STEP_COUNT = 10;
    /**
     * These bounds drive setJitterBufferDelay: 30 is the floor for the requested delay, and 800 is
     * the smallest target delay passed to the engine.
     */
    private static final int CHORUS_TARGET_DELAY_MIN = 30;
    private static final int CHORUS_TARGET_DELAY_MAX = 800;
    private static final int CHATROOM_TARGET_DELAY_MIN = 500;
    private static final int CHATROOM_TARGET_DELAY_MAX = 700;

    /**
     * These are the subcmd values handleSwitchMic recognises; any other value is ignored.
     */
    private static final int COMMAND_START = 1;
    private static final int COMMAND_STOP = 2;

    /**
     * Passed as the stream type in injection requests, and used by handleAudioInjection to select
     * which replies it handles.
     */
    private static final int DC_TYPE_AUDIO = 1;
    private AudioControlListener mAudioControlListener;
    private AudioInjectionListener mAudioInjectionListener;

    /**
     * Gates startSendAudioStream. It starts true and is not reset by release or init, so a
     * disabled state carries into later sessions.
     */
    private boolean mEnableSendAudioStream = true;
    /**
     * The -1 sentinel means the first main-stream volume event always reaches the listener unless
     * that volume is itself -1. release restores the sentinel.
     */
    private int mLastRemoteAudioPlaybackVolume = -1;
    /**
     * Holds the uids whose audio stream was unpublished. They are added on userUnPublishStream and
     * removed on userPublishStream, on a successful audio-zone set, and by release. The set is
     * synchronized because the bus callbacks and the frame observer both touch it.
     */
    private final Set<String> mMutedAudioStreamUids = Collections.synchronizedSet(new HashSet<>());
    /**
     * Holds the clamped delay last given to setJitterBufferDelay, not the derived target. It is 0
     * after init or release until a delay is set with an engine present.
     */
    private int mJitterBufferDelay;

    /**
     * Registered by setMultiAudioPlaybackStatus and enableExternalAudioPlayback. Only the
     * remote-user callback does any work; the record, playback and mixed callbacks are empty.
     */
    private final AudioFrameObserver mAudioFrameObserver = new AudioFrameObserver() {
        @Override
        public void onRecordAudioFrame(VeAudioFrame veAudioFrame) {
        }

        @Override
        public void onPlaybackAudioFrame(VeAudioFrame veAudioFrame) {
        }

        @Override
        public void onRemoteUserAudioFrame(StreamKey streamKey, VeAudioFrame audioFrame, boolean consumed) {
            // A frame whose uid has no known stream id is dropped with an error log, before the
            // mute check runs.
            String streamId = findStreamId(streamKey.userId);
            if (streamId == null) {
                AcLog.e(TAG, "onRemoteUserAudioFrame: MediaInfo of " + streamKey.userId + " not found.");
                return;
            }
            // Both conditions must hold for a frame to be dropped. A frame from a muted uid with
            // consumed false is still forwarded.
            if (consumed && mMutedAudioStreamUids.contains(streamKey.userId)) {
                AcLog.w(TAG, "onRemoteUserAudioFrame: AudioStream of " + streamKey.userId + " already muted.");
                return;
            }
            // ViewServiceImpl is looked up on every frame, so a listener set or cleared there
            // takes effect on the next frame. If the service or its listener is missing, the frame
            // is discarded without a log.
            ViewServiceImpl viewService = getService(ViewServiceImpl.class);
            MultiMediaStreamService.MultiStreamListener multiStreamListener =
                    viewService == null ? null : viewService.getMultiStreamListener();
            if (multiStreamListener != null) {
                multiStreamListener.onReceivedRemoteAudioFrame(streamId, audioFrame);
            }
        }

        @Override
        public void onMixedAudioFrame(VeAudioFrame veAudioFrame) {
        }
    };

    @Override
    public void init(CloudContext cloudContext) {
        // The parent is initialised before requireSubscriber and getDataChannel are called below.
        super.init(cloudContext);
        DataBus.SubscriberHelper subscriber = requireSubscriber();
        // The device change is reported to the monitor service even when no control listener is
        // set.
        subscriber.subscribe("localAudioPlaybackDeviceChanged", (AudioPlaybackDeviceChangedEvent event) -> {
            // The field is copied into a local so that a concurrent setAudioControlListener(null)
            // or release between the null check and the call cannot cause a NullPointerException.
            // The same copy-then-check pattern appears throughout this class.
            AudioControlListener listener = mAudioControlListener;
            if (listener != null) {
                listener.onAudioPlaybackDeviceChanged(event.device);
            }
            SDKContext.getMonitorService().reportCategory("event_onAudioPlaybackDeviceChanged",
                    Collections.singletonMap("device", event.device));
        });
        subscriber.subscribe("remoteAudioPlaybackVolumeChanged", (AudioPlaybackVolumeChangedEvent event) -> {
            if (!isMainStream(event.uid)) { // 子流过滤掉音量回调
                return;
            }
            // Only an actual change is passed on. For example, volumes 40, 40, 55 produce listener
            // and monitor calls for 40 and 55 only.
            if (mLastRemoteAudioPlaybackVolume != event.volume) {
                mLastRemoteAudioPlaybackVolume = event.volume;
                AudioControlListener listener = mAudioControlListener;
                if (listener != null) {
                    listener.onRemoteAudioPlaybackVolumeChanged(event.volume);
                }
                SDKContext.getMonitorService().reportCategory("event_onRemoteAudioPlaybackVolumeUpdated",
                        Collections.singletonMap("volume", event.volume));
            }
        });
        subscriber.subscribe("userUnPublishStream", (UserUnPublishStreamEvent event) -> {
            AcLog.v(TAG, "userUnPublishStream: " + event);
            // Only audio events touch the mute set; unpublish events for other stream types are
            // ignored.
            if (event.type == StreamType.AUDIO) {
                mMutedAudioStreamUids.add(event.uid);
            }
        });
        subscriber.subscribe("userPublishStream", (UserPublishStreamEvent event) -> {
            AcLog.v(TAG, "userPublishStream: " + event);
            // Republishing clears the mute mark, so frames from this uid flow through the observer
            // again.
            if (event.type == StreamType.AUDIO) {
                mMutedAudioStreamUids.remove(event.uid);
            }
        });
        subscriber.subscribe("localAudioStream", (LocalAudioStreamEvent event) -> {
            AcLog.v(TAG, "LocalAudioStreamEvent: " + event);
            AudioControlListener listener = mAudioControlListener;
            if (listener != null) {
                // State and error are forwarded unchanged and are not reported to the monitor
                // service.
                listener.onLocalAudioStateChanged(event.mLocalAudioStreamState, event.mLocalAudioStreamError);
            }
        });

        DataChannel dataChannel = getDataChannel();
        // Only microphone device-control messages are handled. Enable true maps to the same start
        // notification as handleSwitchMic subcmd 1, and false maps to the stop notification of
        // subcmd 2.
        dataChannel.subscribe(DCCons.ID_MsgDeviceControl, (CgProtocolMsgCommon.DeviceControl deviceControl, String uid) -> {
            if (deviceControl.getType() == CgProtocolMsgCommon.DeviceType.DeviceMicrophone) {
                if (deviceControl.getEnable()) {
                    notifyRemoteAudioStartRequest();
                } else {
                    notifyRemoteAudioStopRequest();
                }
            }
        });

        dataChannel.subscribe(DCCons.ID_MsgBusinessPodStatus, (CgProtocolMsgBusiness.BusinessPodStatus podStatus, String uid) -> {
            // Both blocks require the message to come from the main stream, and absent or empty
            // lists are skipped.
            if (isMainStream(uid) && podStatus.getAudioList() != null && !podStatus.getAudioList().isEmpty()) {
                for (CgProtocolMsgBusiness.BusinessPodStatus.Audio audio : podStatus.getAudioList()) {
                    // In the protobuf path, non-negative results go to the result callback.
                    // Negative results are dispatched as focus changes.
                    if (audio.getResult() >= 0) {
                        notifyAudioFocusAppResult(audio.getAudioZone(), audio.getResult(), audio.getUid(), audio.getAudioFocusedApp());
                    } else {
                        notifyAudioFocusAppChanged(audio.getAudioZone(), audio.getUid(), audio.getAudioFocusedApp(), audio.getEventType());
                    }
                }
            }
            if (isMainStream(uid) && podStatus.getAudioZoneList() != null && !podStatus.getAudioZoneList().isEmpty()) {
                // handleAudioZonePb also returns early when no audio-zone listener is registered,
                // so the zone list can be dropped here.
                handleAudioZonePb(uid, podStatus.getAudioZoneList());
            }
        });
        // Resetting here makes getJitterBufferDelay report 0 for a new session until a delay is
        // set.
        mJitterBufferDelay = 0;
    }

    @Override
    public void release() {
        // Listener fields and per-session state are cleared, but mEnableSendAudioStream keeps its
        // value.
        super.release();
        mAudioInjectionListener = null;
        mAudioControlListener = null;
        mLastRemoteAudioPlaybackVolume = -1;
        mMutedAudioStreamUids.clear();
        mJitterBufferDelay = 0;
    }

    @Override
    public boolean isEnableSendAudioStream() {
        return mEnableSendAudioStream;
    }

    @Override
    public void setEnableSendAudioStream(boolean enable) {
        this.mEnableSendAudioStream = enable;
        // Disabling also stops an active send at once. Enabling does not start one;
        // startSendAudioStream must still be called.
        if (!enable && isSendingAudioStream()) {
            stopSendAudioStream();
        }
        SDKContext.getMonitorService().reportCategory("event_setEnableSendAudioStream",
                Collections.singletonMap("enable", enable));
    }

    @Override
    public int startSendAudioStream() {
        int ret = -1;
        ICoreEngine engine = getICoreEngine();
        // Returns -1 without touching the engine when sending is disabled or no engine exists;
        // otherwise it returns the engine's code. The call is reported in either case.
        if (engine != null && mEnableSendAudioStream) {
            ret = engine.enableLocalAudio(true);
        }
        SDKContext.getMonitorService().reportCategory("event_startAudioStream",
                Collections.singletonMap("return_value", ret));
        return ret;
    }

    @Override
    public int stopSendAudioStream() {
        int ret = -1;
        ICoreEngine engine = getICoreEngine();
        // Stopping is not gated by mEnableSendAudioStream, so capture can always be turned off
        // while an engine exists.
        if (engine != null) {
            ret = engine.enableLocalAudio(false);
        }
        SDKContext.getMonitorService().reportCategory("event_stopAudioStream",
                Collections.singletonMap("return_value", ret));
        return ret;
    }

    @Override
    public boolean isSendingAudioStream() {
        ICoreEngine engine = getICoreEngine();
        // Returns false when there is no engine.
        return engine != null && engine.isEnableLocalAudio();
    }

    @Override
    public int setLocalAudioPlaybackVolume(int volume) {
        int ret = -1;
        ICoreEngine engine = getICoreEngine();
        // Volumes outside 0 to 100, such as 150 or -1, return -1 without reaching the engine but
        // are still reported with that return value.
        if (engine != null && volume >= 0 && volume <= 100) {
            ret = engine.setLocalAudioPlaybackVolume(volume);
        }
        SDKContext.getMonitorService().reportCategory("event_setLocalAudioPlaybackVolume",
                MapUtil.createMap(
                        Pair.create("volume", volume),
                        Pair.create("return_value", ret)
                ));
        return ret;
    }

    @Override
    public int getLocalAudioPlaybackVolume() {
        // Returns 0 when there is no engine, which cannot be told apart from a real volume of 0.
        int volume = 0;
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            volume = engine.getLocalAudioPlaybackVolume();
        }
        SDKContext.getMonitorService().reportCategory("event_getLocalAudioPlaybackVolume",
                Collections.singletonMap("return_value", volume));
        return volume;
    }

    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        int ret = -1;
        ICoreEngine engine = getICoreEngine();
        // Unlike setLocalAudioPlaybackVolume, no range check is applied; the value is forwarded as
        // given.
        if (engine != null) {
            ret = engine.setLocalAudioCaptureVolume(volume);
        }
        SDKContext.getMonitorService().reportCategory("event_setLocalAudioCaptureVolume",
                MapUtil.createMap(
                        Pair.create("volume", volume),
                        Pair.create("return_value", ret)
                )
        );
        return ret;
    }

    @Override
    public int getLocalAudioCaptureVolume() {
        int volume = 0;
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            volume = engine.getLocalAudioCaptureVolume();
        }
        SDKContext.getMonitorService().reportCategory("event_getLocalAudioCaptureVolume",
                Collections.singletonMap("return_value", volume));
        return volume;
    }

    @Override
    public void setRemoteAudioPlaybackVolume(int volume) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            // Applies to the pod uid from getPodUid. Nothing is reported when no engine exists.
            engine.setRemoteAudioPlaybackVolume(getPodUid(), volume);

            SDKContext.getMonitorService().reportCategory("event_setRemoteAudioPlaybackVolume",
                    Collections.singletonMap("volume", volume));
        }
    }

    @Override
    public int getRemoteAudioPlaybackVolume() {
        int volume = 0;
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            // Reads the same pod uid's volume, and returns 0 without an engine.
            volume = engine.getRemoteAudioPlaybackVolume(getPodUid());
        }
        SDKContext.getMonitorService().reportCategory("event_getRemoteAudioPlaybackVolume",
                Collections.singletonMap("volume", volume));
        return volume;
    }

    @Override
    public void setAudioPlaybackDevice(int device) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            // The device value is passed through unchecked and reported only when an engine
            // exists.
            engine.setAudioPlaybackDevice(device);

            SDKContext.getMonitorService().reportCategory("event_setAudioPlaybackDevice",
                    Collections.singletonMap("device", device));
        }
    }

    @Override
    public int getAudioPlaybackDevice() {
        // Returns -1 when there is no engine.
        int device = -1;
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            device = engine.getAudioPlaybackDevice();
        }
        SDKContext.getMonitorService().reportCategory("event_getAudioPlaybackDevice",
                Collections.singletonMap("return_value", device));
        return device;
    }

    @Override
    public int setAudioInjectionState(boolean enable) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }

        // Sends 0 as the second argument where getAudioInjectionState sends 1. A return of 0 means
        // only that the message was sent; onAudioInjectionStateChanged is called solely from
        // handleAudioInjection.
        dataChannel.sendMsgBusinessStreamInjection(getPodUid(), 0, DC_TYPE_AUDIO, enable);
        SDKContext.getMonitorService().reportCategory("event_setAudioInjectionState",
                Collections.singletonMap("state", enable));
        return 0;
    }

    @Override
    public int getAudioInjectionState() {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }

        // A query with enable fixed to false. Its answer can reach onGetAudioInjectionState only
        // through handleAudioInjection with action 1.
        dataChannel.sendMsgBusinessStreamInjection(getPodUid(), 1, DC_TYPE_AUDIO, false);
        SDKContext.getMonitorService().reportOnlyEvent("event_getAudioInjectionState");
        return 0;
    }

    @Override
    public void setAudioInjectionListener(AudioInjectionListener listener) {
        // Stored without synchronisation and nulled by release; callbacks read it into a local
        // before use.
        this.mAudioInjectionListener = listener;
    }

    @Override
    public void setAudioControlListener(AudioControlListener listener) {
        this.mAudioControlListener = listener;
    }

    @Override
    public int setAudioSourceType(int sourceIndex, int sourceType) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("index", sourceIndex);
        map.put("type", sourceType);
        // Reported before the engine check, so the call is logged even when -1 is returned.
        SDKContext.getMonitorService().reportCategory("event_setAudioSourceType", map);
        ICoreEngine engine = getICoreEngine();
        return engine == null ? -1 : engine.setAudioSourceType(sourceIndex, sourceType);
    }

    @Override
    public int pushExternalAudioFrame(int index, VeAudioFrame audioFrame) {
        ICoreEngine engine = getICoreEngine();
        // Unlike most calls here, frame pushes are not reported to the monitor service.
        return engine == null ? -1 : engine.pushExternalAudioFrame(index, audioFrame);
    }

    @Override
    public int publishLocalAudio() {
        SDKContext.getMonitorService().reportOnlyEvent("event_publishLocalAudio");
        ICoreEngine engine = getICoreEngine();
        return engine == null ? -1 : engine.publishStream(StreamType.AUDIO);
    }

    @Override
    public int unpublishLocalAudio() {
        SDKContext.getMonitorService().reportOnlyEvent("event_unpublishLocalAudio");
        ICoreEngine engine = getICoreEngine();
        return engine == null ? -1 : engine.unpublishStream(StreamType.AUDIO);
    }

    @Override
    public void setJitterBufferDelay(int delay) {
        // The public overload always uses the "fast" sync policy.
        setJitterBufferDelay("fast", delay);
    }

    private void setJitterBufferDelay(String syncPolicy, int delay) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            SDKContext.getMonitorService().reportCategory("event_setJitterBufferDelay", Collections.singletonMap("delay", delay));
            // Worked numbers: 10 is raised to 30, and 30 takes the first branch with target 800. A
            // request of 500 gives 500 × 1.2 = 600, so the target becomes 800; 1000 gives a target
            // of 1200. The float product is truncated by the int cast.
            delay = Math.max(delay, CHORUS_TARGET_DELAY_MIN);
            int targetDelay = delay <= CHORUS_TARGET_DELAY_MIN ? CHORUS_TARGET_DELAY_MAX : (int) Math.max(delay * 1.2F, CHORUS_TARGET_DELAY_MAX);
            mJitterBufferDelay = delay;
            // Nothing is stored or reported when there is no engine. Only the clamped delay is
            // remembered, not the target.
            engine.setAudioJitterBufferDelay(3, syncPolicy, delay, targetDelay);
        }
    }

    @Override
    public void setAvSyncParam(String syncPolicy, String syncSpeed) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("syncPolicy", syncPolicy);
            map.put("syncSpeed", syncSpeed);
            SDKContext.getMonitorService().reportCategory("event_setAvSyncParam", map);
            // Passes the same leading 3 as setJitterBufferDelay; nothing is reported without an
            // engine.
            engine.setAvSyncParam(3, syncPolicy, syncSpeed);
        }
    }

    @Override
    public int getJitterBufferDelay() {
        // Returns the clamped value, so after setJitterBufferDelay(10) this returns 30.
        return mJitterBufferDelay;
    }

    public int getAudioFocusApp(int audioZone) {
        DataChannel dataChannel = getDataChannel();
        // A negative zone or a missing data channel gives -1. Otherwise 0 means only that the
        // request was sent; in this class, focus results reach the listener through
        // notifyAudioFocusAppResult from the protobuf or JSON paths.
        if (dataChannel == null || audioZone < 0) {
            return -1;
        }

        dataChannel.sendMsgBusinessAudioZone(audioZone);
        SDKContext.getMonitorService().reportCategory("event_getAudioFocusApp", Collections.singletonMap("audioZone", audioZone));
        return 0;
    }

    public int setStreamForAudioZone(int audioZone, String uid) {
        int code = -1;
        ICoreEngine engine = getICoreEngine();
        if (engine != null && audioZone >= 0) {
            // -2 is returned only after the engine and zone checks pass. With no engine and an
            // empty uid, the result is -1.
            if (TextUtils.isEmpty(uid)) {
                return -2;
            }
            JSONObject data = new JSONObject();
            // The catch only satisfies the checked JSONException that JSONObject.put declares. If
            // a put failed, the packet would still be sent with whatever fields had been added.
            try {
                data.put("audioZone", audioZone);
                data.put("uid", uid);
                // subcmd 0 is a set and matches the subcmd 0 branch of
                // notifyStreamAudioZoneRelationship. Message type 41 is shared with
                // getStreamForAudioZone.
                data.put("subcmd", 0);
            } catch (JSONException ignore) {
            }
            engine.sendMessage(getPodUid(), DataPacket.convertJson(41, data), 0);
            // 0 means the message was sent, not applied. The outcome arrives through
            // handleStreamAudioZoneRelationship.
            code = 0;
            SDKContext.getMonitorService().reportCategory("event_setStreamForAudioZone",
                    MapUtil.createMap(
                            Pair.create("audioZone", audioZone),
                            Pair.create("uid", uid)
                    ));
        }
        return code;
    }

    public int getStreamForAudioZone(int audioZone) {
        int code = -1;
        ICoreEngine engine = getICoreEngine();
        if (engine != null && audioZone >= 0) {
            JSONObject data = new JSONObject();
            try {
                data.put("audioZone", audioZone);
                // subcmd 1 is a query; its reply goes to the onGetResult branch.
                data.put("subcmd", 1);
            } catch (JSONException ignore) {
            }
            engine.sendMessage(getPodUid(), DataPacket.convertJson(41, data), 0);
            code = 0;
            SDKContext.getMonitorService().reportCategory("event_getStreamForAudioZone",
                    Collections.singletonMap("audioZone", audioZone));
        }
        return code;
    }

    public void handleSwitchMic(JSONObject msg) {
        try {
            // getInt throws if subcmd is missing or not numeric. That is caught and logged below,
            // so no notification is sent.
            int subcmd = msg.getInt("subcmd");
            if (subcmd == COMMAND_START) {
                notifyRemoteAudioStartRequest();
            } else if (subcmd == COMMAND_STOP) {
                notifyRemoteAudioStopRequest();
            }
        } catch (Exception e) {
            AcLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void notifyRemoteAudioStopRequest() {
        // The event is reported even when no control listener is set.
        SDKContext.getMonitorService().reportOnlyEvent("event_onStopAudioStreamCaptureRequest");
        AudioControlListener listener = mAudioControlListener;
        if (listener != null) {
            listener.onRemoteAudioStopRequest();
        }
    }

    private void notifyRemoteAudioStartRequest() {
        SDKContext.getMonitorService().reportOnlyEvent("even_onStartAudioStreamCaptureRequest");
        AudioControlListener listener = mAudioControlListener;
        if (listener != null) {
            listener.onRemoteAudioStartRequest();
        }
    }

    public void handleAudioInjection(String podUid, JSONObject msg) {
        try {
            // "data" and "code" are required, and a missing one throws and skips all dispatch. The
            // other fields default to 0, "" or false, so a reply without "action" is treated as
            // action 0, a state change.
            JSONObject data = msg.getJSONObject("data");
            int action = data.optInt("action");
            String uid = data.optString("callUserId");
            int streamType = data.optInt("type");
            boolean enabled = data.optBoolean("enable");
            int code = data.getInt("code");
            String message = data.optString("msg");

            AudioInjectionListener listener = mAudioInjectionListener;
            // Replies for other stream types, or with actions other than 0 and 1, are ignored
            // without a log.
            if (streamType == DC_TYPE_AUDIO && action == 0) {
                if (listener != null) {
                    listener.onAudioInjectionStateChanged(uid, enabled, code, message);
                }
                SDKContext.getMonitorService().reportCategory("event_onAudioInjectionStateChanged",
                        MapUtil.createMap(
                                Pair.create("callUserId", uid),
                                Pair.create("enable", enabled),
                                Pair.create("code", code),
                                Pair.create("msg", message)
                        ));
            } else if (streamType == DC_TYPE_AUDIO && action == 1) {
                if (listener != null) {
                    listener.onGetAudioInjectionState(enabled, code, message);
                }
                SDKContext.getMonitorService().reportCategory("event_onGetAudioInjectionState",
                        MapUtil.createMap(
                                Pair.create("enable", enabled),
                                Pair.create("code", code),
                                Pair.create("msg", message)
                        ));
            }
        } catch (JSONException e) {
            AcLog.e(TAG, "handleAudioInjection: " + Log.getStackTraceString(e));
        }
    }

    public void handleAudioFocusApp(String podUid, JSONObject msg) {
        try {
            if (msg.has("audio")) {
                // The main-stream filter applies only when the message also has an "audioZone"
                // key. Without that key, messages from any pod are dispatched.
                if (msg.has("audioZone") && !isMainStream(podUid)) {
                    return;
                }
                JSONArray json = msg.getJSONArray("audio");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject audio = json.getJSONObject(i);
                    // Every field read here is required. If entry i lacks one, the loop stops:
                    // earlier entries are already dispatched and later ones are skipped.
                    int result = audio.getInt("result");
                    int audioZone = audio.getInt("audioZone");
                    String uid = audio.getString("uid");
                    String packageName = audio.getString("audioFocusedApp");
                    if (result >= 0) {
                        notifyAudioFocusAppResult(audioZone, result, uid, packageName);
                    } else {
                        // eventType is read only for negative results, so success entries may omit
                        // it.
                        int eventType = audio.getInt("eventType");
                        notifyAudioFocusAppChanged(audioZone, uid, packageName, eventType);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAudioZone(String podUid, JSONObject msg) {
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.AudioZoneListener listener =
                viewService == null ? null : viewService.getAudioZoneListener();
        // Returns before parsing when no listener exists, so the message is dropped unread.
        if (listener == null) {
            return;
        }
        try {
            if (msg.has("audioZone")) {
                // Filters non-main pods only when the message also carries "navigationBarStatus".
                if (msg.has("navigationBarStatus") && !isMainStream(podUid)) {
                    return;
                }
                JSONObject json = msg.getJSONObject("audioZone");
                // Keys are uids and values are zone ids. For example, {"audioZone":{"u1":2}} calls
                // onAudioZoneChanged(2, streamId of u1). Uids with no stream id are skipped, and a
                // non-integer value throws and ends the iteration.
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String uid = iterator.next();
                    String streamId = findStreamId(uid);
                    if (streamId != null) {
                        listener.onAudioZoneChanged(json.getInt(uid), streamId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleStreamAudioZoneRelationship(String podUid, JSONObject msg) {
        try {
            // result, audioZone and subcmd are required; a missing uid becomes "".
            notifyStreamAudioZoneRelationship(
                    msg.getInt("result"),
                    msg.getInt("audioZone"),
                    msg.optString("uid"),
                    msg.getInt("subcmd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleAudioZonePb(String podUid, List<CgProtocolMsgBusiness.BusinessPodStatus.AudioZone> audioZoneList) {
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.AudioZoneListener listener =
                viewService == null ? null : viewService.getAudioZoneListener();
        if (listener == null) {
            return;
        }
        // Messages from any pod other than the main stream are ignored, even after the listener
        // check has passed.
        if (!isMainStream(podUid)) {
            return;
        }
        for (CgProtocolMsgBusiness.BusinessPodStatus.AudioZone audioZone : audioZoneList) {
            String streamId = findStreamId(audioZone.getUid());
            if (streamId != null) {
                listener.onAudioZoneChanged(audioZone.getAudioZoneId(), streamId);
            }
        }
    }

    private void notifyStreamAudioZoneRelationship(int result, int audioZone, String remoteUid, int subcmd) {
        ViewServiceImpl service = getService(ViewServiceImpl.class);
        MultiMediaStreamService.AudioZoneListener listener =
                service == null ? null : service.getAudioZoneListener();
        if (listener == null) {
            return;
        }
        String streamId = findStreamId(remoteUid);
        // Only result 0 counts as success; any other value is reported as a parameter error.
        boolean ret = result == 0;
        // subcmd 0: set relationship, 1: get relationship
        if (subcmd == 0) {
            if (ret) {
                listener.onSetResult(audioZone, 0, streamId, "success.");
                // A successful set clears the uid's mute mark, so its consumed frames reach the
                // multi-stream listener again.
                mMutedAudioStreamUids.remove(remoteUid);
            } else {
                // streamId is null when the uid has no known stream, and it is passed through as
                // null.
                listener.onSetResult(audioZone, ErrorCode.ERROR_SDK_PARAMETER_ERROR.first, streamId, ErrorCode.ERROR_SDK_PARAMETER_ERROR.second);
            }
        } else if (subcmd == 1) {
            if (ret) {
                listener.onGetResult(audioZone, 0, streamId, "success.");
            } else {
                listener.onGetResult(audioZone, ErrorCode.ERROR_SDK_PARAMETER_ERROR.first, streamId, ErrorCode.ERROR_SDK_PARAMETER_ERROR.second);
            }
        }
    }

    public void setMultiAudioPlaybackStatus(boolean enable) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            // Both methods register the same observer instance and differ only in the first
            // argument. Disabling passes null rather than a different observer.
            engine.registerAudioFrameObserver(true, enable ? mAudioFrameObserver : null);
        }
        SDKContext.getMonitorService().reportCategory("event_setMultiAudioPlaybackStatus",
                Collections.singletonMap("enable", enable));
    }

    public void enableExternalAudioPlayback(boolean enable) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            engine.registerAudioFrameObserver(false, enable ? mAudioFrameObserver : null);
        }
        SDKContext.getMonitorService().reportCategory("event_enableExternalAudioPlayback",
                Collections.singletonMap("enable", enable));
    }

    private void notifyAudioFocusAppResult(int audioZone, int result, String remoteUid, String packageName) {
        String msg;
        String streamId = null;
        // The stream id is looked up only on success, so failure callbacks receive a null
        // streamId.
        if (result == 0) {
            msg = "success";
            streamId = findStreamId(remoteUid);
        } else {
            if (result == 1) {
                msg = "audioZone not exist";
            } else {
                // For example, result 7 gives "unknown error: 7". MessageFormat formats the number
                // using locale grouping, so 1234 may appear as "1,234".
                msg = MessageFormat.format("unknown error: {0}", result);
            }
        }
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiAudioFocusAppListener listener = viewService != null ?
                viewService.getMultiAudioFocusAppListener() : null;
        if (listener != null) {
            listener.onResult(audioZone, result, streamId, packageName, msg);
        }
        SDKContext.getMonitorService().reportCategory("event_onAudioFocusAppResult",
                MapUtil.createMap(
                        Pair.create("audioZone", audioZone),
                        Pair.create("result", result),
                        Pair.create("streamId", streamId),
                        Pair.create("packageName", packageName),
                        Pair.create("msg", msg)
                ));
    }

    private void notifyAudioFocusAppChanged(int audioZone, String remoteUid, String packageName, int eventType) {
        // streamId is null when the uid has no known stream, and the callback and report still
        // run.
        String streamId = findStreamId(remoteUid);
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiAudioFocusAppListener listener = viewService == null ?
                null : viewService.getMultiAudioFocusAppListener();
        if (listener != null) {
            listener.onAudioFocusAppChanged(audioZone, streamId, packageName, eventType);
        }
        SDKContext.getMonitorService().reportCategory("event_onAudioFocusAppChanged",
                MapUtil.createMap(
                        Pair.create("audioZone", audioZone),
                        Pair.create("streamId", streamId),
                        Pair.create("packageName", packageName),
                        Pair.create("eventType", eventType)
                ));
    }

}
