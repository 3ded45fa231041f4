/*
 * Connects the app-facing pod control API to the remote pod. Outgoing requests go over the data
 * channel and return a status code at once: 0 when sent, -1 when there is no channel or the
 * product type is wrong, -2 for an out-of-range argument. The pod's replies arrive later, either
 * as protobuf messages subscribed in init or as JSON passed to the public handle methods. For most
 * message kinds both routes meet in the same private notify or on method, which calls the stored
 * listener or callback and reports to the monitor. init also watches data-bus remote leave, join,
 * connection and token events to decide when the pod has exited, ending in notifyPodExit, and
 * release clears every stored listener.
 */
package com.volcengine.cloudcore.service.pod;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.bean.PodStatus;
import com.volcengine.cloudcore.common.bean.message.model.event.UserAppFrameWorkWarningCommand;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.ConnectedStateChangeEvent;
import com.volcengine.cloudcore.common.databus.event.RemoteJoinEvent;
import com.volcengine.cloudcore.common.databus.event.RemoteLeaveEvent;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于与 POD 进行低频通讯相关的接口，以及接收 POD 的回调信息并转发给上层
 */
public class PodControlServiceImpl extends AbsService implements PodControlService {
    /**
     * Action codes for auto-recycle requests. The pod echoes the action back, and
     * notifyAutoRecycleTimeResult uses it to tell a set reply (0) from a get reply (1).
     */
    public static final int AUTO_RECYCLE_TIME_ACTION_GET = 1;
    public static final int AUTO_RECYCLE_TIME_ACTION_SET = 0;
    /**
     * Action codes for keep-alive requests, with the same 0 for set and 1 for get;
     * notifyIdleTimeResult compares the echoed action against them.
     */
    public static final int KEEP_ALIVE_TIME_ACTION_SET = 0;
    public static final int KEEP_ALIVE_TIME_ACTION_GET = 1;
    /**
     * Action codes passed to controlNavBarStatus: 0 sets the nav bar status and 1 queries it.
     */
    public static final int CONTROL_NAV_BAR_ACTION_SET = 0;
    public static final int CONTROL_NAV_BAR_ACTION_GET = 1;
    /**
     * A display-policy message whose content value equals this is forwarded to the nav bar
     * listener; notifyDisplayPolicy ignores every other content value.
     */
    public static final int DISPLAY_CONTENT_FOR_NAV_BAR = 1;
    /**
     * Static, so one counter is shared by every instance in the process. getAndIncrement gives the
     * first screenshot request 0, the next 1, and so on, and release never resets it.
     */
    private static final AtomicInteger sScreenShotCounter = new AtomicInteger(0);
    public static final String TAG = "PodControl";
    private IdleTimeListener mIdleTimeListener;
    private SetAutoRecycleTimeCallback mSetAutoRecycleTimeCallback;
    private GetAutoRecycleTimeCallback mGetAutoRecycleTimeCallback;
    private AutoRecycleTimeListener mAutoRecycleTimeListener;
    private UserProfilePathListener mUserProfilePathListener;
    private GetUserProfilePathListener mGetUserProfilePathListener;
    /**
     * Receives idle reminder results from three sources: auto-recycle messages of TYPE_COUNTDOWN,
     * countdown notifications and reset replies. When it is null, all three are dropped.
     */
    private IdleReminderDurationListener mCountdownTimeListener;
    private ScreenShotListener mScreenShotListener;
    private FocusedWindowAppListener mFocusedWindowAppListener;
    /**
     * Sequence value sent with each focused-window query and incremented after use; it starts at 0
     * and release does not reset it.
     */
    private int mCountGetFocusedWindow;
    private BackgroundSwitchListener mBackgroundSwitchListener;
    private ScreenRecordListener mScreenRecordListener;
    private FullScreenListener mFullScreenListener;
    private PodRoomStateListener mPodRoomStateListener;
    private ShakeEventListener mShakeEventListener;
    private NavBarStatusChangeListener mNavBarStatusChangeListener;
    /**
     * Wire values for the app's background state. switchBackground sends them, and
     * notifyBackgroundSwitched compares the pod's from/current values against them.
     */
    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;
    /**
     * 远端离开后延迟执行的退出任务，若远端在延迟期间重新加入则取消，不退出 Phone
     */
    Runnable mDelayedPodExitTask;

    /**
     * The type field of an auto-recycle message picks the handler. Types 0 and 1 carry
     * auto-recycle set/get results; type 2 carries idle reminder results for
     * mCountdownTimeListener.
     */
    public static final int TYPE_RECYCLE_TIME = 1;
    public static final int TYPE_BOTH_RECYCLE_COUNTDOWN = 0;
    public static final int TYPE_COUNTDOWN = 2;

    @Override
    public void init(CloudContext cloudContext) {
        // The base init runs first so that requireSubscriber, getDataChannel and the other
        // accessors below have a context to read from.
        super.init(cloudContext);

        DataBus.SubscriberHelper helper = requireSubscriber();
        // Connection changes are forwarded only for cloud games; onConnectStateChangedForGame
        // filters further by engine and state.
        helper.subscribe("connectionStateChanged", (ConnectedStateChangeEvent e) -> {
            if (isCloudGame()) {
                onConnectStateChangedForGame(e);
            }
        });
        // Events for uids other than the pod's are ignored. A cloud PC game exits at once with an
        // in-game exit warning, a cloud game asks the server for the pod status, and a cloud phone
        // may delay its decision.
        helper.subscribe("remoteOffline", (RemoteLeaveEvent e) -> {
            AcLog.d(TAG, "receive remoteOffline");
            if (!isPodEvent(e.uid)) {
                return;
            }
            if (isCloudPcGame()) {
                notifyPodExit(ErrorCode.WARNING_GAME_STOPPED_INGAME_EXIT, -1, "click to exit in game", "warning");
                return;
            } else if (isCloudGame()) {
                onUserLeaveForGame(e);
                return;
            } else if (isCloudPhone()) {
                onUserLeaveForPhone(e);
                return;
            }
        });

        // For cloud phones, a pod that rejoins cancels any queued delayed exit check, so a brief
        // leave-and-rejoin within the delay does not end the session.
        helper.subscribe("remoteJoin", (RemoteJoinEvent e) -> {
            if (!isPodEvent(e.userInfo.getUid())) {
                return;
            }
            if (isCloudPhone()) {
                final Handler handler = requireHandler();
                if (mDelayedPodExitTask != null && handler != null) {
                    handler.removeCallbacks(mDelayedPodExitTask);
                    AcLog.w(TAG, "onRemoteJoin: successfully avoided an abnormal pod exit");
                }
            }
        });
        // Cloud phones refresh their RTC token automatically. The debug config can turn this off
        // by setting auto_refresh_token to false; when the key is absent, optBoolean defaults to
        // true.
        helper.subscribe("tokenExpired", (event) -> {
            if (isCloudPhone() && cloudContext.getCloudConfig().getDebugConfig().optBoolean("auto_refresh_token", true)) {
                new PhoneGetRtcTokenAction(this).run();
            }
        });

        // Protobuf handlers for pod replies. Each one unpacks its fields and calls the same
        // private method as the matching JSON handle method, so both formats reach the listeners
        // in the same way.
        DataChannel dataChannel = getDataChannel();
        dataChannel.subscribe(DCCons.ID_MsgBusinessAutoRecycleTime, (CgProtocolMsgBusiness.BusinessAutoRecycleTimePod businessAutoRecycleTimePod, String uid) -> {
            // Types 1 and 0 go through the shared auto-recycle path with the numeric action, so a
            // set reply reaches both the listener and the set callback.
            if (businessAutoRecycleTimePod.getType() == TYPE_RECYCLE_TIME || businessAutoRecycleTimePod.getType() == TYPE_BOTH_RECYCLE_COUNTDOWN) {
                notifyAutoRecycleTimeResult(uid, businessAutoRecycleTimePod.getAction().getNumber(), businessAutoRecycleTimePod.getResult(), businessAutoRecycleTimePod.getCurrent());
            } else if (businessAutoRecycleTimePod.getType() == TYPE_COUNTDOWN) {
                // Countdown replies are dropped when no listener is set. The action number picks
                // between a set result (0) and a query result (1); any other action is ignored.
                if (mCountdownTimeListener == null) {
                    return;
                }
                // action 0：设置结果；1：查询结果
                if (businessAutoRecycleTimePod.getAction().getNumber() == 0) {
                    mCountdownTimeListener.onIdleReminderDuration(businessAutoRecycleTimePod.getResult(), businessAutoRecycleTimePod.getDurationCountdown());
                } else if (businessAutoRecycleTimePod.getAction().getNumber() == 1) {
                    mCountdownTimeListener.onResponseIdleReminderDuration(businessAutoRecycleTimePod.getResult(), businessAutoRecycleTimePod.getDurationCountdown());
                }
            }
        });
        // A Get reply carries the collected path list; a Set reply carries only a result and a
        // type. Any other action is ignored.
        dataChannel.subscribe(DCCons.ID_MsgBusinessUserProfile, (CgProtocolMsgBusiness.BusinessUserProfilePod businessUserProfilePod, String uid) -> {
            if (businessUserProfilePod.getAction() == CgProtocolMsgBusiness.Action.Get) {
                onCommandGetPath(businessUserProfilePod.getPathList());
            } else if (businessUserProfilePod.getAction() == CgProtocolMsgBusiness.Action.Set) {
                onCommandSetPath(businessUserProfilePod.getResult(), businessUserProfilePod.getType());
            }
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessOrientation, (CgProtocolMsgBusiness.BusinessOrientationPod businessOrientationPod, String uid) -> {
            handleRotation(uid, businessOrientationPod.getOrientationValue());
        });
        // A session-close message ends the session through podExit, which maps the reason number
        // according to the product type.
        dataChannel.subscribe(DCCons.ID_MsgBusinessSessionClose, (CgProtocolMsgBusiness.BusinessSessionClosePod businessSessionClosePod, String uid) -> {
            podExit(businessSessionClosePod.getReason().getNumber());
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessUserStatus, (CgProtocolMsgBusiness.BusinessUserStatusPod businessUserStatusPod, String uid) -> {
            notifyBackgroundSwitched(businessUserStatusPod.getFrom(), businessUserStatusPod.getCurrent());
        });
        // Only status 1 triggers onIdleRemindNotify with the remaining countdown; other statuses
        // are ignored, as is every message when no listener is set.
        dataChannel.subscribe(DCCons.ID_MgsBusinessCountDown, (CgProtocolMsgBusiness.BusinessMsgCountDown businessMsgCountDown, String uid) -> {
            if (mCountdownTimeListener == null) {
                return;
            }
            if (businessMsgCountDown.getStatus() == 1) {
                mCountdownTimeListener.onIdleRemindNotify(businessMsgCountDown.getCountDown());
            }
        });
        // The protobuf screenshot reply has no download URL, so an empty string is passed where
        // the JSON route supplies download_url.
        dataChannel.subscribe(DCCons.ID_MsgBusinessScreenshot, (CgProtocolMsgBusiness.BusinessScreenshotPod businessScreenshotPod, String uid) -> {
            onScreenShot(businessScreenshotPod.getSavePath(), businessScreenshotPod.getResult(), "");
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessAppFramework, (CgProtocolMsgBusiness.BusinessAppFrameworkPod businessAppFrameworkPod, String uid) -> {
            // Wraps the protobuf fields in the JSON model class so that both formats share
            // handleAccompanyingProgramWarnCodeData.
            UserAppFrameWorkWarningCommand userAppFrameWorkWarning = new UserAppFrameWorkWarningCommand();
            userAppFrameWorkWarning.setResult(businessAppFrameworkPod.getResult());
            userAppFrameWorkWarning.setApp_list(businessAppFrameworkPod.getAppListList());
            handleAccompanyingProgramWarnCodeData(userAppFrameWorkWarning);
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessFocusWindow, (CgProtocolMsgBusiness.BusinessFocusWindowPod businessFocusWindowPod, String uid) -> {
            handleFocusedWindowData(uid, businessFocusWindowPod.getResult(), businessFocusWindowPod.getPackageName());
        });
        // As with screenshots, the protobuf record reply passes an empty download URL.
        dataChannel.subscribe(DCCons.ID_MsgBusinessScreenRecord, (CgProtocolMsgBusiness.BusinessScreenRecordPod businessScreenRecordPod, String uid) -> {
            handleScreenRecordStatusData(businessScreenRecordPod.getStatus(), businessScreenRecordPod.getSavePath(), "");
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessDisplayPolicy, (CgProtocolMsgBusiness.BusinessDisplayPolicyPod businessDisplayPolicyPod, String uid) -> {
            // Passes the raw numeric enum values, so they compare the same way as the integers
            // handleDisplayPolicy reads from JSON.
            notifyDisplayPolicy(businessDisplayPolicyPod.getContentValue(), businessDisplayPolicyPod.getStatusValue(), businessDisplayPolicyPod.getReasonValue());
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessRestCountDown, (CgProtocolMsgBusiness.BusinessMsgResetCountDownPod businessMsgResetCountDownPod, String uid) -> {
            if (mCountdownTimeListener != null) {
                mCountdownTimeListener.onResetIdleReminderDuration(businessMsgResetCountDownPod.getStatus());
            }
        });
    }

    /**
     * 通知 POD 退出，并在已开始连接时停止
     */
    public void notifyPodExit(Pair<Integer, String> errorCode, int originErrCode, String originErrMsg, String level) {
        // Convenience form that always uploads the exit event to the monitor.
        notifyPodExit(errorCode, originErrCode, originErrMsg, level, true);
    }

    /**
     * Reports to the monitor (when upload is true), then tells the stream listener, then stops the
     * cloud manager. The listener is told even when the cloud context is already gone. The game
     * status failure path passes upload false.
     */
    public void notifyPodExit(Pair<Integer, String> errorCode, int originErrCode, String originErrMsg, String level, boolean upload) {
        IStreamListener listener = getIStreamListener();
        if (upload) {
            SDKContext.getMonitorService().reportCategory("event_onPodExit", MapUtil.createMap(
                    Pair.create("errCode", errorCode.first),
                    Pair.create("errMsg", errorCode.second),
                    Pair.create("originErrCode", originErrCode),
                    Pair.create("originErrMsg", originErrMsg),
                    Pair.create("level", level)
            ));
        }
        if (listener != null) {
            listener.onPodExit(errorCode.first, errorCode.second);
        }
        CloudContext cloudContext = getCloudContext();
        if (cloudContext == null) {
            return;
        }
        // The manager is stopped only when its status is 2 or above; lower statuses are left as
        // they are.
        if (cloudContext.getCloudManager().getStatus() >= 2) {
            cloudContext.getCloudManager().stop(false);
        }
    }

    @Override
    public void release() {
        // After the listeners are nulled, replies that arrive late find null at each check and are
        // dropped without a callback.
        super.release();
        mBackgroundSwitchListener = null;
        mSetAutoRecycleTimeCallback = null;
        mGetAutoRecycleTimeCallback = null;
        mAutoRecycleTimeListener = null;
        mIdleTimeListener = null;
        mUserProfilePathListener = null;
        mGetUserProfilePathListener = null;
        mScreenShotListener = null;
        mFocusedWindowAppListener = null;
        mScreenRecordListener = null;
        mNavBarStatusChangeListener = null;
        mFullScreenListener = null;
        mPodRoomStateListener = null;
        mShakeEventListener = null;
        mDelayedPodExitTask = null;
    }

    private void onConnectStateChangedForGame(ConnectedStateChangeEvent connectedState) {
        AcLog.d(TAG, "onConnectStateChangedForGame" + isLlamaEngine() + "," + connectedState.state);
        // Acts only when the engine is Llama and the new state is 4; every other combination
        // returns before any network call.
        if (!(isLlamaEngine() && connectedState.state == 4)) {
            return;
        }
        NetService netService = getNetService();
        CloudContext cloudContext = getCloudContext();
        if (netService == null || cloudContext == null) return;
        // Queries the server with the pod's reserved id and skey; the callback decides whether the
        // pod has exited.
        netService.getGamePodStatus(cloudContext.getCloudConfig(), cloudContext.getPodInfo().getReservedId(), cloudContext.getPodInfo().getSkey(), new NetService.NetCallBack() {
            @Override
            public void onSuccess(String data, String responseBody) {
                AcLog.d(TAG, "pod status" + data);
                PodStatus podStatus = SDKContext.getJsonConverter().fromJson(data, PodStatus.class);
                // A null status is not returned here; it falls through to handlePodStatusForGame,
                // which reports it as an abnormal exit at error level.
                if (podStatus != null && podStatus.getExit_code() == 0
                ) {
                    // exit code 0: nothing to handle
                    return;
                }
                handlePodStatusForGame(podStatus, responseBody);
            }

            @Override
            public void onFail(Pair<Integer, String> errorCode, Pair<Integer, String> detail) {
                // On failure this connection-state check only logs, while the remote-leave check
                // in onUserLeaveForGame reports an exit.
                AcLog.e(TAG, "receive response: " + errorCode.first);
            }
        });
    }

    private void onUserLeaveForPhone(RemoteLeaveEvent remoteLeaveEvent) {
        ICoreEngine coreEngine = getICoreEngine();
        // Nothing happens without an engine, or while the engine still has streams, so a remote
        // leave can only end the session once no stream remains.
        if (coreEngine == null || !coreEngine.isStreamEmpty()) {
            return;
        }
        // Reason 2 exits at once with ERROR_REMOTE_INVISIBLE and reason 3 with
        // ERROR_REMOTE_KICKOFF; the original reason is passed as originErrCode.
        if (remoteLeaveEvent.reason == 2) {
            notifyPodExit(ErrorCode.ERROR_REMOTE_INVISIBLE, remoteLeaveEvent.reason, remoteLeaveEvent.uid + " leave room", "warning");
        } else if (remoteLeaveEvent.reason == 3) {
            notifyPodExit(ErrorCode.ERROR_REMOTE_KICKOFF, remoteLeaveEvent.reason, remoteLeaveEvent.uid + " leave room", "warning");
        } else {
            // Any other reason is checked after a delay. Without a handler nothing is scheduled
            // and no exit is reported.
            Handler handler = requireHandler();
            if (handler != null) {
                // Removing the earlier task first keeps at most one delayed status check queued,
                // even after repeated leave events.
                if (mDelayedPodExitTask != null) {
                    handler.removeCallbacks(mDelayedPodExitTask);
                }
                // 延迟查询 POD 状态，远端在此期间重新加入则取消
                mDelayedPodExitTask = new PhonePodStatusAction(this, remoteLeaveEvent);
                // The 500 ms delay is the window in which a remoteJoin for the pod cancels this
                // check.
                handler.postDelayed(mDelayedPodExitTask, 500L);
            }
        }
    }

    /**
     * Cloud games always ask the server after a remote leave. If the request fails, the session
     * exits as an abnormal exit with the failure detail's code and message, and is not uploaded.
     */
    private void onUserLeaveForGame(RemoteLeaveEvent remoteLeaveEvent) {
        NetService netService = getNetService();
        CloudContext cloudContext = getCloudContext();
        if (netService == null || cloudContext == null) return;
        netService.getGamePodStatus(cloudContext.getCloudConfig(), cloudContext.getPodInfo().getReservedId(), cloudContext.getPodInfo().getSkey(), new NetService.NetCallBack() {
            @Override
            public void onSuccess(String data, String responseBody) {
                AcLog.d(TAG, "receive response" + data);
                PodStatus podStatus = SDKContext.getJsonConverter().fromJson(data, PodStatus.class);
                handlePodStatusForGame(podStatus, responseBody);
            }

            @Override
            public void onFail(Pair<Integer, String> errorCode, Pair<Integer, String> detail) {
                AcLog.e(TAG, "receive response: " + errorCode.first);
                notifyPodExit(ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT, detail.first, detail.second, "warning", false);
            }
        });
    }

    /**
     * Tries the error table first, then the warning table; a returned pair whose first value is -1
     * means no match. An exit code matched by neither table ends as ERROR_REMOTE_ABNORMAL_EXIT
     * with "exit code not found" at warning level.
     */
    private void handlePodStatusForGame(PodStatus podStatus, String responseBody) {
        if (podStatus == null) {
            notifyPodExit(ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT, 0, "podStatus is null" + responseBody, "error");
            return;
        }
        final int exitCode = podStatus.getExit_code();
        Pair<Integer, String> exitCodeError = PodUtil.convertErrorExitCodeForGame(exitCode);
        if (exitCodeError.first != -1) {
            notifyPodExit(exitCodeError, exitCode, "", "error");
        } else {
            exitCodeError = PodUtil.convertWarnExitCodeForGame(exitCode);
            if (exitCodeError.first != -1) {
                notifyPodExit(exitCodeError, exitCode, "", "warning");
            } else {
                notifyPodExit(ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT, exitCode, "exit code not found", "warning");
            }
        }
    }

    /**
     * The restart event is reported even when there is no data channel; in that case nothing is
     * sent. Otherwise an app manager message with action 2 and an empty string goes to the pod
     * uid.
     */
    public void restart() {
        SDKContext.getMonitorService().reportOnlyEvent("event_restartGame");
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendMsgBusinessAppManager(getPodUid(), "", 2);
        }
    }

    /**
     * getJSONObject and getInt throw when data or reason is missing, and this method passes the
     * exception on to its caller.
     */
    public void handlePodExit(JSONObject msg) throws JSONException {
        int reason = msg.getJSONObject("data").getInt("reason");
        podExit(reason);
    }

    /**
     * Cloud phones use the phone leave-reason table and every other product uses the game table.
     * The raw reason is kept as originErrCode and in the text "reason = N", always at warning
     * level.
     */
    private void podExit(int reason) {
        Pair<Integer, String> errorCode;
        if (isCloudPhone()) {
            errorCode = PodUtil.convertLeaveReasonForPhone(reason);
        } else {
            errorCode = PodUtil.convertLeaveReasonForGame(reason);
        }
        AcLog.w(TAG, "on pod exit: " + errorCode.second);
        notifyPodExit(errorCode, reason, "reason = " + reason, "warning");
    }

    /**
     * Handles rotation update
     *
     * @param uid   user id.
     * @param jObj  message containing the orientation
     */
    public void handleRotationEvent(String uid, JSONObject jObj) {
        AcLog.d(TAG, "handleRotationEvent: uid = [" + uid + "], jObj = [" + jObj + "]");

        // optInt returns 0 when the key is missing, so a message without orientation is handled as
        // rotation 0.
        int orientation = jObj.optInt("orientation");
        handleRotation(uid, orientation);
    }

    /**
     * Every rotation is reported. The single-stream listener hears only about the main stream's
     * uid, while the multi-stream listener hears about any uid that maps to a stream id.
     */
    private void handleRotation(String uid, int orientation) {
        SDKContext.getMonitorService().reportCategory("event_onRemoteRotation", MapUtil.createMap(
                Pair.create("rotation", orientation)
        ));
        AcLog.d(TAG, "handleRotation" + orientation);
        if (isMainStream(uid)) {
            IStreamListener listener = getIStreamListener();
            if (listener != null) {
                listener.onRotation(orientation);
            }
        }
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiStreamListener listener = viewService == null ? null : viewService.getMultiStreamListener();
        if (listener != null) {
            String streamId = findStreamId(uid);
            if (streamId != null) {
                listener.onRotate(streamId, orientation);
            }
        }
    }

    /**
     * 处理 user status 事件
     */
    public void handleUserStatusEvent(JSONObject msg) {
        // A message without a data object is ignored; missing from or current values default to 0,
        // which is STATE_BACKGROUND.
        JSONObject data = msg.optJSONObject("data");
        if (data != null) {
            final int from = data.optInt("from");
            final int current = data.optInt("current");
            notifyBackgroundSwitched(from, current);
        }
    }

    /**
     * A change is reported and passed as a boolean: from 1 to 0 gives onBackgroundSwitched(true).
     * If nothing changed, a warning is raised instead: from 1 and current 1 gives
     * WARNING_LOCAL_ALREADY_SET_FOREGROUND.
     */
    private void notifyBackgroundSwitched(int from, int current) {
        if (from != current) {
            SDKContext.getMonitorService().reportOnlyEvent("event_onBackgroundSwitched");
            if (mBackgroundSwitchListener != null) {
                mBackgroundSwitchListener.onBackgroundSwitched(current == STATE_BACKGROUND);
            }
        } else {
            Pair<Integer, String> errorPair = from == STATE_BACKGROUND ?
                    ErrorCode.WARNING_LOCAL_ALREADY_SET_BACKGROUND : ErrorCode.WARNING_LOCAL_ALREADY_SET_FOREGROUND;
            notifyOnWarning(errorPair.first, errorPair.second, 0, "");
        }
    }

    /**
     * 设置自动保活时长，在指定时间后收回 POD，单位分钟
     *
     * @param minute 分钟
     * @see {@link #getIdleTime()}
     * @see {@link #setIdleTimeListener(IdleTimeListener)}
     */
    @Override
    public int setIdleTime(long minute) {
        // The channel is checked before the argument, so with no channel even a negative minute
        // returns -1. Zero is accepted; 0 only means the request was sent.
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        if (minute < 0) {
            return -2;
        }
        dataChannel.sendKeepAliveTimeEvent(getPodUid(), KEEP_ALIVE_TIME_ACTION_SET, minute);
        SDKContext.getMonitorService().reportCategory("event_setIdleTime", Collections.singletonMap("time", minute));
        return 0;
    }

    /**
     * 获取当前 POD 的保活时长
     *
     * @see {@link #setIdleTime(long)}
     * @see {@link #setIdleTimeListener(IdleTimeListener)}
     */
    @Override
    public int getIdleTime() {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // A get request sends 0 as the time value; the current value comes back through
        // onGetIdleTime.
        dataChannel.sendKeepAliveTimeEvent(getPodUid(), KEEP_ALIVE_TIME_ACTION_GET, 0);
        SDKContext.getMonitorService().reportOnlyEvent("event_getIdleTime");
        return 0;
    }

    /**
     * 保活时长设置或获取结果回调，含有当前保活时长，或者新的保活时长，单位分钟。
     */
    @Override
    public void setIdleTimeListener(IdleTimeListener listener) {
        mIdleTimeListener = listener;
    }

    /**
     * 设置 POD 自动结束时长，时间为 minute 分钟，如果 POD 无操作则到自动结束时间后 POD 会被释放。
     *
     * @param minute   时长
     * @param callback 自动结束时长设置完成的结果回调
     * @see {@link #getAutoRecycleTime(GetAutoRecycleTimeCallback)}
     * @see {@link #setAutoRecycleTimeListener(AutoRecycleTimeListener)}
     */
    @Override
    public int setAutoRecycleTime(int minute, SetAutoRecycleTimeCallback callback) {
        // The callback is stored only when the request was sent. It stays stored, so it also hears
        // later set results until it is replaced or released.
        final int code = setAutoRecycleTime(minute);
        if (code == 0) {
            mSetAutoRecycleTimeCallback = callback;
        }
        return code;
    }

    /**
     * 设置 POD 自动结束时长，时间为 minute 分钟，如果 POD 无操作则到自动结束时间后 POD 会被释放。
     *
     * @param minute 时长
     * @see {@link #getAutoRecycleTime(GetAutoRecycleTimeCallback)}
     * @see {@link #setAutoRecycleTimeListener(AutoRecycleTimeListener)}
     */
    @Override
    public int setAutoRecycleTime(int minute) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Zero passes this check; only negative values are refused with -2.
        if (minute < 0) {
            return -2;
        }
        dataChannel.sendAutoRecycleTimeEvent(getPodUid(), AUTO_RECYCLE_TIME_ACTION_SET, minute);
        SDKContext.getMonitorService().reportCategory("event_setAutoRecycleTime", Collections.singletonMap("time", minute));
        return 0;
    }

    @Override
    public int setIdleReminderDuration(int minute) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Unlike the other time setters, -1 is accepted here; only values below -1 return -2.
        if (minute < -1) {
            return -2;
        }
        // Action 0 is a set. The reply comes back as an auto-recycle message of TYPE_COUNTDOWN and
        // reaches onIdleReminderDuration.
        dataChannel.sendCountDownTimeEvent(getPodUid(), 0, minute);
        return 0;
    }

    @Override
    public int resetIdleReminderDuration() {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // The reset reply arrives on the reset countdown subscription and reaches
        // onResetIdleReminderDuration with its status.
        dataChannel.sendRestIdleReminderDurationEvent(getPodUid());
        return 0;
    }

    @Override
    public int requestIdleReminderDuration() {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Action 1 is a query. Its reply reaches onResponseIdleReminderDuration through the same
        // TYPE_COUNTDOWN branch in init.
        dataChannel.sendCountDownTimeEvent(getPodUid(), 1, 0);
        SDKContext.getMonitorService().reportOnlyEvent("event_getAutoRecycleTime");
        return 0;
    }

    @Override
    public void setCountDownTimeListener(IdleReminderDurationListener countdownTimeListener) {
        mCountdownTimeListener = countdownTimeListener;
    }

    /**
     * 获取当前 POD 自动结束时长
     *
     * @param callback 回调，包含当前 POD 自动结束时长
     * @see {@link #setAutoRecycleTime(int)}
     * @see {@link #setAutoRecycleTimeListener(AutoRecycleTimeListener)}
     */
    @Override
    public int getAutoRecycleTime(GetAutoRecycleTimeCallback callback) {
        // As with the set variant, the callback is kept only when the query was sent, and it stays
        // until replaced, so later get replies reach it as well.
        final int code = getAutoRecycleTime();
        if (code == 0) {
            mGetAutoRecycleTimeCallback = callback;
        }
        return code;
    }

    /**
     * 获取当前 POD 自动结束时长
     *
     * @see {@link #setAutoRecycleTime(int)}
     * @see {@link #setAutoRecycleTimeListener(AutoRecycleTimeListener)}
     */
    @Override
    public int getAutoRecycleTime() {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // A get request sends 0 as the minute; the value comes back through
        // notifyAutoRecycleTimeResult with action 1.
        dataChannel.sendAutoRecycleTimeEvent(getPodUid(), AUTO_RECYCLE_TIME_ACTION_GET, 0);
        SDKContext.getMonitorService().reportOnlyEvent("event_getAutoRecycleTime");
        return 0;
    }

    /**
     * 获取或设置当前自动结束时长的监听，所有调用 {@link #setAutoRecycleTime(int)} 或者
     * {@link #getAutoRecycleTime()} 的回调均会回调到这里
     */
    @Override
    public void setAutoRecycleTimeListener(AutoRecycleTimeListener listener) {
        mAutoRecycleTimeListener = listener;
    }

    /**
     * 向 POD 设置用户指定目录，POD 端根据指定目录收集数据，并组装成协议返回，上层再通过 {@link #setUserProfilePathListener(UserProfilePathListener)} 收到通知
     *
     * @return 0 为成功
     */
    @Override
    public int setUserProfilePath(List<String> pathList) {
        // The monitor report is made before the channel check, so it happens even when -1 is
        // returned.
        SDKContext.getMonitorService().reportCategory("event_setUserProfilePath", Collections.singletonMap("path", pathList.toString()));
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Action 0 sends the paths to collect; the pod's result arrives later through
        // onCommandSetPath.
        dataChannel.sendMsgBusinessUserProfile(0, pathList, 0);
        return 0;
    }

    /**
     * 从 POD 获取用户指定目录，请先通过 {@link #setUserProfilePath(List)} 指定 POD 需要收集的目录，然后此处的
     * 回调会收到组装好的结果
     *
     * @return 0 为成功
     */
    @Override
    public int getUserProfilePath(GetUserProfilePathListener listener) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // The listener is stored before the request is sent and replaces any earlier one, so only
        // the latest caller hears the path list.
        mGetUserProfilePathListener = listener;
        // Action 1 with an empty list asks for the collected paths; the reply reaches
        // onCommandGetPath.
        dataChannel.sendMsgBusinessUserProfile(1, Collections.emptyList(), 0);
        return 0;
    }

    /**
     * 设置指定目录成功的回调，指定目录的返回结果会走该回调
     *
     * @see {@link #setUserProfilePath(List)} 来设置指定收集哪些 POD 目录信息
     */
    @Override
    public void setUserProfilePathListener(UserProfilePathListener listener) {
        mUserProfilePathListener = listener;
    }

    /**
     * 让 POD 截屏，如果不成功，screenshot 回调会返回错误信息
     *
     * @return 0 为成功
     */
    @Override
    public int screenShot() {
        // Keeps the screenshot on the client side by passing false for saving on the pod.
        return screenShot(false);
    }

    /**
     * 让 POD 截屏，如果不成功，screenshot 回调会返回错误信息
     *
     * @param isSaveOnPod 是否将截图保存在 POD 端
     * @return 0 为成功
     */
    @Override
    public int screenShot(boolean isSaveOnPod) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // The channel is checked before the product type, and both failures return -1, so the code
        // alone does not say which check failed.
        if (!isCloudPhone()) {
            AcLog.w(TAG, "screenShot: support cloud phone only.");
            return -1;
        }
        SDKContext.getMonitorService().reportCategory("event_screenShot", Collections.singletonMap("isSaveOnPod", isSaveOnPod));
        // Each request carries the next shared counter value; the result arrives through
        // onScreenShot.
        dataChannel.sendMsgBusinessScreenshot(sScreenShotCounter.getAndIncrement(), isSaveOnPod);
        return 0;
    }

    /**
     * 让 POD 截屏回调的监听，不论成功或者失败都会回调在这里
     */
    @Override
    public void setScreenShotListener(ScreenShotListener listener) {
        mScreenShotListener = listener;
    }

    /**
     * 开始录屏
     *
     * @param recordTime 录屏时长
     * @return 0 为成功调用；-1 为数据通道不可用或非云手机；-2 recordTime <=0
     */
    @Override
    public int startRecording(int recordTime) {
        // Defaults to not saving the recording on the pod.
        return startRecording(recordTime, false);
    }

    /**
     * 开始录屏
     *
     * @param recordTime 录屏时长
     * @param isSaveOnPod 是否保存在 POD 端
     * @return 0 为成功调用；-1 为数据通道不可用或非云手机；-2 recordTime <=0
     */
    @Override
    public int startRecording(int recordTime, boolean isSaveOnPod) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // The order is channel, then duration, then product type, so a non-phone call with
        // duration 0 returns -2 rather than -1.
        if (recordTime <= 0) {
            AcLog.w(TAG, "startRecording: invalid duration time: " + recordTime);
            return -2;
        }
        if (!isCloudPhone()) {
            AcLog.w(TAG, "startRecording: support cloud phone only.");
            return -1;
        }
        SDKContext.getMonitorService().reportCategory("event_startRecording", MapUtil.createMap(
                Pair.create("action", "start"),
                Pair.create("duration", recordTime),
                Pair.create("saveOnPod", isSaveOnPod)
        ));
        // Operation 0 starts a recording; stopRecording sends operation 1 with no duration.
        dataChannel.sendMsgBusinessScreenRecord(0, recordTime, isSaveOnPod);
        return 0;
    }

    /**
     * 停止录屏
     *
     * @return 0 为成功调用之后的结果
     * @see {@link #setScreenRecordListener(ScreenRecordListener)}
     */
    @Override
    public int stopRecording() {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        if (!isCloudPhone()) {
            AcLog.w(TAG, "stopRecording: support cloud phone only.");
            return -1;
        }
        SDKContext.getMonitorService().reportCategory("event_stopRecording", Collections.singletonMap("action", "stop"));
        dataChannel.sendMsgBusinessScreenRecord(1, 0, false);
        return 0;
    }

    /**
     * 录屏操作之后的回调
     */
    @Override
    public void setScreenRecordListener(ScreenRecordListener listener) {
        mScreenRecordListener = listener;
    }

    /**
     * 该接口仅在云手机系统中可用
     */
    @Override
    public int getFocusedWindowApp() {
        // Only cloud phones may ask; the pod uid is used as both the target pod and the remote uid
        // that the reply is routed by.
        if (!isCloudPhone()) {
            AcLog.w(TAG, "getFocusedWindowApp: support cloud phone only.");
            return -1;
        }
        final String uid = getPodUid();
        // The pod uid is both the pod asked and the remote uid of the main stream.
        return getFocusedWindowApp(uid, uid);
    }

    /**
     * 接收获取前台 app 成功的结果回调
     * 该接口仅在云手机系统中可用
     *
     * @see {@link #getFocusedWindowApp()}
     */
    @Override
    public void setFocusedWindowAppListener(FocusedWindowAppListener listener) {
        mFocusedWindowAppListener = listener;
    }

    /**
     * 设置导航栏状态
     * 该接口仅在云手机系统中可用
     */
    @Override
    public int setNavBarStatus(int status) {
        // Only the action code separates a set from a get; both share the checks in
        // controlNavBarStatus.
        return controlNavBarStatus(CONTROL_NAV_BAR_ACTION_SET, status);
    }

    /**
     * 获取导航栏状态
     * 该接口仅在云手机系统中可用
     */
    @Override
    public int getNavBarStatus() {
        // A query sends a fixed status of 3 alongside the get action; the reply arrives as a
        // display-policy message.
        return controlNavBarStatus(CONTROL_NAV_BAR_ACTION_GET, 3);
    }

    /**
     * Unlike most senders here, this returns whatever the data channel's send method returns, not
     * a fixed 0.
     */
    private int controlNavBarStatus(int action, int status) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null || !isCloudPhone()) {
            return -1;
        }
        return dataChannel.sendMsgBusinessNavBarStatus(action, status);
    }

    /**
     * 接收获取导航栏状态的结果回调
     * 该接口仅在云手机系统中可用
     */
    @Override
    public void setNavBarStatusChangeListener(NavBarStatusChangeListener listener) {
        mNavBarStatusChangeListener = listener;
    }

    /**
     * 该接口仅在云手机中可能会出现
     */
    public int getFocusedWindowApp(String podUid, String remoteUid) {
        // A null pod uid returns -1 before anything is sent. The sequence number is taken and then
        // incremented, so the first query sends 0.
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null || podUid == null) {
            return -1;
        }
        dataChannel.sendMsgBusinessFocusWindow(podUid, remoteUid, mCountGetFocusedWindow++);
        SDKContext.getMonitorService().reportCategory("event_getFocusedWindowApp", Collections.singletonMap("uid", podUid));
        return 0;
    }

    /**
     * Commands other than 25 and 26 are ignored. A missing command, data or field throws
     * JSONException, which is only printed, so no listener is called.
     */
    public void handleUserProfileEvent(JSONObject msg) {
        try {
            int command = msg.getInt("command");
            JSONObject data = msg.getJSONObject("data");
            switch (command) {
                // 设置目录的结果
                case 25:
                    int result = data.getInt("result");
                    int type = data.getInt("type");
                    onCommandSetPath(result, type);
                    break;
                // 获取目录的结果
                case 26:
                    List<String> pathList = convertJson(data.getJSONArray("user_profile_path"));
                    onCommandGetPath(pathList);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are copied in order. A JSONException stops the loop and returns the entries
     * collected so far instead of failing.
     */
    private List<String> convertJson(JSONArray jArr) {
        List<String> pathList = new ArrayList<>();
        try {
            for (int i = 0; i < jArr.length(); i++) {
                pathList.add(jArr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pathList;
    }

    /**
     * Every result is reported, and the get listener is called only when one was registered by
     * getUserProfilePath.
     */
    private void onCommandGetPath(List<String> path) {
        AcLog.d(TAG, "path :" + path);
        SDKContext.getMonitorService().reportCategory("event_onGetUserProfilePath", Collections.singletonMap("path", path.toString()));
        if (mGetUserProfilePathListener != null) {
            mGetUserProfilePathListener.onResult(path);
        }
    }

    /**
     * The pod's numeric result becomes a boolean: result 1 gives onResult(true, type) and any
     * other value gives false.
     */
    private void onCommandSetPath(int result, int type) {
        AcLog.d(TAG, "result : " + result + "type:" + type);
        SDKContext.getMonitorService().reportCategory("event_onSetUserProfilePathResult", MapUtil.createMap(
                Pair.create("result", result),
                Pair.create("type", type)
        ));
        if (mUserProfilePathListener != null) {
            mUserProfilePathListener.onResult(result == 1, type);
        }
    }

    /**
     * Only a missing data object throws. Missing fields default to "" and 0, so an absent action
     * is handled as a set result.
     */
    public void handleIdleTime(JSONObject msg) {
        try {
            JSONObject data = msg.getJSONObject("data");
            notifyIdleTimeResult(data.optString("callUserId"), data.optInt("action"), data.optInt("result"), data.optInt("current"));
        } catch (JSONException e) {
            AcLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 结果回调，包括 setIdleTime 的结果，或者 getIdleTime 的结果回调
     *
     * @param action 0： setIdleTime 的结果；1：getIdleTime 的结果
     */
    private void notifyIdleTimeResult(String uid, int action, int result, int idleTime) {
        // Action 0 reports a set result with the caller's uid and action 1 a get result; any other
        // action is neither passed on nor reported.
        if (action == KEEP_ALIVE_TIME_ACTION_SET) {
            if (mIdleTimeListener != null) {
                mIdleTimeListener.onIdleTimeChanged(uid, result, idleTime);
            }
            SDKContext.getMonitorService().reportCategory("event_onIdleTimeChanged", MapUtil.createMap(
                    Pair.create("callUserId", uid),
                    Pair.create("time", idleTime),
                    Pair.create("result", result)
            ));
        } else if (action == KEEP_ALIVE_TIME_ACTION_GET) {
            if (mIdleTimeListener != null) {
                mIdleTimeListener.onGetIdleTime(result, idleTime);
            }
            SDKContext.getMonitorService().reportCategory("event_onGetIdleTime", MapUtil.createMap(
                    Pair.create("time", idleTime),
                    Pair.create("result", result)
            ));
        }
    }

    /**
     * Missing fields default through optInt/optString, so a message without action is treated as a
     * set result with minute 0.
     */
    public void handleAutoRecycleTime(JSONObject msg) {
        try {
            JSONObject data = msg.getJSONObject("data");
            final int action = data.optInt("action");
            final int result = data.optInt("result");
            final int minute = data.optInt("current");
            final String uid = data.optString("callUserId");
            notifyAutoRecycleTimeResult(uid, action, result, minute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动收回时长的结果回调，参数表示自动收回时长多少分钟
     *
     * @param action 0： setAutoRecycleTime 的结果；1：getAutoRecycleTime 的结果
     * @param minute 分钟
     */
    private void notifyAutoRecycleTimeResult(String uid, int action, int result, int minute) {
        // Both the long-lived listener and the per-request callback are called, so a caller that
        // set both hears the same result twice.
        if (action == AUTO_RECYCLE_TIME_ACTION_SET) {
            if (mAutoRecycleTimeListener != null) {
                mAutoRecycleTimeListener.onAutoRecycleTimeChanged(uid, result, minute);
            }
            if (mSetAutoRecycleTimeCallback != null) {
                mSetAutoRecycleTimeCallback.onResult(result, minute);
            }
            SDKContext.getMonitorService().reportCategory("event_onAutoRecycleTimeUpdated", MapUtil.createMap(
                    Pair.create("callUserId", uid),
                    Pair.create("time", minute),
                    Pair.create("result", result)
            ));
        } else if (action == AUTO_RECYCLE_TIME_ACTION_GET) {
            if (mAutoRecycleTimeListener != null) {
                mAutoRecycleTimeListener.onGetAutoRecycleTime(result, minute);
            }
            if (mGetAutoRecycleTimeCallback != null) {
                mGetAutoRecycleTimeCallback.onResult(result, minute);
            }
            SDKContext.getMonitorService().reportCategory("event_onGetAutoRecycleTime", MapUtil.createMap(
                    Pair.create("time", minute),
                    Pair.create("result", result)
            ));
        }
    }

    /**
     * A missing data object is logged and dropped; otherwise the object is converted to the
     * command model through its JSON text.
     */
    public void handleAccompanyingProgramWarnCode(JSONObject msg) {
        JSONObject data = null;
        try {
            data = msg.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            AcLog.d(TAG, "Accompanying Program data is null");
            return;
        }
        handleAccompanyingProgramWarnCodeData(getJsonConverter().fromJson(data.toString(), UserAppFrameWorkWarningCommand.class));
    }

    /**
     * Results 0, 1 and 2 map to the three framework warnings. Any other result, or a missing game
     * player listener, returns without a warning or a report.
     */
    private void handleAccompanyingProgramWarnCodeData(UserAppFrameWorkWarningCommand data) {
        IGamePlayerListener listener = getGamePlayerListener();
        if (listener == null) {
            AcLog.d(TAG, "Accompanying Program mGamePlayerListener is null");
            return;
        }
        Pair<Integer, String> accompanyingProgramError = null;
        int result = data.getResult();
        switch (result) {
            case 0:
                accompanyingProgramError = ErrorCode.WARNING_START_WITH_FRAMEWORK_NOT_FOUND;
                break;
            case 1:
                accompanyingProgramError = ErrorCode.WARNING_START_WITH_FRAMEWORK_PART_MATCH;
                break;
            case 2:
                accompanyingProgramError = ErrorCode.WARNING_START_WITH_FRAMEWORK_WRONG_INPUT_FORMAT;
                break;
        }
        if (accompanyingProgramError == null) {
            AcLog.d(TAG, "Accompanying Program mGamePlayerListener is not fount ");
            return;
        }
        // The warning text is the error message followed by a comma and the app list, and the raw
        // result and app list are reported as the origin values.
        listener.onWarning(accompanyingProgramError.first, accompanyingProgramError.second + "," + data.getApp_list());
        SDKContext.getMonitorService().reportCategory("event_onWarning", MapUtil.createMap(
                Pair.create("errCode", accompanyingProgramError.first),
                Pair.create("errMsg", accompanyingProgramError.second),
                Pair.create("level", "warning"),
                Pair.create("originErrCode", data.getResult()),
                Pair.create("originErrMsg", data.getApp_list())
        ));
        return;
    }

    /**
     * result is required and throws if missing; save_path and download_url default to "" through
     * optString.
     */
    public void handleScreenShot(String uid, JSONObject msg) {
        try {
            JSONObject data = msg.getJSONObject("data");
            String saveUrl = data.optString("save_path");
            String downloadUrl = data.optString("download_url");
            final int errStatus = data.getInt("result");
            onScreenShot(saveUrl, errStatus, downloadUrl);
        } catch (JSONException e) {
            AcLog.e(TAG, "handleScreenShot: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Nothing happens without a listener, including the monitor report. Result 0 stays 0 with
     * "success", -1 becomes ERROR_STORAGE_NOT_ENOUGH, and any other value, for example 5, becomes
     * ERROR_POD_UNKNOWN_FAILURE; the mapped code replaces the raw one.
     */
    private void onScreenShot(String saveUrl, int errCode, String downloadUrl) {
        if (mScreenShotListener != null) {
            Pair<Integer, String> errorCode = null;
            switch (errCode) {
                case 0:
                    break;
                case -1:
                    errorCode = ErrorCode.ERROR_STORAGE_NOT_ENOUGH;
                    break;
                default:
                    errorCode = ErrorCode.ERROR_POD_UNKNOWN_FAILURE;
                    break;
            }
            String msgToShow = "success";
            if (errorCode != null) {
                errCode = errorCode.first;
                msgToShow = errorCode.second;
            }
            mScreenShotListener.onScreenShot(errCode, saveUrl, downloadUrl, msgToShow);
            HashMap<String, Object> event = new HashMap<>();
            event.put("result", errCode);
            event.put("savePath", saveUrl);
            event.put("message", msgToShow);
            event.put("downloadUrl", downloadUrl);
            SDKContext.getMonitorService().reportCategory("event_onScreenShot", event);
        }
    }

    /**
     * Unlike the other JSON handlers, this reads result and appPackageName from the top-level
     * message rather than from a data object.
     */
    public void handleFocusedWindow(String uid, JSONObject msg) {
        try {
            final int errStatus = msg.getInt("result");
            final String packageName = msg.optString("appPackageName");
            handleFocusedWindowData(uid, errStatus, packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses 0 to 2 get fixed texts and anything else "unknown error: N". MessageFormat groups
     * large numbers by locale, so 1234 reads "1,234" in English locales.
     */
    private void handleFocusedWindowData(String uid, int errStatus, String packageName) {
        String errMsg;
        switch (errStatus) {
            case 0:
                errMsg = "success";
                break;
            case 1:
                errMsg = "invalid streamId";
                break;
            case 2:
                errMsg = "invalid package name";
                break;
            default:
                errMsg = MessageFormat.format("unknown error: {0}", errStatus);
                break;
        }
        // The single-stream listener gets only main-stream replies. The multi-stream listener gets
        // any reply whose uid maps to a stream id, so a main-stream reply can reach both.
        if (isMainStream(uid)) {
            if (mFocusedWindowAppListener != null) {
                mFocusedWindowAppListener.onResult(errStatus, packageName, errMsg);
            }
        }
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiFocusedWindowAppListener listener = viewService == null ? null : viewService.getMultiFocusedWindowAppListener();
        if (listener != null) {
            String streamId = findStreamId(uid);
            if (streamId != null) {
                listener.onResult(streamId, errStatus, packageName, errMsg);
            }
        }
    }

    /**
     * optString yields "" when the key is missing, and handleFocusedWindowAppData then skips both
     * listeners.
     */
    public void handleFocusedWindowApp(String uid, JSONObject msg) {
        final String appName = msg.optString("appPackageName");
        handleFocusedWindowAppData(uid, appName);
    }

    private void handleFocusedWindowAppData(String uid, String appName) {
        if (isMainStream(uid)) {
            // Empty or null package names are never passed on, to either the single-stream or the
            // multi-stream listener.
            if (mFocusedWindowAppListener != null && !TextUtils.isEmpty(appName)) {
                mFocusedWindowAppListener.onFocusedWindowAppChanged(appName);
            }
        }
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiFocusedWindowAppListener listener = viewService == null ? null : viewService.getMultiFocusedWindowAppListener();
        if (listener != null && !TextUtils.isEmpty(appName)) {
            String streamId = findStreamId(uid);
            if (streamId != null) {
                listener.onFocusedWindowAppChanged(streamId, appName);
            }
        }
    }

    /**
     * 通知 Pod 端进入前后台
     */
    @Override
    public int switchBackground(boolean isBackground) {
        // The monitor report comes before the channel check, so a call that returns -1 is still
        // reported.
        SDKContext.getMonitorService().reportCategory("event_switchBackground", Collections.singletonMap("on", isBackground));
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Sends 0 for background and 1 for foreground; the pod's reply comes back through
        // notifyBackgroundSwitched.
        dataChannel.sendMsgBusinessUserStatus(isBackground ? STATE_BACKGROUND : STATE_FOREGROUND);
        return 0;
    }

    /**
     * switchBackground 的监听
     */
    @Override
    public void setBackgroundSwitchListener(BackgroundSwitchListener listener) {
        mBackgroundSwitchListener = listener;
    }

    /**
     * A null message is ignored. Missing fields default to -1, which never equals
     * DISPLAY_CONTENT_FOR_NAV_BAR, so such a message only gets logged.
     */
    public void handleDisplayPolicy(String uid, JSONObject msg) {
        if (msg == null) {
            return;
        }
        final int contentValue = msg.optInt("display_content", -1);
        final int statusValue = msg.optInt("status", -1);
        final int reasonValue = msg.optInt("reason", -1);
        notifyDisplayPolicy(contentValue, statusValue, reasonValue);
    }

    private void notifyDisplayPolicy(int contentValue, int displayStatus, int displayReason) {
        Log.i(TAG, "the current display policy is [" + contentValue + ", " + displayStatus + ", " + displayReason + "]");
        // Only nav bar content is forwarded, as status and reason; other content values are logged
        // and dropped.
        if (contentValue == DISPLAY_CONTENT_FOR_NAV_BAR) {
            if (mNavBarStatusChangeListener != null) {
                mNavBarStatusChangeListener.onNavBarStatus(displayStatus, displayReason);
            }
            return;
        }
    }


    /**
     * 处理录屏状态返回，对应在 {@link #setScreenRecordListener(ScreenRecordListener)} 回调
     */
    public void handleScreenRecordStatus(String uid, JSONObject msg) {
        // A missing data object or status throws and is only printed; save_path and download_url
        // default to "".
        try {
            final JSONObject data = msg.getJSONObject("data");
            final int status = data.getInt("status");
            final String savePath = data.optString("save_path");
            final String downloadUrl = data.optString("download_url");
            handleScreenRecordStatusData(status, savePath, downloadUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses 0 to 7 have fixed texts and anything else becomes "unknown status: N". The result
     * is reported whether or not a listener is set, and the listener gets the raw status together
     * with the text.
     */
    private void handleScreenRecordStatusData(int status, String savePath, String downloadUrl) {
        final String msg;
        switch (status) {
            case 0:
                msg = "录制成功，正常结束，上传TOS成功";
                break;
            case 1:
                msg = "录制成功，正常结束，pod本地端保存成功";
                break;
            case 2:
                msg = "开始录制成功";
                break;
            case 3:
                msg = "开始录制失败，正在录制中时调用了开始录制";
                break;
            case 4:
                msg = "结束录制失败，没有录制中的任务";
                break;
            case 5:
                msg = "录制失败，云手机存储空间不足，已占用存储空间总量的80%";
                break;
            case 6:
                msg = "录制结束，达到录制时限";
                break;
            case 7:
                msg = "开始录制失败，录制时长超过上限";
                break;
            default:
                msg = MessageFormat.format("unknown status: {0}", status);
                break;
        }
        SDKContext.getMonitorService().reportCategory("event_screenRecordResponse", MapUtil.createMap(
                Pair.create("status", status),
                Pair.create("save_path", savePath),
                Pair.create("download_url", downloadUrl),
                Pair.create("msg", msg)
        ));
        if (mScreenRecordListener != null) {
            mScreenRecordListener.onRecordingStatus(status, savePath, downloadUrl, msg);
        }

    }

    /**
     * 设置全屏监听。
     */
    @Override
    public void setFullScreenListener(FullScreenListener listener) {
        mFullScreenListener = listener;
    }

    /**
     * 设置全屏。该接口不提供结果回调，回调信息会在 {@link #setFullScreenListener(FullScreenListener)} 中返回。
     * 该接口仅在云手机系统中可用
     *
     * @param enable 是否全屏。{@code true}：云应用铺满全屏窗口；{@code false}：关闭全屏
     * @return 0 为成功
     */
    @Override
    public int enableFullScreen(boolean enable) {
        // Needs a data channel, a pod uid, a context, a config and a container, and returns -1
        // when any is missing. The container's current pixel size is sent; an Android view that
        // has not been laid out yet reports 0 for both.
        DataChannel dataChannel = getDataChannel();
        String podUid = getPodUid();
        if (dataChannel == null || podUid == null) {
            return -1;
        }
        CloudContext cloudContext = getCloudContext();
        if (cloudContext == null) {
            return -1;
        }
        CloudConfig cloudConfig = cloudContext.getCloudConfig();
        if (cloudConfig == null) {
            return -1;
        }
        ViewGroup viewGroup = cloudConfig.requireContainer();
        if (viewGroup == null) {
            return -1;
        }
        int width = viewGroup.getWidth();
        int height = viewGroup.getHeight();
        dataChannel.sendFullScreenCmd(podUid, enable, width, height);
        SDKContext.getMonitorService().reportCategory("event_enableFullScreen", Collections.singletonMap("enable", enable));
        return 0;
    }

    /**
     * 设置 POD 房间状态监听
     */
    @Override
    public void setPodRoomStateListener(PodRoomStateListener listener) {
        mPodRoomStateListener = listener;
    }

    /**
     * 设置发送 shake 事件的时长
     *
     * @param duration 单位：毫秒。有效范围 [1800ms, 30000ms]
     */
    @Override
    public int sendShakeEventToRemote(int duration) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // The range is inclusive: 1800 and 30000 are sent, while 1799 or 30001 return -2 without
        // sending.
        if (duration < 1800 || duration > 30000) {
            AcLog.w(TAG, "sendShakeEventToRemote: invalid duration time: " + duration);
            return -2;
        }
        dataChannel.sendShakeEvent(duration);
        SDKContext.getMonitorService().reportCategory("event_sendShakeEventToRemote", Collections.singletonMap("duration", duration));
        return 0;
    }

    /**
     * 设置 shake 事件监听。当服务端收到 shake 事件后，会通过指定的监听返回结果
     */
    @Override
    public void setShakeEventListener(ShakeEventListener listener) {
        mShakeEventListener = listener;
    }

    /**
     * The listener gets the callUserId from the payload, while the view service is updated with
     * the uid of the sender. A missing key throws before either is called and is only logged.
     */
    public void handleFullScreenState(String uid, JSONObject msg) {
        AcLog.d(TAG, "handleFullScreenState: " + msg);
        try {
            JSONObject data = msg.getJSONObject("data");
            String callUserId = data.getString("callUserId");
            int width = data.getInt("width");
            int height = data.getInt("height");
            onFullScreenStateChanged(callUserId, width, height);

            ViewServiceImpl viewService = getService(ViewServiceImpl.class);
            if (viewService != null) {
                viewService.updateFullScreenState(uid, width, height);
            }
        } catch (JSONException e) {
            AcLog.e(TAG, "handleFullScreenState: parse data error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Without a listener the change is neither passed on nor reported to the monitor.
     */
    private void onFullScreenStateChanged(String callUserId, int width, int height) {
        if (mFullScreenListener == null) {
            return;
        }
        mFullScreenListener.onFullScreenStateChanged(callUserId, width, height);
        Map<String, Object> params = new HashMap<>(4);
        params.put("callUserId", callUserId);
        params.put("width", width);
        params.put("height", height);
        SDKContext.getMonitorService().reportCategory("event_onFullScreenChanged", params);
    }

    /**
     * podType, roomState and podList are all required; a missing one skips the listener. The pod
     * list is copied through convertJson.
     */
    public void handleSyncPodRoomState(String uid, JSONObject msg) {
        AcLog.d(TAG, "handleSyncPodRoomState: " + msg);
        try {
            JSONObject data = msg.getJSONObject("data");
            int podType = data.getInt("podType");
            int roomState = data.getInt("roomState");
            List<String> podList = convertJson(data.getJSONArray("podList"));
            AcLog.d(TAG, "handleSyncPodRoomState: podType: " + podType + ", roomState: " + roomState + ", podList: " + podList);
            onSyncPodRoomState(podType, roomState, podList);
        } catch (JSONException e) {
            AcLog.e(TAG, "handleSyncPodRoomState: parse data error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * As with full-screen changes, the monitor report is made only when a listener was set.
     */
    private void onSyncPodRoomState(int podType, int roomState, List<String> podList) {
        if (mPodRoomStateListener == null) {
            return;
        }
        mPodRoomStateListener.onSyncPodRoomState(podType, roomState, podList);
        Map<String, Object> params = new HashMap<>(4);
        params.put("podType", podType);
        params.put("roomState", roomState);
        params.put("podList", podList);
        SDKContext.getMonitorService().reportCategory("event_onSyncPodRoomState", params);
    }

    /**
     * A missing data object is only printed. result defaults to 0 and msg to "" when absent.
     */
    public void handleShakeResponse(String uid, JSONObject msg) {
        try {
            JSONObject data = msg.getJSONObject("data");
            int result = data.optInt("result");
            String resultInfo = data.optString("msg");
            onShakeResponse(result, resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the full-screen and room-state paths, the shake response is reported even when no
     * listener is set.
     */
    private void onShakeResponse(int result, String resultInfo) {
        if (mShakeEventListener != null) {
            mShakeEventListener.onShakeResponse(result, resultInfo);
        }
        SDKContext.getMonitorService().reportCategory("event_onShakeResponse", MapUtil.createMap(
                Pair.create("result", result),
                Pair.create("msg", resultInfo)
        ));
    }
}
