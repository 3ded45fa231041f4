/*
 * Handles game-session control between the app and the remote pod. init connects data-channel
 * replies and data-bus events to monitoring reports, listener callbacks and engine actions. The
 * public methods send session-mode and stream-push requests over the same data channel. The
 * session mode starts from the cloud config and changes only when the pod answers a session-mode
 * request, so setSessionMode and getSessionMode are linked through that asynchronous reply.
 * handlePause and handResume act only in AFK mode, stopping and restarting the pod's stream push
 * together with touch-delay detection.
 */
package com.volcengine.cloudcore.service.pod;

import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.RemoteJoinEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishScreenEvent;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.CollectionUtil;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.GamePodControlService;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePodControlServiceImpl extends AbsService implements GamePodControlService {

  private static final String TAG = "GamePodControlService";

  /**
   * Status values passed to sendBusinessPodStreamChange: 0 asks the pod to push the stream and 1
   * asks it to stop.
   */
  private static final int STREAM_PUSH = 0;
  private static final int STREAM_PUSH_STOP = 1;

  /**
   * Session modes compared against mSessionMode; only the AFK value enables the pause and resume
   * stream control below.
   */
  private static final int SESSION_MODE_NORMAL = 0;
  private static final int SESSION_MODE_AFK = 1;

  /**
   * Holds the configured mode after init and the pod-reported mode after each session-mode reply;
   * handlePause, handResume, changePodStream and getSessionMode all read it.
   */
  private int mSessionMode = SESSION_MODE_NORMAL;

  private SessionModeListener mSessionModeListener;
  private ForwardStreamListener mForwardStreamListener;

  @Override
  public void init(CloudContext cloudContext) {
    super.init(cloudContext);
    // The mode is read before the service-type check, so it is set even when init returns without
    // subscribing to anything.
    mSessionMode = cloudContext.getCloudConfig().getSessionMode();
    // the phone service type needs none of the subscriptions below
    if (cloudContext.getCloudManager().getServiceType() == 2) {
      return;
    }
    //透抓流信息回调
    DataChannel dataChannel = getDataChannel();
    // Replies to changePodStream are only logged and reported; no listener is told the result.
    dataChannel.subscribe(DCCons.ID_MsgBusinessPodStreamChange,
        (CgProtocolMsgBusiness.BusinessPodStreamChangeResp resp, String uid) -> {
          AcLog.d(TAG, "current status" + resp.getStatus() + "result" + resp.getResult());
          SDKContext.getMonitorService().reportCategory("event_podStreamChangeResult",
              MapUtil.createMap(
                  Pair.create("key_status", resp.getStatus()),
                  Pair.create("result", resp.getResult())));
        });

    DataBus.SubscriberHelper helper = requireSubscriber();
    helper.subscribe("userPublishScreen", (UserPublishScreenEvent event) -> {
      ICoreEngine engine = getICoreEngine();
      if (engine == null) {
        return;
      }
      // The stream is re-subscribed only when the pod user's stream is already subscribed, so a
      // screen publish never starts a subscription that was not there before.
      if (engine.isSubscribedStream(getPodInfo().getPod_user_id())) {
        engine.subscribeStream(getPodInfo().getPod_user_id(), StreamType.BOTH);
      }
    });

    dataChannel.subscribe(DCCons.ID_MsgBusinessSessionMode,
        (CgProtocolMsgBusiness.BusinessSessionModeResp resp, String uid) -> {
          AcLog.d(TAG, "setSessionModeResult" + resp);
          SDKContext.getMonitorService()
              .reportCategory("event_setSessionModeResult", MapUtil.createMap(
                  Pair.create("mode", resp.getSessionMode()),
                  Pair.create("result", resp.getResult())));
          // The local mode changes only here, from the pod's reply. An unanswered request leaves
          // the old value, and a reply sets whatever mode it reports before the listener sees the
          // result.
          mSessionMode = resp.getSessionMode();
          if (mSessionModeListener != null) {
            mSessionModeListener.onResult(mSessionMode, resp.getResult());
          }
        });
    helper.subscribe("remoteJoin", (RemoteJoinEvent event) -> {
      PodInfo podInfo = cloudContext.getPodInfo();
      // Start success is reported only for a cloud game without automatic stream subscription, and
      // only when the joining user is the pod itself; any other remote join is ignored.
      if (isCloudGame() && (!cloudContext.getCloudConfig().isSubscribeStream())
          && TextUtils.equals(event.userInfo.getUid(),
          podInfo.getPod_user_id())) {
        SDKContext.getMonitorService().reportCategory("event_onStartSuccess",
            LogCollectionUtil.createMap(
                LogCollectionUtil.Category("videoStreamProfileId", podInfo.getVideo_stream_profile_id()),
                LogCollectionUtil.Category("extra", podInfo.getExtraMap())));
        // The listener is looked up on each join, so one set after init is still called.
        IGamePlayerListener listener = getGamePlayerListener();
        if (listener != null) {
          listener.onPlaySuccess(podInfo.getRound_id(),
              podInfo.getVideo_stream_profile_id(), podInfo.getExtraMap(),
              podInfo.getGameId(), podInfo.getReservedId());
        }
      }
    });
    dataChannel.subscribe(DCCons.ID_MsgBusinessForwardState,
        (CgProtocolMsgBusiness.BusinessForwardState forwardState, String uid) -> {
      AcLog.d(TAG, "BusinessForwardState" + forwardState);
      SDKContext.getMonitorService()
          .reportCategory("event_businessForwardState",
              Collections.singletonMap("data", forwardState.toString()));

      if (mForwardStreamListener != null) {
        // Each forward-state item becomes a StateInfo of room id, state and error; the list is
        // built only when a listener is set.
        List<StateInfo> stateList = CollectionUtil.map(forwardState.getStateList(),
            item -> new StateInfo(item.getRoomId(), item.getState(),
                item.getError()));
        mForwardStreamListener.onForwardStreamState(stateList);
      }
    });

    helper.subscribe("tokenExpired", event -> {
      AcLog.d(TAG, "token expired");
      PodInfo podInfo = cloudContext.getPodInfo();
      // On token expiry a fresh game RTC token is fetched with the pod's reserved id and skey. The
      // reply data must be JSON with a lowercase token field, which is handed to the engine.
      getNetService().getGameRtcToken(cloudContext.getCloudConfig(),
          podInfo.getReservedId(),
          podInfo.getSkey(), new NetService.NetCallBack() {
            @Override
            public void onSuccess(String data, String responseBody) {
              try {
                JSONObject jsonObject = new JSONObject(data);
                String token = jsonObject.getString("token");
                getICoreEngine().updateToke(token);
              } catch (JSONException e) {
                e.printStackTrace();
                AcLog.e(TAG, e.toString());
              }
            }

            @Override
            public void onFail(Pair<Integer, String> status,
                Pair<Integer, String> originError) {
              // A failure is only logged; nothing here retries the request.
              AcLog.d(TAG, "update token fail");
            }
          });
    });
  }

  public void handlePause() {
    // hasInited blocks calls made before init; outside AFK mode, pausing leaves the stream
    // running.
    if (hasInited() && mSessionMode == SESSION_MODE_AFK) {
      AcLog.d(TAG, "handlePause");
      changePodStream(STREAM_PUSH_STOP);
      // Delay detection stops while the stream is stopped, and handResume restarts it with the
      // resume time as its new start.
      getCloudContext().getServiceContainer().requireService(TouchDelayDetectProxy.class).stopDetectDelayFeature();
    }
  }

  public void handResume() {
    if (hasInited() && mSessionMode == SESSION_MODE_AFK) {
      AcLog.d(TAG, "handResume");
      changePodStream(STREAM_PUSH);
      getCloudContext().getServiceContainer().requireService(TouchDelayDetectProxy.class).startDetectDelayFeature(System.currentTimeMillis());
    }
  }

  private void changePodStream(int status) {
    // The attempt is reported before the channel and mode checks, so a report appears even when
    // nothing is sent.
    SDKContext.getMonitorService().reportCategory("event_podStreamChange",
        Collections.singletonMap("key_status", status));
    DataChannel dataChannel = getDataChannel();
    if (dataChannel == null) {
      return;
    }

    // Both callers already check for AFK mode; this second check means any other caller cannot
    // send a stream change outside that mode.
    if (mSessionMode == SESSION_MODE_AFK) {
      dataChannel.sendBusinessPodStreamChange(status);
    }
  }

  @Override
  public int setSessionMode(int mode) {
    SDKContext.getMonitorService()
        .reportCategory("event_setSessionMode", Collections.singletonMap("mode", mode));
    DataChannel dataChannel = getDataChannel();
    if (dataChannel == null) {
      // Returns -1 when there is no data channel and 0 once the request is sent. A 0 does not mean
      // the pod accepted the mode; that answer arrives later through the session-mode reply and
      // SessionModeListener.
      return -1;
    }
    dataChannel.sendBusinessSessionMode(mode);
    return 0;
  }

  @Override
  public void setListener(SessionModeListener listener) {
    mSessionModeListener = listener;
  }

  @Override
  public void setForwardStreamListener(ForwardStreamListener forwardStreamListener) {
    mForwardStreamListener = forwardStreamListener;
  }

  @Override
  public int getSessionMode() {
    return this.mSessionMode;
  }

  @Override
  public void release() {
    // Listeners are dropped after the base release, so later session-mode and forward-state
    // replies no longer reach the caller's listeners.
    super.release();
    mForwardStreamListener = null;
    mSessionModeListener = null;
  }
}
