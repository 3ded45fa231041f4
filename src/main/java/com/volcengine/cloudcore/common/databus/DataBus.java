/*
 * Routes events from the real-time engine to two kinds of receivers: internal subscribers keyed by
 * event name, and the app-facing stream, phone-player and game-player listeners. Subscribers
 * register through a SubscriberHelper, which records each listener in two maps guarded by one
 * lock. Engine callbacks arrive through the single ICoreEngineListener built by
 * requireCoreEngineListener. Each callback posts a named event with sendEvent, which runs dispatch
 * on the main looper. Many callbacks also report to the monitor service, call the external
 * listeners or forward data to the cloud context's services. Callers call init and setCloudContext
 * before engine callbacks should reach the outside, and reset drops every subscriber and
 * reference.
 */
package com.volcengine.cloudcore.common.databus;

import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.databus.event.AudioPlaybackDeviceChangedEvent;
import com.volcengine.cloudcore.common.databus.event.AudioPlaybackVolumeChangedEvent;
import com.volcengine.cloudcore.common.databus.event.BaseEvent;
import com.volcengine.cloudcore.common.databus.event.ConnectedStateChangeEvent;
import com.volcengine.cloudcore.common.databus.event.CoreEngineErrorEvent;
import com.volcengine.cloudcore.common.databus.event.DetectDelayResultEvent;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteAudioFrameEvent;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameEvent;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameRenderEvent;
import com.volcengine.cloudcore.common.databus.event.LocalAudioStreamEvent;
import com.volcengine.cloudcore.common.databus.event.LocalVideoCapture;
import com.volcengine.cloudcore.common.databus.event.LocalVideoStreamEvent;
import com.volcengine.cloudcore.common.databus.event.NetworkTypeChangeEvent;
import com.volcengine.cloudcore.common.databus.event.RemoteJoinEvent;
import com.volcengine.cloudcore.common.databus.event.RemoteLeaveEvent;
import com.volcengine.cloudcore.common.databus.event.SDKSubscribeStream;
import com.volcengine.cloudcore.common.databus.event.SEIMessageEvent;
import com.volcengine.cloudcore.common.databus.event.StreamPauseEvent;
import com.volcengine.cloudcore.common.databus.event.StreamResumed;
import com.volcengine.cloudcore.common.databus.event.StreamStartEvent;
import com.volcengine.cloudcore.common.databus.event.StreamStatusEvent;
import com.volcengine.cloudcore.common.databus.event.StreamSubscribedEvent;
import com.volcengine.cloudcore.common.databus.event.StreamVideoSizeChangeEvent;
import com.volcengine.cloudcore.common.databus.event.UnSubscribeEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishScreenEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishStreamEvent;
import com.volcengine.cloudcore.common.databus.event.UserUnPublishStreamEvent;
import com.volcengine.cloudcore.common.databus.event.VideoFramePlayStateChangedEvent;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngineListener;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;
import com.volcengine.cloudcore.engine.coreengine.bean.StreamInfo;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.net.NetworkServiceImpl;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataBus {

    /**
     * Log tag for every AcLog call in this class, including those in the inner classes.
     */
    private final String TAG = "DataBus";

    /**
     * The three external listeners are volatile and are always read once into a local before the
     * null check, so a reset on another thread between the check and the call cannot turn the call
     * into a NullPointerException.
     */
    private volatile IStreamListener mStreamListener;
    private volatile IPlayerListener mPhonePlayerListener;
    private volatile IGamePlayerListener mGamePlayerListener;

    /**
     * Event name to the wrappers subscribed to it, in subscription order; copy-on-write lists let
     * dispatch iterate a snapshot while subscribe or unsubscribe change the list.
     */
    private final Map<String, List<ListenerWrapper<? extends BaseEvent>>> event2Listener = new ConcurrentHashMap<>();
    /**
     * Reverse index from subscriber object to the event names it joined, used only so unsubscribe
     * knows which lists to scan.
     */
    private final Map<Object, Set<String>> subscriber2Event = new ConcurrentHashMap<>();
    /**
     * Guards the compound check-then-put updates on both maps and every dispatch, so a
     * subscription is never half-registered while an event is delivered.
     */
    private final Object mListenerLock = new Object();

    private volatile CloudManagerImpl mCloudManager;
    private volatile CloudContext mCloudContext;

    /**
     * Created lazily on the first requireCoreEngineListener call and kept across reset; it reads
     * the volatile fields on every callback, so after a reset it still runs but reaches no
     * listeners.
     */
    private ICoreEngineListener mCoreEngineListener;

    /**
     * Sets the cloud manager and external listeners; the cloud context comes separately through
     * setCloudContext, and until both are set the main-stream checks and service lookups return or
     * skip.
     */
    public void init(CloudManagerImpl cloudManager, IStreamListener streamListener, IPlayerListener phonePlayerListener, IGamePlayerListener gamePlayerListener) {
        mCloudManager = cloudManager;
        mStreamListener = streamListener;
        mPhonePlayerListener = phonePlayerListener;
        mGamePlayerListener = gamePlayerListener;
    }

    public void setCloudContext(CloudContext cloudContext) {
        mCloudContext = cloudContext;
    }

    /**
     * Each call returns a new helper, but all subscription state lives in this DataBus keyed by
     * the subscriber object, so two helpers for the same subscriber share subscriptions and either
     * one's unsubscribe removes both.
     */
    public SubscriberHelper getSubscriberHelper(Object subscriber) {
        return new SubscriberHelper(subscriber);
    }

    public IPlayerListener getPhonePlayerListener() {
        return mPhonePlayerListener;
    }

    public IGamePlayerListener getGamePlayerListener() {
        return mGamePlayerListener;
    }

    /**
     * Holding the listener lock means a dispatch in progress finishes before the maps are cleared;
     * an event still queued by sendEvent at reset time finds no list and is dropped.
     */
    public void reset() {
        synchronized (mListenerLock) {
            AcLog.d(TAG, "reset");
            event2Listener.clear();
            subscriber2Event.clear();
            mStreamListener = null;
            mPhonePlayerListener = null;
            mGamePlayerListener = null;
            mCloudContext = null;
            mCloudManager = null;
        }
    }

    /**
     * Binds one subscriber object to subscribe and unsubscribe calls so callers need not pass it
     * each time.
     */
    public class SubscriberHelper {
        private final Object subscriber;

        private SubscriberHelper(Object subscriber) {
            this.subscriber = subscriber;
        }

        /**
         * Duplicates are not filtered: subscribing the same listener to the same name twice adds
         * two wrappers, and each event then calls it twice. Events already being dispatched on
         * this thread keep iterating their old snapshot, so a listener added from inside a
         * listener sees only later events.
         */
        public <T extends BaseEvent> void subscribe(String eventName, Listener<T> listener) {
            synchronized (mListenerLock) {
                List<ListenerWrapper<? extends BaseEvent>> eventWrapperList = event2Listener.get(eventName);
                if (eventWrapperList == null) {
                    eventWrapperList = new CopyOnWriteArrayList<>();
                    event2Listener.put(eventName, eventWrapperList);
                }
                ListenerWrapper<T> listenerWrapper = new ListenerWrapper<>(subscriber, listener);
                eventWrapperList.add(listenerWrapper);

                Set<String> eventList = subscriber2Event.get(subscriber);
                if (eventList == null) {
                    eventList = new CopyOnWriteArraySet<>();
                    subscriber2Event.put(subscriber, eventList);
                }
                eventList.add(eventName);
            }
        }


        /**
         * Walks every event name recorded for this subscriber and strips its wrappers from each
         * list; a subscriber that never subscribed returns at once.
         */
        public void unsubscribe() {
            synchronized (mListenerLock) {
                Set<String> eventNameList = subscriber2Event.get(subscriber);
                if (eventNameList == null) {
                    return;
                }
                for (String eventName : eventNameList) {
                    List<ListenerWrapper<? extends BaseEvent>> listenerWrapperList = event2Listener.get(eventName);
                    if (listenerWrapperList == null) {
                        continue;
                    }
                    unsubscribe(listenerWrapperList, subscriber);
                }
            }
        }

        /**
         * Matches by reference identity, not equals. The index steps back after each removal so
         * the element that shifts into slot i is checked too: with [A, A, B] and subscriber A, i=0
         * removes to [A, B], i becomes 0 again and removes to [B], then B is kept.
         */
        private void unsubscribe(List<ListenerWrapper<? extends BaseEvent>> listenerWrapperList, Object subscriber) {
            if (listenerWrapperList == null || subscriber == null) {
                return;
            }
            for (int i = 0; i < listenerWrapperList.size(); i++) {
                ListenerWrapper<? extends BaseEvent> wrapper = listenerWrapperList.get(i);
                if (wrapper.subscriber == subscriber) {
                    listenerWrapperList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Dispatch runs synchronously when already on the main looper, so listeners see the event
     * before the engine callback returns. From any other thread the dispatch is handed to the SDK
     * executor's executeMain instead of running on the calling thread.
     */
    private <T extends BaseEvent> void sendEvent(T event) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            dispatchEvent(event);
        } else {
            SDKContext.getExecutorsService().executeMain(() -> dispatchEvent(event));
        }
    }

    /**
     * Events whose name no one subscribed to return without work. The lock is held while listeners
     * run; synchronized is reentrant, so a listener on the same thread may still subscribe or
     * unsubscribe without deadlock.
     */
    private <T extends BaseEvent> void dispatchEvent(T event) {
        synchronized (mListenerLock) {
            List<ListenerWrapper<? extends BaseEvent>> eventWrapperList = event2Listener.get(event.name);
            if (eventWrapperList == null) {
                return;
            }

            for (ListenerWrapper<? extends BaseEvent> eventWrapper : eventWrapperList) {
                // Unchecked cast: nothing verifies that the event's class matches the type the
                // subscriber chose for this name, so subscribers of one name must agree with the
                // sender on the event type.
                ListenerWrapper<T> listenerWrapper = (ListenerWrapper<T>) eventWrapper;
                listenerWrapper.onEvent(event);
            }
        }
    }

    /**
     * The phone listener receives both onServiceInit overloads, the second with a one-entry map
     * holding the service time under server_date; the game listener receives only the no-argument
     * form.
     */
    public void triggerBeforeStart() {
        IPlayerListener phonePlayerListener = mPhonePlayerListener;
        if (phonePlayerListener != null) {
            phonePlayerListener.onServiceInit();
            phonePlayerListener.onServiceInit(Collections.singletonMap("server_date", SDKContext.getServiceTime(false)));
        }

        IGamePlayerListener gamePlayerListener = mGamePlayerListener;
        if (gamePlayerListener != null) {
            gamePlayerListener.onServiceInit();
        }
    }

    /**
     * The warning is always reported to the monitor with its vendor code and detail; the listeners
     * receive only code and message, game listener first.
     */
    public void notifyOnWarning(int code, String msg, int vendorSDKCode, String msgDetail) {
        SDKContext.getMonitorService().reportError("event_onWarning", code, msg, vendorSDKCode, msgDetail, "warning");

        IGamePlayerListener gamePlayerListener = mGamePlayerListener;
        if (gamePlayerListener != null) {
            gamePlayerListener.onWarning(code, msg);
        }
        IPlayerListener phonePlayerListener = mPhonePlayerListener;
        if (phonePlayerListener != null) {
            phonePlayerListener.onWarning(code, msg);
        }
    }

    /**
     * needReport decides only monitor reporting; the bus event and listener calls happen
     * regardless. For example the engine's onError passes shouldStop true and needReport false, so
     * the error reaches subscribers and both listeners and then the session is stopped with
     * stop(false), without a monitor report.
     */
    public void notifyOnError(int code, String msg, boolean shouldStop, boolean needReport) {

        if (needReport) {
            SDKContext.getMonitorService().reportError("event_onError", code, msg, 0, "", "error");
        }

        // Bus subscribers get the CoreEngineErrorEvent before the external listeners and before
        // any stop, so internal components can react while the session is still running.
        sendEvent(new CoreEngineErrorEvent(code, msg));

        IGamePlayerListener gamePlayerListener = mGamePlayerListener;
        if (gamePlayerListener != null) {
            gamePlayerListener.onError(code, msg);
        }
        IPlayerListener phonePlayerListener = mPhonePlayerListener;
        if (phonePlayerListener != null) {
            phonePlayerListener.onError(code, msg);
        }

        CloudManagerImpl cloudManager = mCloudManager;
        if (cloudManager != null) {
            // Stopping needs a cloud manager; after reset or before init shouldStop has no effect.
            if (shouldStop) {
                cloudManager.stop(false);
            }
        }
    }

    /**
     * Not synchronized: the null check and assignment are plain field access, so callers are
     * expected to request the listener from one thread.
     */
    public ICoreEngineListener requireCoreEngineListener() {
        if (mCoreEngineListener != null) return mCoreEngineListener;

        mCoreEngineListener = new ICoreEngineListener() {

            // The first "playing" state after subscribing is already covered by the first-frame callback
            private boolean mFirstVideoFramePlayStateChanged = true;

            // Every uid's start goes to subscribers, but only the main stream with pod info
            // present continues to reporting and listeners; a main stream start before the pod
            // info exists produces no onPlaySuccess or onStreamStarted at all.
            @Override
            public void onStreamStarted(String uid) {
                sendEvent(new StreamStartEvent(uid));

                if (!isMainStream(uid)) {
                    return;
                }

                PodInfo podInfo = mCloudContext == null ? null : mCloudContext.getPodInfo();

                if (podInfo == null) return;

                // Reports success with the pod's video stream profile id and extra map before any
                // app listener is told.
                SDKContext.getMonitorService().reportCategory("event_onStartSuccess", LogCollectionUtil.createMap(
                        LogCollectionUtil.Category("videoStreamProfileId", podInfo.getVideo_stream_profile_id()),
                        LogCollectionUtil.Category("extra", podInfo.getExtraMap())
                ));

                IPlayerListener phonePlayerListener = mPhonePlayerListener;
                if (phonePlayerListener != null) {
                    phonePlayerListener.onPlaySuccess(podInfo.getRound_id(), podInfo.getVideo_stream_profile_id());
                }

                IGamePlayerListener gamePlayerListener = mGamePlayerListener;
                if (gamePlayerListener != null) {
                    // The game listener gets the fuller form of onPlaySuccess, adding the extra
                    // map, game id and reserved id to the round id and profile id.
                    gamePlayerListener.onPlaySuccess(podInfo.getRound_id(), podInfo.getVideo_stream_profile_id(), podInfo.getExtraMap(), podInfo.getGameId(), podInfo.getReservedId());
                }

                IStreamListener streamListener = mStreamListener;
                if (streamListener != null) {
                    streamListener.onStreamStarted();
                }
            }

            @Override
            public void onError(int code, String msg) {
                notifyOnError(code, msg, true, false);
            }

            @Override
            public void onWarning(int code, String msg) {
                IPlayerListener phonePlayerListener = mPhonePlayerListener;
                if (phonePlayerListener != null) {
                    phonePlayerListener.onWarning(code, msg);
                }

                IGamePlayerListener gamePlayerListener = mGamePlayerListener;
                if (gamePlayerListener != null) {
                    gamePlayerListener.onWarning(code, msg);
                }
            }

            @Override
            public void onStreamPaused(String uid) {
                sendEvent(new StreamPauseEvent(uid));

                boolean isMainStream = isMainStream(uid);

                IStreamListener streamListener = mStreamListener;
                if (streamListener != null && isMainStream) {
                    streamListener.onStreamPaused();
                }
            }

            @Override
            public void onStreamResumed(String uid) {
                sendEvent(new StreamResumed(uid));

                boolean isMainStream = isMainStream(uid);

                IStreamListener streamListener = mStreamListener;
                if (streamListener != null && isMainStream) {
                    streamListener.onStreamResumed();
                }
            }

            @Override
            public void onUserPublishStream(String uid, StreamType streamType) {
                sendEvent(new UserPublishStreamEvent(uid, streamType));
            }

            @Override
            public void onUserPublishScreen(String uid, StreamType streamType) {
                sendEvent(new UserPublishScreenEvent(uid, streamType));
            }

            @Override
            public void onUserUnPublishStream(String uid, StreamType streamType) {
                sendEvent(new UserUnPublishStreamEvent(uid, streamType));
            }

            @Override
            public void onStreamStatus(StreamStats stats) {
                sendEvent(new StreamStatusEvent(stats.getReceivedVideoBitRate(), stats.getReceivedAudioBitRate(),
                        stats.getDecoderOutputFrameRate(), stats.getRendererOutputFrameRate(),
                        stats.getReceivedResolutionHeight(), stats.getReceivedResolutionWidth(),
                        stats.getVideoLossRate(), stats.getStallCount(), stats.getUid(), stats.getE2eDelay()));

                boolean isMainStream = isMainStream(stats.getUid());

                IStreamListener streamListener = mStreamListener;
                if (isMainStream && streamListener != null) {
                    streamListener.onStreamStats(stats);
                }

                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    ViewServiceImpl viewService = cloudContext.getServiceContainer().requireService(ViewServiceImpl.class);
                    MultiMediaStreamService.MultiStreamListener multiStreamListener = viewService.getMultiStreamListener();
                    // A uid the view service cannot map yields a null stream id and the
                    // multi-stream listener is skipped for it.
                    String streamId = viewService.findStreamId(stats.getUid());
                    if (multiStreamListener != null && streamId != null) {
                        multiStreamListener.onStreamStats(streamId, stats);
                    }

                    // Network quality is fed for every uid, main or not, whenever a cloud context
                    // exists.
                    cloudContext.getServiceContainer().requireService(NetworkServiceImpl.class).callNetworkQuality(isMainStream, stats);
                }
            }

            @Override
            public void onLocalVideoStateChanged(LocalVideoStreamState localVideoStreamState, LocalVideoStreamError localVideoStreamError) {
                sendEvent(new LocalVideoStreamEvent(localVideoStreamState, localVideoStreamError));
            }

            @Override
            public void onLocalAudioStateChanged(LocalAudioStreamState localAudioStreamState, LocalAudioStreamError localAudioStreamError) {
                sendEvent(new LocalAudioStreamEvent(localAudioStreamState, localAudioStreamError));
            }

            @Override
            public void onFirstLocalVideoFrameCaptured() {
                sendEvent(new LocalVideoCapture());
            }

            @Override
            public void onAudioPlaybackDeviceChanged(int deviceId) {
                sendEvent(AudioPlaybackDeviceChangedEvent.local(deviceId));
            }

            @Override
            public void onRemoteAudioPlaybackVolumeChanged(String uid, int volume) {
                sendEvent(AudioPlaybackVolumeChangedEvent.remote(uid, volume));
            }

            @Override
            public void onLocalStreamStatus(LocalStreamStats localStreamStats) {
                IStreamListener streamListener = mStreamListener;
                if (streamListener != null) {
                    streamListener.onLocalStreamStats(localStreamStats);
                }
            }

            @Override
            public void onRemoteVideoSizeChanged(String uid, int width, int height, int rotation) {
                sendEvent(new StreamVideoSizeChangeEvent(uid, width, height, rotation));
            }

            @Override
            public void onNetworkTypeChanged(int networkType) {
                sendEvent(new NetworkTypeChangeEvent(networkType));

                IPlayerListener phonePlayerListener = mPhonePlayerListener;
                if (phonePlayerListener != null) {
                    phonePlayerListener.onNetworkChanged(networkType);
                }

                IGamePlayerListener gamePlayerListener = mGamePlayerListener;
                if (gamePlayerListener != null) {
                    gamePlayerListener.onNetworkChanged(networkType);
                }
            }

            @Override
            public void onSubscribe(String uid, boolean isScreenShare) {

            }

            @Override
            public void onUnSubscribe(String uid, boolean isScreenShare) {
                sendEvent(new UnSubscribeEvent(uid, isScreenShare));
                mFirstVideoFramePlayStateChanged = true;
            }

            @Override
            public void onConnectionStateChanged(int connectionState, int connectionChangedReason) {
                sendEvent(new ConnectedStateChangeEvent(connectionState, connectionChangedReason));

                SDKContext.getMonitorService().reportCategory("event_onConnectionStateChanged", MapUtil.createMap(
                        Pair.create("state", connectionState),
                        Pair.create("reason", connectionChangedReason)
                ));

                IStreamListener streamListener = mStreamListener;
                if (streamListener != null) {
                    streamListener.onStreamConnectionStateChanged(connectionState);
                }
            }

            @Override
            public void onStreamRemove(StreamInfo streamInfo) {

            }

            @Override
            public void onStreamSubscribed(String uid, SimpleStreamSubscribeInfo info) {
                sendEvent(new StreamSubscribedEvent(uid, info));
            }

            @Override
            public void onEvent(String uid, String data) {
                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    cloudContext.getDataChannel().handleJsonEvent(uid, data);
                }
            }

            @Override
            public void onFirstRemoteVideoFrameDecoded(String uid, int width, int height) {
                sendEvent(new FirstRemoteVideoFrameEvent(uid, width, height));
            }

            @Override
            public void onFirstRemoteVideoFrameRendered(String uid, int width, int height) {
                sendEvent(new FirstRemoteVideoFrameRenderEvent(uid, width, height));

                SDKContext.getMonitorService().reportCategory(
                        "event_onFirstRemoteVideoFrameRendered",
                        MapUtil.createMap(
                                Pair.create("uid", uid),
                                Pair.create("streamWidth", width),
                                Pair.create("streamHeight", height)
                        )
                );

                notifyFirstRemoteVideoFrame(uid);
            }

            // Shared by the first-render callback and by later returns to the playing state, so
            // the app hears onFirstRemoteVideoFrame again when video resumes after a stop.
            private void notifyFirstRemoteVideoFrame(String uid) {
                boolean isMainStream = isMainStream(uid);
                IStreamListener streamListener = mStreamListener;
                if (streamListener != null && isMainStream) {
                    streamListener.onFirstRemoteVideoFrame(uid);
                }

                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    ViewServiceImpl viewService = cloudContext.getServiceContainer().requireService(ViewServiceImpl.class);
                    MultiMediaStreamService.MultiStreamListener multiStreamListener = viewService.getMultiStreamListener();
                    String streamId = viewService.findStreamId(uid);
                    if (multiStreamListener != null && streamId != null) {
                        multiStreamListener.onFirstRemoteVideoFrame(streamId);
                    }
                }
            }

            @Override
            public void onFirstRemoteAudioFrame(String uid) {
                sendEvent(new FirstRemoteAudioFrameEvent(uid));

                SDKContext.getMonitorService().reportCategory("event_onFirstRemoteAudioFrame", Collections.singletonMap("uid", uid));

                boolean isMainStream = isMainStream(uid);
                IStreamListener streamListener = mStreamListener;
                if (streamListener != null && isMainStream) {
                    streamListener.onFirstAudioFrame(uid);
                }

                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    ViewServiceImpl viewService = cloudContext.getServiceContainer().requireService(ViewServiceImpl.class);
                    MultiMediaStreamService.MultiStreamListener multiStreamListener = viewService.getMultiStreamListener();
                    String streamId = viewService.findStreamId(uid);
                    if (multiStreamListener != null && streamId != null) {
                        multiStreamListener.onFirstAudioFrame(streamId);
                    }
                }
            }

            @Override
            public void onVideoFramePlayStateChanged(String uid, int playState) {
                sendEvent(new VideoFramePlayStateChangedEvent(uid, playState));

                // The flag is one boolean for all uids, not per stream. For a sequence of play
                // states 1, 0, 1 the first 1 only clears the flag and the second 1 calls
                // notifyFirstRemoteVideoFrame; after onUnSubscribe the cycle starts over.
                if (playState == 1) {
                    if (mFirstVideoFramePlayStateChanged) {
                        mFirstVideoFramePlayStateChanged = false;
                    } else {
                        notifyFirstRemoteVideoFrame(uid);
                    }
                }
            }

            @Override
            public void onDetectDelayResult(boolean success, long ts, long delayInMs, int upLink, int downLink) {
                sendEvent(new DetectDelayResultEvent(success, ts, delayInMs, upLink, downLink));

                IStreamListener streamListener = mStreamListener;
                if (success && streamListener != null) {
                    streamListener.onDetectDelay(delayInMs);
                }
            }

            @Override
            public void onSDKSubscribeStateChanged(String uid, int subscribedStreamType, boolean isSub) {
                AcLog.v(TAG, "onSDKSubscribeStateChanged: uid = [" + uid + "], streamType = [" + subscribedStreamType + "], isSub = [" + isSub + "]");
                sendEvent(new SDKSubscribeStream(uid, subscribedStreamType, isSub));
            }

            @Override
            public void onSEImessageReceived(String uid, byte[] bytes) {
                // The raw SEI bytes are passed through unchanged to subscribers; nothing here
                // parses them.
                sendEvent(new SEIMessageEvent(uid, bytes));
            }

            @Override
            public void onRoomMessageReceived(String uid, String data) {
                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    cloudContext.getDataChannel().handleJsonEvent(uid, data);
                }
            }

            @Override
            public void onTokenWillExpire() {
                // Sent as a bare BaseEvent, so subscribers must use the exact name tokenExpired to
                // receive it.
                sendEvent(new BaseEvent("tokenExpired"));
            }

            @Override
            public void onBinaryEvent(String uid, byte[] bytes) {
                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    cloudContext.getDataChannel().handlePBEvent(uid, bytes);
                }
            }

            @Override
            public void onRoomBinaryMessageReceived(String uid, byte[] bytes) {
                CloudContext cloudContext = mCloudContext;
                if (cloudContext != null) {
                    cloudContext.getDataChannel().handlePBEvent(uid, bytes);
                }
            }

            @Override
            public void onRemoteJoin(SimpleUserInfo userInfo, int elapsed) {
                sendEvent(new RemoteJoinEvent(userInfo, elapsed));
            }

            @Override
            public void onRemoteLeave(String uid, int reason) {
                // Logged at info level before dispatch so a leave and its reason appear in the log
                // even with no subscriber.
                AcLog.i(TAG, "onRemoteLeave uid " + uid + " reason " + reason);
                sendEvent(new RemoteLeaveEvent(uid, reason));
            }

            // Without a cloud context no uid counts as main, so main-only callbacks are silently
            // skipped until setCloudContext is called.
            private boolean isMainStream(String uid) {
                CloudContext cloudContext = mCloudContext;
                return cloudContext != null && cloudContext.isMainStream(uid);
            }
        };
        return mCoreEngineListener;
    }

    /**
     * Callback for one event name; with sendEvent it runs on the main looper thread or on whatever
     * thread executeMain uses.
     */
    public interface Listener<T> {
        void onEvent(T event);
    }

    /**
     * Pairs a listener with the subscriber that registered it, so unsubscribe can remove all of
     * that subscriber's listeners by identity.
     */
    private class ListenerWrapper<T extends BaseEvent> {
        private final Object subscriber;
        private final Listener<T> listener;

        public ListenerWrapper(Object subscriber, Listener<T> listener) {
            this.subscriber = subscriber;
            this.listener = listener;
        }

        /**
         * A null listener is accepted at subscribe time and only logged when an event arrives,
         * instead of throwing during dispatch.
         */
        public void onEvent(T event) {
            if (listener != null) {
                listener.onEvent(event);
            } else {
                AcLog.d(TAG, "listener is null");
            }
        }

    }


}
