/*
 * Receives room callbacks from the ByteRTC engine, logs them, reports many of them to the SDK
 * monitor service, converts engine types into the SDK's own beans, and forwards them to a single
 * IEngineListener. Every forward goes through runOnMainThread. It calls the listener at once when
 * already on the main looper, and otherwise posts the call to a main-thread Handler. Remote stream
 * stats and room stats arrive as separate callbacks, and a Merge combines them into one
 * StreamStats before delivery. Nothing reaches a listener until setListener is called; after
 * release, events are still logged and reported but no longer forwarded.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoStreamDescription;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Merge;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.VeConsumer;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.MonitorService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCRoomEventDispatcher extends IRTCRoomEventHandler {
    public static final String TAG = "RTCRoomEventDispatcher";

    /**
     * Bound to the main looper, so calls posted from engine threads run on the UI thread; release
     * empties its queue.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once per dispatch by runOnMainThread; while it is null, listener calls are dropped, but
     * monitor reports still go out.
     */
    private IEngineListener mIEngineListener;

    /**
     * Builds one StreamStats from a RemoteStreamStats and an RTCRoomStats: the audio and video
     * receive bitrates come from the room stats, and every other field comes from the remote
     * stats' video part and uid. The result goes to listener.onStreamStats on the main thread.
     * onRemoteStreamStats feeds the first input through updateFirst and onRoomStats feeds the
     * second through updateSecond; when the merge fires is decided by Merge.
     */
    private final Merge<RemoteStreamStats, RTCRoomStats, StreamStats> mSteamStatsMerge =
            new Merge<>(
                    (remote, room) -> new StreamStats(room.rxAudioKBitRate, room.rxVideoKBitRate,
                            remote.videoStats.rtt, remote.videoStats.decoderOutputFrameRate,
                            remote.videoStats.rendererOutputFrameRate,
                            remote.videoStats.height, remote.videoStats.width,
                            remote.videoStats.videoLossRate, remote.videoStats.stallCount,
                            remote.uid, remote.videoStats.stallDuration, remote.videoStats.frozenRate, remote.videoStats.e2eDelay,
                            remote.videoStats.codecType),
                    streamStats -> runOnMainThread(listener -> listener.onStreamStats(streamStats)));

    /**
     * Replaces the target for later dispatches only; runnables already posted keep the listener
     * they captured when they were posted.
     */
    public void setListener(IEngineListener iEngineListener) {
        mIEngineListener = iEngineListener;
    }

    @Override
    public void onUserPublishScreen(String uid, MediaStreamType type) {
        AcLog.d(TAG, "onUserPublishScreen: uid = [" + uid + "], type = [" + type + "]");
        // Maps the engine enum to the SDK StreamType through its integer value; the mapping rules
        // live in StreamType.valueOf.
        StreamType streamType = StreamType.valueOf(type.value);
        runOnMainThread(listener -> listener.onUserPublishScreen(uid, streamType));
    }

    @Override
    public void onUserPublishStream(String uid, MediaStreamType type) {
        AcLog.d(TAG, "onUserPublishStream: uid = [" + uid + "], type = [" + type + "]");
        // Sized for exactly the two entries reported here; the stream type is reported as its
        // integer value.
        Map<String, Object> map = new HashMap<>(2);
        map.put("uid", uid);
        map.put("mediaStreamType", type.value);
        SDKContext.getMonitorService().reportCategory("event_onUserPublishStream", map);
        StreamType streamType = StreamType.valueOf(type.value);
        runOnMainThread(listener -> listener.onUserPublishStream(uid, streamType));
    }

    @Override
    public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {
        AcLog.d(TAG, "onUserUnPublishStream: uid = [" + uid + "], type = [" + type + "], reason = [" + reason + "]");
        // Unlike onUserPublishStream, this report stores the MediaStreamType enum itself rather
        // than its integer. The remove reason is only logged and reported; the listener receives
        // just the uid and the type.
        Map<String, Object> map = MapUtil.createMap(Pair.create("uid", uid), Pair.create("mediaStreamType", type),
                Pair.create("streamRemoveReason", reason));
        SDKContext.getMonitorService().reportCategory("event_onUserUnPublishStream", map);
        StreamType streamType = StreamType.valueOf(type.value);
        runOnMainThread(listener -> listener.onUserUnPublishStream(uid, streamType));
    }

    @Override
    public void onUserMessageReceived(String uid, String message) {
        // Peer text messages are reported as a metric, including the message body, and reach the
        // listener as onEvent, not as onRoomMessageReceived.
        Map<String, Object> map = MapUtil.createMap(Pair.create("uid", uid), Pair.create("message", message));
        SDKContext.getMonitorService().reportMetric("event_onUserMessageReceived", map);
        AcLog.f(TAG, "onMessageReceived: " + uid + ", " + "message:" + message);
        runOnMainThread(listener -> listener.onEvent(uid, message));
    }

    @Override
    public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
        AcLog.v(TAG, "onUserBinaryMessageReceived "
                + message.position() + " " + message.limit() + " " + message.capacity());
        // The byte order setting does not change what get(byte[]) copies; the copy takes the bytes
        // from position to limit. For example, position 4 and limit 20 give a 16-byte array. get
        // also moves the buffer's position up to its limit.
        message.order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = new byte[message.limit() - message.position()];
        // The copy is made before posting, so the listener holds its own array instead of the
        // engine's buffer, which may change after this callback returns.
        message.get(bytes);
        runOnMainThread(listener -> {
            listener.onBinaryEvent(uid, bytes);
        });
    }

    @Override
    public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
        AcLog.v(TAG, "onRoomBinaryMessageReceived" + uid);
        // Same copy as for peer binary messages: the remaining bytes go into a fresh array, which
        // is delivered through onRoomBinaryMessageReceived.
        message.order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = new byte[message.limit() - message.position()];
        message.get(bytes);
        runOnMainThread(listener -> listener.onRoomBinaryMessageReceived(uid, bytes));
    }

    @Override
    public void onRoomMessageReceived(String uid, String message) {
        // Room text messages are only logged and forwarded, with no monitor report.
        AcLog.v(TAG, "onRoomMessageReceived" + uid);
        runOnMainThread(listener -> listener.onRoomMessageReceived(uid, message));
    }

    @Override
    public void onUserMessageSendResult(long msgId, int error) {
        // A result code of 0 is ignored entirely; only non-zero codes are reported and logged.
        if (error != 0) {
            MonitorService monitorService = SDKContext.getMonitorService();
            // The metric is sent only when checkReportStateInTime returns false for this event
            // key. The error log below is written for every failure either way.
            if (!monitorService.checkReportStateInTime("event_onUserMessageSendResult", 10)) {
                // Reports both the engine's raw code (originErrCode) and the SDK's own code and
                // message pair, tagged at warning level.
                Map<String, Object> map = MapUtil.createMap(Pair.create("msgid", msgId),
                        Pair.create("originErrCode", error),
                        Pair.create("errCode", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.first),
                        Pair.create("errMsg", ErrorCode.ERROR_STREAM_USER_MESSAGE_SEND_RESULT.second),
                        Pair.create("level", "warning")
                );
                monitorService.reportMetric("event_onUserMessageSendResult", map);
            }
            AcLog.e(TAG, "onMessageSendResult: msgid " + msgId + " error: " + error);

        }
    }

    @Override
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
        AcLog.v(TAG, "onRoomStateChanged: roomId = [" + roomId + "], uid = [" + uid + "], state = [" + state + "], extraInfo = [" + extraInfo + "]");
        // Both values default to 0 when extraInfo does not parse or lacks a key. Because the keys
        // are read in order, {"join_type":1} yields joinType 1 and elapsed 0, while {"elapsed":5}
        // yields 0 for both, since the missing join_type throws first.
        int joinType = 0;
        int elapsed = 0;
        try {
            JSONObject object = new JSONObject(extraInfo);
            joinType = object.getInt("join_type");
            elapsed = object.getInt("elapsed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These copies exist because joinType and elapsed are reassigned inside the try block, and
        // a lambda can capture only effectively final locals.
        int join = joinType;
        int time = elapsed;
        runOnMainThread(listener -> listener.onRoomStateChanged(roomId, uid, state, join, time));
        // The join result is reported after the listener call has been run or queued, using the
        // same parsed values.
        Map map = MapUtil.createMap(Pair.create("elapsed", elapsed),
                Pair.create("state", state), Pair.create("joinType", joinType));
        SDKContext.getMonitorService().reportCategory("event_onJoinRoomResult", map);
    }

    @Override
    public void onLeaveRoom(RTCRoomStats stats) {
        AcLog.d(TAG, "onLeaveRoom: stats " + stats);
        SDKContext.getMonitorService().reportOnlyEvent("event_onLeaveRoom");
        // The room stats are logged but not passed on; the listener receives a call with no
        // arguments.
        runOnMainThread(IEngineListener::onLeaveRoom);
    }

    @Override
    public void onUserJoined(UserInfo userInfo, int elapsed) {
        AcLog.d(TAG, "onUserJoined: uid=" + userInfo.getUid());
        // Only the uid of the joining user is reported, together with the elapsed value.
        Map<String, Object> map = MapUtil.createMap(Pair.create("userInfo", userInfo.getUid()), Pair.create("elapsed", elapsed));
        SDKContext.getMonitorService().reportCategory("event_onUserJoined", map);
        // The conversion to SimpleUserInfo runs inside the lambda, so it happens on whichever
        // thread delivers the call, and only when a listener is set.
        runOnMainThread(listener -> listener.onRemoteJoin(byteUserInfoToSimple(userInfo), elapsed));

    }

    @Override
    public void onUserLeave(String uid, int reason) {
        AcLog.d(TAG, "onUserLeave: " + uid + ", " + reason);
        // Only the leave reason is reported; the uid goes to the listener alone.
        SDKContext.getMonitorService().reportCategory("event_onUserLeave", Collections.singletonMap("reason", reason));
        runOnMainThread(listener -> listener.onRemoteLeave(uid, reason));
    }

    @Override
    public void onStreamSubscribed(int stateCode, String uid, SubscribeConfig subscribeConfig) {
        // The log line dereferences subscribeConfig, so the engine must supply a non-null config
        // here.
        AcLog.d(TAG, "onStreamSubscribed: " + stateCode + ", " + uid + ", " + subscribeConfig.videoIndex + ", subVideo:" + subscribeConfig.subVideo + ", subAudio:" + subscribeConfig.subAudio);
        Map<String, Object> map = MapUtil.createMap(Pair.create("uid", uid), Pair.create("subscribeState", stateCode));
        SDKContext.getMonitorService().reportCategory("event_onStreamSubscribed", map);
        // The state code is normalized by byteStreamInfoToSimpleInfo; the monitor report above
        // keeps the raw stateCode.
        runOnMainThread(listener -> listener.onStreamSubscribed(uid, byteStreamInfoToSimpleInfo(stateCode, subscribeConfig)));
    }

    @Override
    public void onTokenWillExpire() {
        AcLog.d(TAG, "onTokenWillExpire()");
        runOnMainThread(IEngineListener::onTokenWillExpire);
    }

    /**
     * The boolean is reported under the key isReconnect and passed unchanged as the listener's
     * second argument.
     */
    public void onUnSubscribe(String uid, boolean isReconnect) {
        AcLog.d(TAG, "onUnSubscribe: uid=" + uid + ", isReconnect=" + isReconnect);
        Map<String, Object> map = MapUtil.createMap(Pair.create("uid", uid), Pair.create("isReconnect", isReconnect));
        SDKContext.getMonitorService().reportCategory("event_onUnSubscribe", map);
        runOnMainThread(listener -> listener.onUnSubscribe(uid, isReconnect));
    }

    @Override
    public void onStreamRemove(RTCStream stream, StreamRemoveReason reason) {
        AcLog.d(TAG, "onStreamRemove:" + stream.userId + ", reason:" + reason);
        // The remove reason is only logged; the listener receives the converted StreamInfo alone.
        runOnMainThread(listener -> listener.onStreamRemove(byteStreamToStream(stream)));
    }

    @Override
    public void onStreamAdd(RTCStream stream) {
        AcLog.d(TAG, "onStreamAdd stream " + stream);
        // Reports which media the new stream carries and whether it is a screen stream.
        Map<String, Object> map = MapUtil.createMap(Pair.create("uid", stream.userId), Pair.create("hasAudio", stream.hasAudio), Pair.create("hasVideo", stream.hasVideo), Pair.create("isScreen", stream.isScreen));
        SDKContext.getMonitorService().reportCategory("event_onStreamAdd", map);
        runOnMainThread(listener -> listener.onStreamAdd(byteStreamToStream(stream)));
    }

    @Override
    public void onRoomStats(RTCRoomStats stats) {
        // Nothing is delivered directly; room stats only update the second input of the stats
        // merge.
        mSteamStatsMerge.updateSecond(stats);
    }

    @Override
    public void onRemoteStreamStats(RemoteStreamStats stats) {
        // Every remote stats callback produces a monitor report with audio and video receive
        // quality, separate from whatever the merge delivers.
        Map map = MapUtil.createMap(Pair.create("receivedVideoBitRate", stats.videoStats.receivedKBitrate),
                Pair.create("receivedAudioBitRate", stats.audioStats.receivedKBitrate),
                Pair.create("decoderOutputFrameRate", stats.videoStats.decoderOutputFrameRate),
                Pair.create("rendererOutputFrameRate", stats.videoStats.rendererOutputFrameRate),
                Pair.create("receivedResolutionHeight", stats.videoStats.height),
                Pair.create("receivedResolutionWidth", stats.videoStats.width),
                Pair.create("videoLossRate", stats.videoStats.videoLossRate),
                Pair.create("videoStallCount", stats.videoStats.stallCount),
                Pair.create("videoRtt", stats.videoStats.rtt),
                Pair.create("audioRtt", stats.audioStats.rtt),

                Pair.create("audioLossRate", stats.audioStats.audioLossRate),
                Pair.create("audioStallCount", stats.audioStats.stallCount),
                Pair.create("audioStallDuration", stats.audioStats.stallDuration),
                Pair.create("videoStallDuration", stats.videoStats.stallDuration));
        SDKContext.getMonitorService().reportCategory("event_onRemoteStreamStats", map);
        // Runs after the report, so the same RemoteStreamStats both feeds monitoring and updates
        // the first input of the merge.
        mSteamStatsMerge.updateFirst(stats);
    }

    @Override
    public void onLocalStreamStats(LocalStreamStats stats) {
        AcLog.d(TAG, "onLocalStreamStats:" + stats);
        // Building the SDK LocalStreamStats inside the lambda means the conversion only happens
        // once a listener is set, and it runs on the delivering thread.
        runOnMainThread(listener ->
        {
            com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalVideoStreamStats localVideoStreamStats = new com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalVideoStreamStats(stats.videoStats.sentKBitrate,
                    stats.videoStats.inputFrameRate, stats.videoStats.sentFrameRate, stats.videoStats.encoderOutputFrameRate,
                    stats.videoStats.rendererOutputFrameRate, stats.videoStats.statsInterval, stats.videoStats.rtt,
                    stats.videoStats.encodedBitrate, stats.videoStats.encoderOutputFrameRate, stats.videoStats.encodedFrameWidth,
                    stats.videoStats.encodedFrameHeight, stats.videoStats.encodedFrameCount, stats.videoStats.codecType
            );
            com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalAudioStreamStats localAudioStreamStats = new com.volcengine.cloudcore.common.mode.LocalStreamStats.LocalAudioStreamStats(stats.audioStats.audioLossRate,
                    stats.audioStats.sendKBitrate, stats.audioStats.recordSampleRate, stats.audioStats.statsInterval,
                    stats.audioStats.rtt, stats.audioStats.numChannels, stats.audioStats.sentSampleRate
            );
            listener.onLocalStreamStats(new com.volcengine.cloudcore.common.mode.LocalStreamStats(localVideoStreamStats, localAudioStreamStats));
        });

        // This monitor report is sent whether or not a listener is set.
        Map map = MapUtil.createMap(Pair.create("rendererOutputFrameRate", stats.videoStats.rendererOutputFrameRate),
                Pair.create("videoLossRate", stats.videoStats.videoLossRate),
                Pair.create("videoRtt", stats.videoStats.rtt),
                Pair.create("audioRtt", stats.audioStats.rtt),
                Pair.create("audioLossRate", stats.audioStats.audioLossRate),
                Pair.create("audioRecordSampleRate", stats.audioStats.recordSampleRate));

        SDKContext.getMonitorService().reportCategory("event_onLocalStreamStats", map);
    }

    /**
     * The listener is read into a local once, so the null check and the call use the same
     * instance. A posted runnable keeps the captured listener even if setListener or release runs
     * before it executes, though release removes runnables still queued.
     */
    private void runOnMainThread(VeConsumer<IEngineListener> consumer) {
        final IEngineListener engineListener = mIEngineListener;
        if (engineListener != null) {
            // On the main thread the call is synchronous, before this method returns. From any
            // other thread it is posted and runs later, in the order it was posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                consumer.accept(engineListener);
            } else {
                mUIHandler.post(() -> consumer.accept(engineListener));
            }
        }
    }

    /**
     * Wraps the engine's SubscribeConfig in the SDK bean, copying isScreen, subVideo, subAudio and
     * videoIndex unchanged. For example, stateCode 3 gives state 0 and stateCode 4 gives 4.
     */
    private SimpleStreamSubscribeInfo byteStreamInfoToSimpleInfo(int stateCode, SubscribeConfig subscribeConfig) {
        // states 1, 2 and 4 are passed through, anything else becomes 0
        int state = 0;
        if (stateCode == 1) {
            state = 1;
        }
        if (stateCode == 2) {
            state = 2;
        }
        if (stateCode == 4) {
            state = 4;
        }
        return new SimpleStreamSubscribeInfo(
                state,
                subscribeConfig.isScreen,
                subscribeConfig.subVideo,
                subscribeConfig.subAudio,
                subscribeConfig.videoIndex);
    }

    /**
     * Returns null for a null stream. Otherwise it copies the user and media flags and adds one
     * VideoDescription per engine description, built from videoSize.first, videoSize.second, frame
     * rate and max kbps, with 0 as the final argument. A null description list adds none.
     */
    private StreamInfo byteStreamToStream(RTCStream rtcStream) {
        if (rtcStream != null) {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.userId = rtcStream.userId;
            streamInfo.isScreen = rtcStream.isScreen;
            streamInfo.hasVideo = rtcStream.hasVideo;
            streamInfo.hasAudio = rtcStream.hasAudio;
            if (rtcStream.videoStreamDescriptions != null) {
                for (int i = 0; i < rtcStream.videoStreamDescriptions.size(); i++) {
                    VideoStreamDescription description = rtcStream.videoStreamDescriptions.get(i);
                    streamInfo.addVideoDescription(
                            new StreamInfo.VideoDescription(description.videoSize.first,
                                    description.videoSize.second, description.frameRate,
                                    description.maxKbps, 0));
                }
            }
            return streamInfo;
        }
        return null;
    }


    /**
     * Keeps only the uid and the extra info string from the engine's UserInfo.
     */
    private SimpleUserInfo byteUserInfoToSimple(UserInfo userInfo) {
        return new SimpleUserInfo(userInfo.getUid(), userInfo.getExtraInfo());
    }

    public void release() {
        // A null token removes every pending callback and message, so dispatches already queued
        // never reach the listener.
        mUIHandler.removeCallbacksAndMessages(null);
        // Later engine callbacks are still logged and reported but go to no listener until
        // setListener is called again.
        mIEngineListener = null;
    }

}
