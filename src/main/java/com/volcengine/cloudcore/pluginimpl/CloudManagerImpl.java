/*
 * Runs one streaming session against a remote pod and tears it down again. play records monitoring
 * data and connects listeners to a DataBus. It then gets pod info, either straight from the config
 * or from a network start request that may go through a queue, and builds a core engine from that
 * pod info. The engine is started with a CloudContext that every registered service shares, and
 * stop undoes all of this under a session lock. Status is an AtomicInteger moving through 1, 2, 4,
 * 8 and 16. Most other public methods forward to a service fetched from the ServiceContainer or
 * act on the current engine and pod user id.
 */
package com.volcengine.cloudcore.pluginimpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameRenderEvent;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.probe.ProbeNetworkManager;
import com.volcengine.cloudcore.common.utils.CoreUtils;
import com.volcengine.cloudcore.common.utils.DeviceUtil;
import com.volcengine.cloudcore.common.utils.InstrumentationUtil;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.ScreenStateUtil;
import com.volcengine.cloudcore.engine.CoreConfig;
import com.volcengine.cloudcore.engine.EngineType;
import com.volcengine.cloudcore.engine.bytertcengine.RtcEngineProvider;
import com.volcengine.cloudcore.engine.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.engine.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.engine.coreengine.CoreByteRtcEngine;
import com.volcengine.cloudcore.engine.coreengine.EngineProvider;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.llamaengine.CoreLlamaEngine;
import com.volcengine.cloudcore.engine.llamaengine.LlamaInitInfo;
import com.volcengine.cloudcore.engine.proxyengine.RtcVideoEngine;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.Iodevice.IODeviceManagerImpl;
import com.volcengine.cloudcore.service.ServiceContainer;
import com.volcengine.cloudcore.service.apm.MonitorCrashServiceImpl;
import com.volcengine.cloudcore.service.clarity.ClarityServiceImpl;
import com.volcengine.cloudcore.service.clipBoard.ClipBoardServiceImpl;
import com.volcengine.cloudcore.service.datachannel.CommonDataChannelImpl;
import com.volcengine.cloudcore.service.filechannel.libfilechannelv2.FileChannelExtImpl;
import com.volcengine.cloudcore.service.gamepad.GamePadServiceImpl;
import com.volcengine.cloudcore.service.ground.AppSwitchServiceImpl;
import com.volcengine.cloudcore.service.ground.GameSwitchServiceImpl;
import com.volcengine.cloudcore.service.ime.TextInputServiceImpl;
import com.volcengine.cloudcore.service.location.LocationServiceImpl;
import com.volcengine.cloudcore.service.logger.LoggerService;
import com.volcengine.cloudcore.service.media.AudioServiceImpl;
import com.volcengine.cloudcore.service.media.CameraServiceImpl;
import com.volcengine.cloudcore.service.msgchannel.ChannelMessageChannelImpl;
import com.volcengine.cloudcore.service.multiuser.MultiuserServiceImpl;
import com.volcengine.cloudcore.service.multiuser.UserServiceImpl;
import com.volcengine.cloudcore.service.net.NetworkServiceImpl;
import com.volcengine.cloudcore.service.os.VibrateServiceImpl;
import com.volcengine.cloudcore.service.pod.GamePodControlServiceImpl;
import com.volcengine.cloudcore.service.pod.PodAppService;
import com.volcengine.cloudcore.service.pod.PodControlServiceImpl;
import com.volcengine.cloudcore.service.queue.QueueManager;
import com.volcengine.cloudcore.service.rendermode.VideoRenderManagerImpl;
import com.volcengine.cloudcore.service.sensor.SensorServiceImpl;
import com.volcengine.cloudcore.service.timer.TimerServiceImpl;
import com.volcengine.cloudcore.service.view.KeyEventServiceImpl;
import com.volcengine.cloudcore.service.view.TouchEventServiceImpl;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.GameGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.GamePodControlService;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IFileChannelExt;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.IProbeNetworkListener;
import com.volcengine.cloudphone.apiservice.LocalInputManager;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.PCIMEService;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.SensorService;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.TouchEventService;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.VideoRenderModeManager;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.MultiUserService;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.common.SDKContext;
import com.volcengine.common.contant.CommonErrorCode;
import com.volcengine.common.innerapi.CloudManager;
import com.volcengine.common.innerapi.MonitorService;
import com.volcengine.common.mountservice.MountServiceManager;
import com.volcengine.common.util.WindowUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CloudManager for one fixed service type. stop returns the status to 2 and clears
 * per-session state rather than discarding the object, so the same instance can be played again
 * after a stop.
 */
public class CloudManagerImpl implements CloudManager {
    private static final String TAG = "CloudManager";

    /**
     * Fixed at construction. It is compared against 1 and 2 to choose queueing, engine
     * pre-initialisation and RTC IDC caching, separately from the service type carried in each
     * config.
     */
    private final int mServiceType;
    /**
     * Holds 1 during construction, 2 once constructed or stopped, 4 after play passes its re-entry
     * check, 8 when the stream starts or resumes, and 16 when it pauses. play and stop compare it
     * with >=, so the numeric order of these values matters.
     */
    private final AtomicInteger mStatus;
    /**
     * Published by startPlay only after the engine has started, and read without the lock. Callers
     * therefore copy it into a local and null-check it before use.
     */
    private volatile PodInfo mPodInfo;
    private final LoggerService mLoggerService;
    private final NetService mNetService;
    /**
     * Shared by probeStart and the start request: its latest result is passed into every podStart
     * and QueueManager request.
     */
    private final ProbeNetworkManager mProbeNetworkManager;
    /**
     * The anonymous subclass registers every service in onCreateServices. The container is
     * initialised with the session's CloudContext in startPlay and released in releasePlay.
     * requireService looks services up by concrete class.
     */
    private final ServiceContainer mServiceContainer;
    /**
     * Created per session in startPlay and cleared in releasePlay. A null value makes
     * sendStartUpEvent a no-op.
     */
    private CloudContext mCloudContext;
    private final DataBus mDataBus;

    /**
     * Set by initPlay and cleared at the end of releasePlay. The start callback and the posted
     * container task both read a null value as "this session was stopped".
     */
    private volatile CloudConfig mConfig;
    /**
     * Holds at most one engine provider. Each getAndSet hands back the previous provider so that
     * its owner can release it, and stop empties the reference.
     */
    private final AtomicReference<EngineProvider> mEngineProviderRef;
    /**
     * Assigned in startPlay after the engine starts and cleared when releasePlay closes it. The
     * mute, app and pause calls treat null as "no running engine".
     */
    private ICoreEngine mCoreEngine;
    /**
     * Carries the DataBus subscriptions made in initPlay; stop unsubscribes them and drops the
     * helper.
     */
    private DataBus.SubscriberHelper mSubscriberHelper;
    /**
     * Exists only while a start request goes through the queue, which happens for service type 1
     * with addQueue set.
     */
    private QueueManager mQueueManager;

    /**
     * Serialises onPodInfoReady against stop, so a stop cannot interleave with building and
     * starting an engine for the same session.
     */
    private final Object mSessionLock;

    static {
        // Runs once when the class is loaded, before any instance exists.
        InstrumentationUtil.install();
        ScreenStateUtil.install();
    }

    /**
     * Builds the helpers this instance owns. The status moves from 1 to 2 by the end of the
     * constructor, which marks it ready for play.
     */
    public CloudManagerImpl(Integer serviceType) {
        mServiceType = serviceType;
        mStatus = new AtomicInteger(1);
        mLoggerService = new LoggerService();
        mNetService = new NetService();
        DeviceUtil.preInitInfo();
        mProbeNetworkManager = new ProbeNetworkManager();
        // Each class registered here is what the getter and control methods later fetch with
        // requireService. A class that is not listed cannot be returned by the container.
        mServiceContainer = new ServiceContainer() {
            @Override
            public void onCreateServices() {
                addService(new MonitorCrashServiceImpl());
                addService(new PodAppService());
                addService(new SensorServiceImpl());
                addService(new LocationServiceImpl());
                addService(new ViewServiceImpl());
                addService(new TextInputServiceImpl());
                addService(new KeyEventServiceImpl());
                addService(new TouchEventServiceImpl());
                addService(new VibrateServiceImpl());
                addService(new ChannelMessageChannelImpl());
                addService(new PodControlServiceImpl());
                addService(new GameSwitchServiceImpl());
                addService(new AppSwitchServiceImpl());
                addService(new CommonDataChannelImpl());
                addService(new GamePadServiceImpl());
                addService(new ClipBoardServiceImpl());
                addService(new ClarityServiceImpl());
                addService(new CameraServiceImpl());
                addService(new AudioServiceImpl());
                addService(new TimerServiceImpl());
                addService(new NetworkServiceImpl());
                addService(new TimerServiceImpl());
                addService(new MultiuserServiceImpl());
                addService(new TouchDelayDetectProxy());
                addService(new FileChannelExtImpl());
                addService(new VideoRenderManagerImpl());
                addService(new IODeviceManagerImpl());
                addService(new GamePodControlServiceImpl());
                addService(new UserServiceImpl());
            }
        };
        mDataBus = new DataBus();
        // Puts the instance in the idle state that play expects and that stop later returns to.
        setStatus(2);
        mEngineProviderRef = new AtomicReference<>();
        mSessionLock = new Object();
    }

    @Override
    public int getServiceType() {
        return mServiceType;
    }

    /**
     * 开始播放
     */
    @Override
    public void play(CloudConfig config, IPlayerListener playerListener, IGamePlayerListener gamePlayerListener) {
        // Re-entry is rejected while the status is 4 or more, so play can only succeed after
        // construction or after a stop.
        AcLog.d(TAG, "play: status " + mStatus.get());
        MonitorService monitorService = SDKContext.getMonitorService();
        JSONObject monitorConfig = SDKContext.getConfigService().getConfigJson("monitor_config");
        // The start_trace flag from the monitor config decides whether a stack trace of the
        // calling thread goes into the warning or start event, instead of a fixed text.
        boolean startTraceEnabled = monitorConfig.optBoolean("start_trace", false);
        // A second play without a stop in between changes nothing. Both listeners, when present,
        // receive WARNING_START_NO_STOP_BEFORE, and the method returns.
        if (mStatus.get() >= 4) {
            Pair<Integer, String> param = ErrorCode.WARNING_START_NO_STOP_BEFORE;
            String extra = startTraceEnabled ? Log.getStackTraceString(new Throwable()) : "already running";
            monitorService.reportError("event_onWarning", param.first, param.second, -1, extra, "warning");
            if (gamePlayerListener != null) {
                gamePlayerListener.onWarning(param.first, param.second);
            }
            if (playerListener != null) {
                playerListener.onWarning(param.first, param.second);
            }
            AcLog.d(TAG, "quit: return");
            return;
        }
        // The status is raised before any reporting or asynchronous work, so a repeated play call
        // that arrives during startup is rejected by the check above.
        setStatus(4);
        // The session opened here supplies the id that connectPodACEP captures and that the start
        // callback later compares against the current one.
        monitorService.beginSession(mServiceType, config);
        Map<String, Object> param = new HashMap<>(4);
        // The start parameters and an optional trace are reported together as one event_start
        // category.
        reportStartParams(config, param);
        param.put("trace", startTraceEnabled ? Log.getStackTraceString(new Throwable()) : "");
        monitorService.reportCategory("event_start", param);
        reportEnvironment();
        // initPlay must run before checkPlay, because checkPlay reports its errors through
        // mDataBus, which initPlay sets up with the listeners.
        initPlay(config, playerListener, gamePlayerListener);
        mNetService.init(config);
        boolean canPlay = checkPlay(config);
        // When the checks fail, the error or warning has already gone out through the DataBus, so
        // play returns without connecting.
        if (!canPlay) {
            return;
        }
        // Reached only when the account id is present.
        connectPod(config);
    }

    /**
     * The builder is serialised to a JSON string and parsed back into a JSONObject. If parsing
     * fails, the raw string is stored instead, so startParams holds either a JSONObject or a
     * String.
     */
    private void reportStartParams(CloudConfig config, Map<String, Object> param) {
        try {
            JSONObject paramsJsonObj = new JSONObject(getStartParamsJsonStr(config.getBuilder()));
            param.put("startParams", paramsJsonObj);
        } catch (JSONException ex) {
            param.put("startParams", getStartParamsJsonStr(config.getBuilder()));
            AcLog.e(TAG, ex.toString());
        }
    }

    private String getStartParamsJsonStr(CloudConfig.Builder builder) {
        // Serialises the builder with the SDK-wide JSON converter.
        return SDKContext.getJsonConverter().toJson(builder);
    }

    @Override
    public void probeStart(CloudConfig config, IProbeNetworkListener probeNetworkListener) {
        // Works independently of play: it initialises NetService with this config and starts a
        // network probe. The probe result is what later start requests pass along.
        mNetService.init(config);
        mProbeNetworkManager.init(SDKContext.getContext());
        mProbeNetworkManager.setProbeNetworkListener(probeNetworkListener);
        mProbeNetworkManager.start(mNetService, config);
    }

    @Override
    public void probeInterrupt() {
        // Cancels a running probe started by probeStart.
        mProbeNetworkManager.cancel();
    }

    /**
     * An empty account id is fatal: the error is sent and false returned. A negative auto-recycle
     * time only warns, so -1 gives WARNING_START_INVALID_AUTO_RECYCLE_TIME and play continues,
     * while 0 passes silently.
     */
    private boolean checkPlay(CloudConfig config) {
        if (TextUtils.isEmpty(SDKContext.getAccountId())) {
            android.util.Pair<Integer, String> status = CommonErrorCode.ERROR_INIT_ACCOUNT_ID_ILLEGAL;
            mDataBus.notifyOnError(status.first, status.second, true, true);
            return false;
        }

        if (config.getAutoRecycleTime() < 0) {
            Pair<Integer, String> status = ErrorCode.WARNING_START_INVALID_AUTO_RECYCLE_TIME;
            mDataBus.notifyOnWarning(status.first, status.second, 0, "");
        }
        return true;
    }

    private void reportEnvironment() {
        // Runs on the IO executor, so the emulator check does not block the thread that called
        // play.
        SDKContext.getExecutorsService().getIOExecutor().execute(() -> {
            MonitorService monitorService = SDKContext.getMonitorService();
            Map<String, Object> envParam = new HashMap<>();
            envParam.put("key_simulator", SDKContext.checkSimulator());
            monitorService.reportCategory("event_checkEnvironment", Collections.singletonMap("startParams", JsonUtil.convertMapToJSONObject(envParam)));
        });
    }

    @Override
    public void resetToken(String ak, String sk, String token) {
        // All three values are required. A null value throws NullPointerException before
        // NetService is touched.
        Objects.requireNonNull(ak);
        Objects.requireNonNull(sk);
        Objects.requireNonNull(token);
        mNetService.resetToken(ak, sk, token);
    }

    private void initPlay(CloudConfig config, IPlayerListener playerListener, IGamePlayerListener gamePlayerListener) {
        AcLog.d(TAG, "initPlay: config " + config);
        // Stored before the DataBus is wired, so later steps and callbacks can read the current
        // session's config from mConfig.
        mConfig = config;
        mDataBus.init(this, config.getStreamListener(), playerListener, gamePlayerListener);
        mSubscriberHelper = mDataBus.getSubscriberHelper(this);
        // The first rendered remote frame sends a start-up message for that frame's uid over the
        // data channel.
        mSubscriberHelper.subscribe("firstRemoteVideoRenderFrame", (FirstRemoteVideoFrameRenderEvent v) -> sendStartUpEvent(v.uid));
        // These subscriptions are what drive the status after start: streamStarted and
        // streamResumed set it to 8, and streamPaused sets it to 16.
        mSubscriberHelper.subscribe("streamStarted", v -> setStatus(8));
        mSubscriberHelper.subscribe("streamResumed", v -> setStatus(8));
        mSubscriberHelper.subscribe("streamPaused", v -> setStatus(16));
    }

    private void startPlay(PodInfo podInfo, ICoreEngine coreEngine, CloudConfig config) {
        AcLog.d(TAG, "cloud manager init success");
        // The engine listener is attached before start, so events raised while the engine starts
        // reach the DataBus.
        coreEngine.setCoreEngineListener(mDataBus.requireCoreEngineListener());

        Context context = SDKContext.getContext();
        // One CloudContext bundles the engine, config, pod info, services, this manager, DataBus
        // and NetService. Services receive it through the container init below.
        mCloudContext = new CloudContext(coreEngine, config, podInfo, mServiceContainer, this, mDataBus, mNetService);
        mDataBus.setCloudContext(mCloudContext);

        // Services and mount services are initialised before coreEngine.start, so they are in
        // place when the engine begins producing events.
        mServiceContainer.init(mCloudContext);

        MountServiceManager.getInstance().init(context, mCloudContext.getMountServiceMap());

        mDataBus.triggerBeforeStart();
        coreEngine.start();
        // mPodInfo and mCoreEngine are published only after start. Until then, getters that check
        // them for null stay no-ops.
        mPodInfo = podInfo;
        mCoreEngine = coreEngine;
    }

    public CloudConfig getConfig() {
        return mConfig;
    }

    private void connectPod(CloudConfig config) {
        // Pod info supplied in the config skips the network start request entirely and goes
        // straight to engine creation.
        PodInfo outPodInfo = config.getPodInfo();
        if (outPodInfo != null) {
            // 走出参构建 podInfo
            connectPodOut(outPodInfo, config);
        } else {
            // 走连接 ACEP 流程
            connectPodACEP(config);
        }
    }

    private void connectPodOut(PodInfo outPodInfo, CloudConfig config) {
        onPodInfoReady(outPodInfo, config);
    }

    private void connectPodACEP(CloudConfig config) {
        // The session id is captured now, so a response that arrives after a stop or a new play
        // can be recognised as stale.
        String sessionId = SDKContext.getMonitorService().getCurrentSessionId();
        SDKContext.getMonitorService().reportOnlyEvent("event_connectPodACEP");
        ViewGroup container = config.requireContainer();
        // A remote window size above zero in both dimensions lets the request start at once.
        // Otherwise it waits for the container to be laid out.
        boolean win = config.getRemoteWindowWidth() > 0 && config.getRemoteWindowHeight() > 0;
        if (win) {
            podStart(config, sessionId);
        } else if (container != null) {
            // View.post queues the task on the UI thread's message queue. The task re-reads
            // mConfig because stop may have cleared it in the meantime, and a null value then
            // abandons the start.
            container.post(() -> {
                CloudConfig cloudConfig = this.mConfig;
                if (cloudConfig == null) return;
                // Only for service type 1 with no screen param set is the param filled from the
                // hosting activity's window.
                if (TextUtils.isEmpty(cloudConfig.getScreenParam()) && cloudConfig.getServiceType() == 1) { // 游戏透传给服务端尺寸信息
                    specialShapedScreenAdapt(cloudConfig, container);
                }
                podStart(cloudConfig, sessionId);
            });
        }
    }

    private void specialShapedScreenAdapt(CloudConfig config, View container) {
        // If the container is not inside an activity, the config is left unchanged.
        Activity activity = WindowUtil.getActivity(container);
        if (activity == null) return;
        config.setScreenParam(WindowUtil.getWindowParam(activity));
    }

    private void podStart(CloudConfig config, String sessionId) {
        // Guards against a null config from the posted path.
        if (config == null) {
            return;
        }
        // With the queue path, QueueManager receives the same start callback, so queued and direct
        // starts finish through the same handling.
        if (mServiceType == 1 && config.isAddQueue()) {
            mQueueManager = new QueueManager(mNetService, config, sessionId, mProbeNetworkManager.getResult(), mDataBus.getGamePlayerListener(), getStartCallBack(config, sessionId));
            mQueueManager.addQueue();
        } else {
            callPodStart(config, sessionId);
        }
    }

    private void callPodStart(CloudConfig config, String sessionId) {
        // The engine provider is prepared before the request is sent, not after the response.
        tryPreInitCoreEngine(config);
        mNetService.podStart(config, sessionId, mProbeNetworkManager.getResult(), getStartCallBack(config, sessionId));
    }

    private NetService.NetCallBack getStartCallBack(CloudConfig config, String sessionId) {
        // Both outcomes first check isAlreadyStopped, so a response for a stopped or superseded
        // session is dropped with a warning log.
        return new NetService.NetCallBack() {
            @Override
            public void onSuccess(String result, String responseBody) {
                AcLog.d(TAG, "connectPodACEP() success:" + responseBody);
                SDKContext.getMonitorService().reportOnlyEvent("event_podStartOnSuccess");
                if (isAlreadyStopped(sessionId)) {
                    AcLog.w(TAG, "podStart onSuccess: internal state error already stopped");
                    return;
                }
                // Only a response for the live session reaches pod-info parsing and engine
                // creation.
                handlePodStartResponse(result, config);
            }

            @Override
            public void onFail(Pair<Integer, String> errInfo, Pair<Integer, String> originErr) {
                AcLog.d(TAG, "connectPodACEP() fail:" + originErr.first + " " + originErr.second);
                if (isAlreadyStopped(sessionId)) {
                    AcLog.w(TAG, "podStart onFail: internal state error already stopped");
                    return;
                }
                // The mapped errInfo goes to the listeners, while originErr is only logged.
                mDataBus.notifyOnError(errInfo.first, errInfo.second, true, false);
            }

            // A session counts as stale when the status is 2, when mConfig has been cleared, or
            // when the current monitoring session id differs from the one captured at start. For
            // example, if play A is stopped and play B begins, A's late response carries A's id
            // and is ignored.
            private boolean isAlreadyStopped(String startSId) {
                if (mStatus.get() == 2) return true;
                CloudConfig cloudConfig = mConfig;
                if (cloudConfig == null) return true;
                String lastPlaySId = SDKContext.getMonitorService().getCurrentSessionId();
                return !TextUtils.equals(startSId, lastPlaySId);
            }
        };
    }

    private void tryPreInitCoreEngine(CloudConfig config) {
        // Only service type 2 pre-creates a provider. Any previous provider is swapped out and
        // released, so at most one is held at a time.
        if (mServiceType == 2) {
            EngineProvider provider = new RtcEngineProvider();
            EngineProvider preEngineProvider = mEngineProviderRef.getAndSet(provider);
            if (preEngineProvider != null) {
                preEngineProvider.release();
            }
            provider.prepare(config);
        }
    }

    private void handlePodStartResponse(String data, CloudConfig config) {
        // A null result means the response could not be turned into pod info and is reported as
        // ERROR_START_REQUEST_GENERAL.
        PodInfo podInfo = NetService.convertPodInfo(data, config);
        if (podInfo == null) {
            Pair<Integer, String> errorParam = ErrorCode.ERROR_START_REQUEST_GENERAL;
            mDataBus.notifyOnError(errorParam.first, errorParam.second, true, true);
            return;
        }

        onPodInfoReady(podInfo, config);
    }

    private void onPodInfoReady(PodInfo podInfo, CloudConfig config) {
        // Held for the whole engine setup so that stop, which takes the same lock, cannot run
        // halfway through it.
        synchronized (mSessionLock) {
            // The media list is built from the config first. Without a ready main-screen stream,
            // ERROR_STREAM_ID_NOT_EXIST is reported and no engine is created.
            podInfo.initMediaList(config);
            if (!podInfo.isMainScreenReady()) {
                Pair<Integer, String> errorParam = ErrorCode.ERROR_STREAM_ID_NOT_EXIST;
                mDataBus.notifyOnError(errorParam.first, errorParam.second, true, true);
                return;
            }
            AcLog.d(TAG, "podStart: " + podInfo);
            MonitorService monitorService = SDKContext.getMonitorService();
            // These ids are attached to the monitoring session, so later events in this session
            // carry them.
            monitorService.addSessionExtra("podId", podInfo.getPod_id());
            monitorService.addSessionExtra("roomId", podInfo.getRoom_id());
            monitorService.addSessionExtra("rtcAppId", podInfo.getRtc_app_id());
            monitorService.addSessionExtra("reservedId", podInfo.getReservedId());
            monitorService.addSessionExtra("delivery", podInfo.getMedia_provider());

            // The proxy route is logged only when both the LMS IP and port are set. A port of 0
            // counts as no proxy.
            if (podInfo.getLmsIP() != null && podInfo.getLmsPort() != 0) {
                AcLog.d(TAG, "connect pod " + podInfo.getEip() + ":" + podInfo.getPort() + " with proxy " + podInfo.getLmsIP() + ":" + podInfo.getLmsPort());
            }
            initEngineAndStartPlay(podInfo, config);
            AcLog.d(TAG, "podStart: user = " + config.getRotation() + ", pod = " + podInfo.getRotation());
        }

    }

    @Override
    public void resumePlay() {
        AcLog.d(TAG, "resumePlay: status " + mStatus.get());
        // The resume is reported before the null checks, so it is recorded even when there is no
        // running session.
        SDKContext.getMonitorService().reportMetric("event_resume",
                Collections.singletonMap("event_time", SDKContext.getMonitorService().getPlayElapsedTime()));
        CloudConfig config = mConfig;
        ICoreEngine coreEngine = mCoreEngine;

        if (config == null || coreEngine == null) {
            return;
        }

        PodInfo podInfo = mPodInfo;
        // Branches on the config's service type, not mServiceType. Type 2 resumes only the pod
        // user's stream, and only if it is subscribed. Type 1 notifies game pod control and then
        // resumes every stream. Any other type reports and does nothing more.
        int serviceType = config.getServiceType();
        if (serviceType == 2) {
            if (podInfo != null && coreEngine.isSubscribedStream(podInfo.getPod_user_id())) {
                coreEngine.resume(podInfo.getPod_user_id());
            }
        }

        if (serviceType == 1) {
            mServiceContainer.requireService(GamePodControlServiceImpl.class).handResume();
            coreEngine.resumeAll();
        }
    }

    @Override
    public void pause() {
        SDKContext.getMonitorService().reportMetric("event_pause",
                Collections.singletonMap("event_time", SDKContext.getMonitorService().getPlayElapsedTime()));
        // Already paused means a no-op, although the pause metric is still reported above.
        if (mStatus.get() == 16) {
            return;
        }
        AcLog.d(TAG, "pause , last status" + mStatus.get());
        CloudConfig config = mConfig;
        ICoreEngine coreEngine = mCoreEngine;
        if (config == null || coreEngine == null) {
            return;
        }
        PodInfo podInfo = mPodInfo;
        int serviceType = config.getServiceType();
        if (serviceType == 2) {
            if (podInfo != null && coreEngine.isSubscribedStream(podInfo.getPod_user_id())) {
                coreEngine.pause(podInfo.getPod_user_id());
            }
        }
        // For type 1 the engine pauses first and game pod control is told afterwards, which is the
        // reverse of the order used in resumePlay.
        if (serviceType == 1) {
            coreEngine.pauseAll();
            mServiceContainer.requireService(GamePodControlServiceImpl.class).handlePause();
        }
    }

    @Override
    public void stop(boolean user) {
        // The whole teardown runs under the session lock, in this order: report, release the
        // session, release the provider, reset the DataBus, unsubscribe, end the monitoring
        // session, reset the status.
        synchronized (mSessionLock) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("isUserStop", user);
            params.put("key_status", mStatus.get());
            JSONObject monitorConfig = SDKContext.getConfigService().getConfigJson("monitor_config");
            // The stop_trace flag from the monitor config decides whether the caller's stack trace
            // is attached to event_stop.
            boolean traceEnabled = monitorConfig.optBoolean("stop_trace", false);
            params.put("trace", traceEnabled ? Log.getStackTraceString(new Throwable()) : "");
            SDKContext.getMonitorService().reportCategory("event_stop", params);
            AcLog.d(TAG, "stop , last status" + mStatus.get());
            releasePlay();

            // The pre-created provider is taken out and released here, so the next play starts
            // without one.
            EngineProvider engineProvider = mEngineProviderRef.getAndSet(null);
            if (engineProvider != null) {
                engineProvider.release();
            }

            mDataBus.reset();
            if (mSubscriberHelper != null) {
                mSubscriberHelper.unsubscribe();
                mSubscriberHelper = null;
            }
            // Read before the status is reset below, so it tells whether play got past its
            // re-entry check.
            boolean sessionStarted = mStatus.get() >= 4;
            SDKContext.getMonitorService().endSession(mServiceType, sessionStarted);
            // Any status from 2 upward returns to 2, which lets the next play through.
            if (mStatus.get() >= 2) {
                setStatus(2);
            }
        }
    }

    private void releasePlay() {
        AcLog.d(TAG, "release play");
        // Network work is released first, before the session objects it might report into are torn
        // down.
        mNetService.release();
        CloudContext cloudContext = mCloudContext;
        if (cloudContext != null) {
            // The session-close message is sent before the context is released and cleared.
            cloudContext.getDataChannel().sendMsgBusinessSessionClose();
            cloudContext.release();
            mCloudContext = null;
        }
        ICoreEngine coreEngine = mCoreEngine;
        if (coreEngine != null) {
            // The engine is closed after its context has been released, and the field is cleared
            // so that engine-dependent calls become no-ops.
            coreEngine.closeEngine();
            mCoreEngine = null;
        }
        QueueManager queueManager = mQueueManager;
        if (queueManager != null) {
            // A queue still waiting is stopped, so it cannot start a pod for a session that has
            // ended.
            queueManager.stop();
            mQueueManager = null;
        }

        mServiceContainer.release();

        MountServiceManager.getInstance().release();

        mProbeNetworkManager.release();
        // Cleared last. The start callback and the posted container task treat a null config as
        // "stopped".
        mConfig = null;
    }

    @Override
    public void restart() {
        // Delegates to the pod control service and leaves the local status unchanged.
        mServiceContainer.requireService(PodControlServiceImpl.class).restart();
    }

    @Override
    public PodControlService getPodControlService() {
        return mServiceContainer.requireService(PodControlServiceImpl.class);
    }

    @Override
    public IMessageChannel getMessageChannel() {
        return mServiceContainer.requireService(ChannelMessageChannelImpl.class);
    }

    @Override
    public IFileChannelExt getFileChannelExt() {
        return mServiceContainer.requireService(FileChannelExtImpl.class);
    }

    @Override
    public FileExchange getFileExchange() {
        // The same FileChannelExtImpl instance backs both getFileChannelExt and getFileExchange.
        return mServiceContainer.requireService(FileChannelExtImpl.class);
    }

    @Override
    public StreamProfileManager getClarityService() {
        return mServiceContainer.requireService(ClarityServiceImpl.class);
    }

    @Override
    public CameraManager getCameraManager() {
        return mServiceContainer.requireService(CameraServiceImpl.class);
    }

    @Override
    public AudioService getAudioService() {
        return mServiceContainer.requireService(AudioServiceImpl.class);
    }

    @Override
    public LocationService getLocationServiceImpl() {
        return mServiceContainer.requireService(LocationServiceImpl.class);
    }

    @Override
    public GameGroundSwitchManager getGameGroundSwitchManager() {
        return mServiceContainer.requireService(GameSwitchServiceImpl.class);
    }

    @Override
    public AppGroundSwitchManager getAppGroundSwitchManager() {
        return mServiceContainer.requireService(AppSwitchServiceImpl.class);
    }

    @Override
    public VideoRenderModeManager getVideoRenderModeManager() {
        return mServiceContainer.requireService(VideoRenderManagerImpl.class);
    }

    @Override
    public int getStatus() {
        // Returns one of 1, 2, 4, 8 or 16, as set by setStatus.
        return mStatus.get();
    }

    private void setStatus(int status) {
        // Each transition is logged as old-->new, which makes status changes traceable in logs.
        AcLog.d(TAG, "setStatus: " + mStatus.get() + "-->" + status);
        mStatus.set(status);
    }

    @Override
    public void rotate(int rotation) {
        // The rotation is reported on every call but applied only once pod info is known, to the
        // pod user's view.
        SDKContext.getMonitorService().reportCategory("event_rotation", MapUtil.createMap(Pair.create("rotation", rotation)));
        PodInfo podInfo = mPodInfo;
        if (podInfo != null) {
            mServiceContainer.requireService(ViewServiceImpl.class).rotateByUid(podInfo.getPod_user_id(), rotation);
        }
    }

    @Override
    public boolean isPlaying() {
        // True only at 8. A paused session (16) and a session still connecting (4) both return
        // false.
        return mStatus.get() == 8;
    }

    private void initEngineAndStartPlay(PodInfo podInfo, CloudConfig config) {
        CoreConfig coreConfig;
        // A media provider of "llama" or "llama20" selects the llama engine built from
        // LlamaInitInfo. Any other value, including null, selects the byte RTC engine built from
        // RtcInitInfo.
        if (TextUtils.equals(podInfo.getMedia_provider(), "llama") || TextUtils.equals(podInfo
                .getMedia_provider(), "llama20")) {
            // The boe flag comes from mConfig's debug config and defaults to false.
            LlamaInitInfo initInfo = new LlamaInitInfo(podInfo.getMedia_provider(), podInfo.getRtc_app_id(), config.getUserId(),
                    podInfo.getPod_user_id(), podInfo.getEip(), podInfo.getPort(), podInfo.getRoom_id(),
                    podInfo.getGameId(), podInfo.getMedia_token(), podInfo.getRotation().toRotation(),
                    1, true, null, podInfo.getVideo_stream_profile_id(),
                    podInfo.getExtraMap().get("vpaas_config"), podInfo.getPod_id(), podInfo.getProductId(), podInfo.getAccountId(),
                    mConfig.getDebugConfig().optBoolean("boe", false), podInfo.getPreJoinRoomData());
            coreConfig = new CoreConfig.Builder().context(SDKContext.getContext()).llamaRtcEngine(initInfo)
                    .localUserId(config.getUserId())
                    .deviceId(SDKContext.getDid())
                    .build();
        } else {
            RtcInitInfo initInfo = new RtcInitInfo(podInfo.getPod_id(), podInfo.getRtc_app_id(), config.getUserId(), podInfo.getPod_user_id(),
                    podInfo.getRoom_id(), podInfo.getToken(), podInfo.getExpected_rtc_idc(), config.getDebugConfig(),
                    false, podInfo.getRtc_business_id(), config.getStreamType(), podInfo.getMediaDeviceId(), config.getServiceType());
            // The provider passed here is null unless tryPreInitCoreEngine ran for this session,
            // which happens only for service type 2 with a network start request.
            coreConfig = new CoreConfig.Builder().context(SDKContext.getContext()).byteRtcEngine(initInfo)
                    .localUserId(config.getUserId())
                    .deviceId(SDKContext.getDid())
                    .engineProvider(mEngineProviderRef.get())
                    .build();
            // （PC 模式）缓存本次请求的 RTC AppId
            if (mServiceType == 2) {
                // Caches the RTC app id for this product for later use.
                CoreUtils.setCachedAppId(config.getProductId(), podInfo.getRtc_app_id());
                boolean allowUseExpectedRtcIdc = CoreUtils.allowUseExpectedRtcIdc(config.getDebugConfig());
                // 读取缓存的预期登录机房
                String rtcIDC = CoreUtils.getCachedExpectedRtcIdc();
                // If cached-IDC use is allowed and the cached expected IDC differs from the pod's
                // value, the pre-created provider is released. For example, a cached value A
                // against a pod value B releases it, while A against A keeps it.
                if (allowUseExpectedRtcIdc && !Objects.equals(rtcIDC, podInfo.getExpected_rtc_idc())) {
                    AcLog.d(TAG, "The expected_rtc_idc has changed! The pre-created RTC engine must be destroyed!");
                    EngineProvider provider = coreConfig.getEngineProvider();
                    if (provider != null) {
                        provider.release();
                    }
                }
                // The cache is updated whatever the comparison gave, so the next session compares
                // against this pod's value.
                CoreUtils.setCachedExpectedRtcIdc(podInfo.getExpected_rtc_idc());
            }
        }
        // 创建 引擎
        ICoreEngine coreEngine = createCoreEngine(coreConfig);
        if (coreEngine != null) {
            // debug.join_room_delay is in seconds. A value of 2 runs startPlay on the main
            // executor after 2000 ms, while 0 or a negative value starts at once on the current
            // thread.
            long joinRoomDelay = config.getDebugConfig().optLong("debug.join_room_delay", 0);
            if (joinRoomDelay > 0) {
                // On the delayed path startPlay runs later on the main thread. Engine creation and
                // the engine itself already exist by then.
                SDKContext.getExecutorsService().executeMainDelay(() -> {
                    SDKContext.getMonitorService().reportOnlyEvent("event_createCoreEngineSuccess");
                    startPlay(podInfo, coreEngine, config);
                }, joinRoomDelay * 1000L);
            } else {
                SDKContext.getMonitorService().reportOnlyEvent("event_createCoreEngineSuccess");
                startPlay(podInfo, coreEngine, config);
            }
        } else {
            // A null engine, whether from an unknown engine type or a failed create, is reported
            // as ERROR_CREATE_ENGINE_ERROR.
            Pair<Integer, String> param = ErrorCode.ERROR_CREATE_ENGINE_ERROR;
            mDataBus.notifyOnError(param.first, param.second, true, false);
        }
    }

    /**
     * BYTE_RTC uses RtcVideoEngine when the useRtcProxy debug flag (default true) is set and the
     * proxy SDK is present, and CoreByteRtcEngine otherwise. LLAMA uses CoreLlamaEngine, and any
     * other type returns null. Crash extras and the log line record the engine type and version,
     * for example "engine_type=BYTE_RTC, engine_version=<version>".
     */
    private ICoreEngine createCoreEngine(CoreConfig config) {
        SDKContext.getMonitorService().reportOnlyEvent("event_createCoreEngine");
        StringBuilder sInfo = new StringBuilder("engine_type=");
        sInfo.append(config.getEngineType()).append(", ");
        MonitorCrashServiceImpl monitorCrashService = mServiceContainer.requireService(MonitorCrashServiceImpl.class);
        ICoreEngine engine = null;
        if (config.getEngineType() == EngineType.BYTE_RTC) {
            RtcInitInfo initInfo = config.getRtcInitInfo();
            // Crash extras are added only when both the init info and the crash service are
            // available.
            if (initInfo != null && monitorCrashService != null) {
                monitorCrashService.putExtra("engine_name", config.getEngineType().toString());
                monitorCrashService.putExtra("rtc_business_id", initInfo.rtc_business_id);
            }
            // Reads mConfig rather than a parameter, so it depends on initPlay having set the
            // config for this session.
            boolean useRtcProxy = mConfig.getDebugConfig().optBoolean("useRtcProxy", true);
            if (useRtcProxy && RtcVideoEngine.isProxySDKExist()) {
                AcLog.d(TAG, "select engine RtcVideoEngine");
                engine = RtcVideoEngine.create(config);
            } else {
                AcLog.d(TAG, "select engine CoreByteRtcEngine");
                engine = CoreByteRtcEngine.create(config);
            }
        } else if (config.getEngineType() == EngineType.LLAMA) {
            if (config.getLlamaInitInfo() != null && monitorCrashService != null) {
                monitorCrashService.putExtra("engine_name", config.getEngineType().toString());
            }
            engine = CoreLlamaEngine.create(config);
        }
        // The version is appended only for a created engine, so a failure logs just the engine
        // type.
        if (engine != null) {
            if (monitorCrashService != null) {
                monitorCrashService.putExtra("engine_version", engine.getVersion());
            }
            sInfo.append("engine_version=")
                    .append(engine.getVersion());
        }
        AcLog.d(TAG, "createCoreEngine: " + sInfo);
        return engine;
    }

    /**
     * 静音远端音频
     *
     * @param mute true - 静音 / false - 放开静音
     */
    @Override
    public void muteAudio(boolean mute) {
        // The metric is reported on every call. The mute applies to the pod user's remote audio
        // only while both an engine and pod info exist.
        SDKContext.getMonitorService().reportMetric("event_user_mute", LogCollectionUtil.createMap(LogCollectionUtil.Metric("NA", mute)));
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        if (coreEngine != null && podInfo != null) {
            coreEngine.muteAudio(podInfo.getPod_user_id(), mute);
        }
    }

    /**
     * Returns false before a session has started or after stop, when no engine is held.
     */
    @Override
    public boolean isAudioMuted() {
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        if (coreEngine != null && podInfo != null) {
            return coreEngine.isAudioMuted(podInfo.getPod_user_id());
        }
        return false;
    }

    /**
     * mute远端视频
     *
     * @param mute true - 静音 / false - 放开静音
     */
    @Override
    public void muteVideo(boolean mute) {
        // Same pattern as muteAudio, applied to the pod user's remote video.
        SDKContext.getMonitorService().reportMetric("event_mute_video", Collections.singletonMap("NA", mute));
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        if (coreEngine != null && podInfo != null) {
            coreEngine.muteVideo(podInfo.getPod_user_id(), mute);
        }
    }

    @Override
    public boolean isVideoMuted() {
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        if (coreEngine != null && podInfo != null) {
            return coreEngine.isVideoMuted(podInfo.getPod_user_id());
        }
        return false;
    }

    /**
     * 是否开启麦克风
     */
    @Override
    public boolean isOpenMic() {
        // False when there is no engine; otherwise the engine reports whether local audio is
        // enabled.
        ICoreEngine coreEngine = mCoreEngine;
        return coreEngine != null && coreEngine.isEnableLocalAudio();
    }

    /**
     * 启动app
     */
    @Override
    public void launchApp(String appName) {
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        // Also requires the engine to be prepared. A call made before that is ignored without any
        // error.
        if (coreEngine != null && podInfo != null && coreEngine.isPrepared()) {
            mServiceContainer.requireService(PodAppService.class).launchApp(podInfo.getPod_user_id(), appName);
        }
    }

    /**
     * 关闭app
     */
    @Override
    public void closeApp(String appName) {
        ICoreEngine coreEngine = mCoreEngine;
        PodInfo podInfo = mPodInfo;
        // Same preconditions as launchApp.
        if (coreEngine != null && podInfo != null && coreEngine.isPrepared()) {
            mServiceContainer.requireService(PodAppService.class).closeApp(podInfo.getPod_user_id(), appName);
        }
    }

    /**
     * 打开麦克风
     */
    @Override
    public void turnOnMic() {
        // turnOnMic, turnOffMic and enableMic all route to setEnableSendAudioStream on the audio
        // service.
        mServiceContainer.requireService(AudioServiceImpl.class).setEnableSendAudioStream(true);
    }

    /**
     * 关闭麦克风
     */
    @Override
    public void turnOffMic() {
        mServiceContainer.requireService(AudioServiceImpl.class).setEnableSendAudioStream(false);
    }

    @Override
    public void enableMic(boolean enable) {
        mServiceContainer.requireService(AudioServiceImpl.class).setEnableSendAudioStream(enable);
    }

    @Override
    public void enableAccelSensor(boolean enable) {
        // Each sensor toggle below sets one sensor's state on the same sensor service.
        mServiceContainer.requireService(SensorServiceImpl.class).setAccelerometerSensorState(enable);
    }

    @Override
    public void enableGyroscopeSensor(boolean enable) {
        mServiceContainer.requireService(SensorServiceImpl.class).setGyroSensorState(enable);
    }

    @Override
    public void enableGravitySensor(boolean enable) {
        mServiceContainer.requireService(SensorServiceImpl.class).setGravitySensorState(enable);
    }

    @Override
    public void enableOrientationSensor(boolean enable) {
        mServiceContainer.requireService(SensorServiceImpl.class).setOrientationSensorState(enable);
    }

    @Override
    public void enableMagneticSensor(boolean enable) {
        mServiceContainer.requireService(SensorServiceImpl.class).setMagneticSensorState(enable);
    }

    @Override
    public void enableVibrator(boolean enable) {
        mServiceContainer.requireService(VibrateServiceImpl.class).setEnable(enable);
    }

    @Override
    public void enableLocationService(boolean enable) {
        mServiceContainer.requireService(LocationServiceImpl.class).enableLocationService(enable);
    }

    public PodInfo getPodInfo() {
        return mPodInfo;
    }

    private void sendStartUpEvent(String uid) {
        // Reads the context once into a local. After releasePlay clears it, the event is silently
        // skipped.
        CloudContext cloudContext = mCloudContext;
        if (cloudContext != null) {
            cloudContext.getDataChannel().sendMsgBusinessStartUp(uid, 7);
            AcLog.d(TAG, "sendStartUpEvent ");
        }
    }

    /**
     * 发送 keyevent
     */
    @Override
    public int sendKeyEvent(int keyCode) {
        // checkKeyCode returns 0 for an acceptable code. Any nonzero result is returned to the
        // caller unchanged and no event is sent.
        KeyEventServiceImpl keyEventService = mServiceContainer.requireService(KeyEventServiceImpl.class);
        int code = keyEventService.checkKeyCode(keyCode);
        if (code == 0) {
            return keyEventService.sendKeyEvent(keyCode);
        }
        return code;
    }

    @Override
    public int sendKeyEvent(int action, int keyCode) {
        KeyEventServiceImpl keyEventService = mServiceContainer.requireService(KeyEventServiceImpl.class);
        int code = keyEventService.checkKeyCode(keyCode);
        if (code == 0) {
            // The two-argument form applies the same key-code check before sending both action and
            // code.
            return keyEventService.sendKeyEvent(action, keyCode);
        }
        return code;
    }

    @Override
    public void volumeUp() {
        // The volume keys bypass checkKeyCode and discard the send result.
        mServiceContainer.requireService(KeyEventServiceImpl.class).sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
    }

    @Override
    public void volumeDown() {
        mServiceContainer.requireService(KeyEventServiceImpl.class).sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    @Override
    public IClipBoardServiceManager getClipBoardServiceManager() {
        return mServiceContainer.requireService(ClipBoardServiceImpl.class);
    }

    @Override
    public MultiUserService getMultiUserService() {
        return mServiceContainer.requireService(MultiuserServiceImpl.class);
    }

    @Override
    public GamePadService getGamePadService() {
        return mServiceContainer.requireService(GamePadServiceImpl.class);
    }

    @Override
    public ICommonDataChannel getCommonDataChannel() {
        return mServiceContainer.requireService(CommonDataChannelImpl.class);
    }

    @Override
    public MultiMediaStreamService getMultiMediaStreamService() {
        // ViewServiceImpl also serves as the multi-media stream service.
        return mServiceContainer.requireService(ViewServiceImpl.class);
    }

    @Override
    public void setInterceptTouchEvent(boolean isIntercept) {
        // Interception is keyed by the pod's main stream id and is ignored until pod info exists.
        PodInfo podInfo = mPodInfo;
        if (podInfo != null) {
            mServiceContainer.requireService(ViewServiceImpl.class).setInterceptTouchEvent(podInfo.getStreamId(), isIntercept);
        }
    }

    @Override
    public boolean isInterceptTouch() {
        PodInfo podInfo = mPodInfo;
        // Returns false before pod info exists.
        return podInfo != null && mServiceContainer.requireService(ViewServiceImpl.class).isInterceptTouchEvent(podInfo.getStreamId());
    }

    @Override
    public String getDebugData() {
        // Returns the current monitoring session id, the same id that start callbacks compare
        // against.
        return SDKContext.getMonitorService().getCurrentSessionId();
    }

    @Override
    public LocalInputManager getInputMethodManager() {
        return mServiceContainer.requireService(TextInputServiceImpl.class);
    }

    @Override
    public PCIMEService getPCIMEService() {
        // TextInputServiceImpl backs both getInputMethodManager and getPCIMEService.
        return mServiceContainer.requireService(TextInputServiceImpl.class);
    }

    @Override
    public IODeviceManager getIODeviceManager() {
        return mServiceContainer.requireService(IODeviceManagerImpl.class);
    }

    @Override
    public TouchEventService getTouchEventService() {
        return mServiceContainer.requireService(TouchEventServiceImpl.class);
    }

    @Override
    public GamePodControlService getGamePodControlService() {
        return mServiceContainer.requireService(GamePodControlServiceImpl.class);
    }

    @Override
    public UserService getUserService() {
        return mServiceContainer.requireService(UserServiceImpl.class);
    }

    @Override
    public SensorService getSensorService() {
        return mServiceContainer.requireService(SensorServiceImpl.class);
    }

    /**
     * Prefers the app's external files folder with this name. When that is null, it falls back to
     * a subfolder of the internal files dir. An exception is logged and leaves the path empty.
     */
    private String getLogPath(String folderName) {
        String logPath = "";
        try {
            File folder = SDKContext.getContext().getExternalFilesDir(folderName);
            if (folder == null && SDKContext.getContext().getFilesDir() != null) {
                folder = new File(SDKContext.getContext().getFilesDir(), folderName);
            }
            if (folder != null) {
                logPath = folder.getAbsolutePath();
            }
        } catch (Exception e) {
            AcLog.e(TAG, "Log dir:", e);
        }
        return logPath;
    }
}
