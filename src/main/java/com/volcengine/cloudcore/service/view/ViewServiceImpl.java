/*
 * Keeps one CloudPhoneView per stream id, subscribes the pod's streams through the core engine,
 * and routes per-stream requests (rotation, touch, keys, mute, app launch, audio zones) to other
 * services by turning a stream id into a pod uid. init first creates views and starts or parks
 * subscriptions from the CloudConfig displays, then registers DataBus and data-channel handlers
 * that update views and notify listeners. A subscription made before the engine is prepared waits
 * in mPendingJoinRoomTasks until a userPublishStream event for that uid runs it. For a cloud
 * phone, a 10-second main-thread timer exits the pod unless some publish event cancels it first.
 * release cancels the timer, releases every view and drops pending tasks and listeners.
 */
package com.volcengine.cloudcore.service.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.StreamPauseEvent;
import com.volcengine.cloudcore.common.databus.event.StreamResumed;
import com.volcengine.cloudcore.common.databus.event.StreamStartEvent;
import com.volcengine.cloudcore.common.databus.event.StreamVideoSizeChangeEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishStreamEvent;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.clarity.ClarityServiceImpl;
import com.volcengine.cloudcore.service.ime.TextInputServiceImpl;
import com.volcengine.cloudcore.service.media.AudioServiceImpl;
import com.volcengine.cloudcore.service.pod.PodAppService;
import com.volcengine.cloudcore.service.pod.PodControlServiceImpl;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.VeDisplay;
import com.volcengine.common.SDKContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders remote video received from the cloud device, handles touch events and provides app controls and audio related ability
 */
public class ViewServiceImpl extends AbsService implements MultiMediaStreamService {
  private static final String TAG = "ViewService";

  /**
   * 10s
   */
  public static final int MAX_WAIT_STREAM_TIME = 10 * 1000;

  /**
   * Views keyed by MediaInfo.stream_id, not by pod uid; lookups by uid go through
   * PodInfo.fetchMediaInfoByPodUid first (see fetchCloudPhoneView).
   */
  private final Map<String, CloudPhoneView> mCloudPhoneViews = new HashMap<>();
  /**
   * Read by DataBus handlers and notifyStreamError, written by setMultiStreamListener and release;
   * a null value means stream callbacks are simply skipped.
   */
  private final AtomicReference<MultiStreamListener> mMultiStreamListener = new AtomicReference<>();
  /**
   * Subscriptions waiting for the engine, keyed by pod_user_id; a second subscribe for the same
   * uid before its publish event replaces the earlier task, so only the latest one runs.
   */
  private final Map<String, PendingStreamTask> mPendingJoinRoomTasks = new ConcurrentHashMap<>();
  /**
   * Main-looper handler used only to schedule and cancel mLeaveRoomTask.
   */
  private final Handler mStreamStateHandler = new Handler(Looper.getMainLooper());

  /**
   * App-supplied listeners, each read without a lock and set to null by release; callbacks check
   * for null before use.
   */
  private MultiScreenStateListener mMultiScreenStateListener;
  private MultiFocusedWindowAppListener mMultiFocusedWindowAppListener;
  private AppStateListener mAppStateListener;
  private MultiAudioFocusAppListener mMultiAudioFocusAppListener;
  private AudioZoneListener mAudioZoneListener;

  /**
   * Posted by init for a cloud phone; if no userPublishStream event removes it within
   * MAX_WAIT_STREAM_TIME, it reports ERROR_POD_STREAM_TIMEOUT with level "warning" through
   * PodControlServiceImpl.
   */
  private final Runnable mLeaveRoomTask = () -> {
    PodControlServiceImpl podControlService = getService(PodControlServiceImpl.class);
    if (podControlService != null) {
      podControlService.notifyPodExit(ErrorCode.ERROR_POD_STREAM_TIMEOUT, 0,
              "", "warning");
    }
  };

  @Override
  public void init(CloudContext context) {
    super.init(context);
    // Views are created and subscriptions are started or parked here, before the DataBus handlers
    // below are registered.
    handleDisplayConfig(context.getCloudConfig());
    // Captured once; every handler registered below uses this instance, not a fresh getPodInfo
    // result.
    PodInfo podInfo = getPodInfo();
    DataBus.SubscriberHelper helper = requireSubscriber();
    // A started stream keeps the screen on for its view and reports onPlaySuccess with the stream
    // id and video profile id; the callback is skipped when the uid has no MediaInfo.
    helper.subscribe("streamStarted", (StreamStartEvent event) -> {
      CloudPhoneView view = fetchCloudPhoneView(event.uid);
      if (view != null) {
        view.setKeepScreenOn(true);
      }
      MultiStreamListener listener = mMultiStreamListener.get();
      if (listener != null) {
        PodInfo.MediaInfo mediaInfo = podInfo.fetchMediaInfoByPodUid(event.uid);
        if (mediaInfo != null) {
          listener.onPlaySuccess(mediaInfo.stream_id, mediaInfo.video_stream_profile_id, "");
        }
      }
    });
    // Resume and pause only toggle keep-screen-on on the matching view; an unknown uid is ignored.
    helper.subscribe("streamResumed", (StreamResumed event) -> {
      CloudPhoneView view = fetchCloudPhoneView(event.uid);
      if (view != null) {
        view.setKeepScreenOn(true);
      }
    });
    helper.subscribe("streamPaused", (StreamPauseEvent event) -> {
      CloudPhoneView view = fetchCloudPhoneView(event.uid);
      if (view != null) {
        view.setKeepScreenOn(false);
      }
    });
    helper.subscribe("userPublishScreen", event -> {
      AcLog.v(TAG, "userPublishScreen: " + event);
    });
    // Consumes the pending subscription for this uid, running it only after the service has
    // finished init.
    helper.subscribe("userPublishStream", (UserPublishStreamEvent event) -> {
      PendingStreamTask pendingJoinRoomTask = mPendingJoinRoomTasks.remove(event.uid);
      AcLog.v(TAG, "streamAdd: " + event.uid + ", " + mPendingJoinRoomTasks.size() + " tasks left, " + (pendingJoinRoomTask != null ? 1 : 0) + " task consumed.");
      if (pendingJoinRoomTask != null && hasInited()) {
        pendingJoinRoomTask.run();
      }
      // Any publish event cancels the leave-room timeout, whether or not a task for this uid was
      // pending.
      mStreamStateHandler.removeCallbacks(mLeaveRoomTask);
    });
    // The view follows the remote video size only for the "pc" game type or a cloud phone; other
    // cases just log.
    helper.subscribe("remoteVideoSizeChanged", (StreamVideoSizeChangeEvent event) -> {
      CloudPhoneView view = fetchCloudPhoneView(event.uid);
      AcLog.d(TAG , "remoteVideoSizeChanged " + event.width + " " + event.height);
      if (view != null && ("pc".equals(podInfo.getGameType()) || isCloudPhone())) {
        view.updateViewSize(event.width, event.height);
      }
    });
    if (isCloudPhone()) {
      // Exit the pod if no stream gets published within the wait time.
      mStreamStateHandler.postDelayed(mLeaveRoomTask, MAX_WAIT_STREAM_TIME);
    }
    DataChannel dataChannel = getDataChannel();
    // A pod status message is forwarded as a screen state only when it has a package name and its
    // uid maps to a stream id.
    dataChannel.subscribe(DCCons.ID_MsgBusinessPodStatus, (CgProtocolMsgBusiness.BusinessPodStatus businessPodStatus, String uid) -> {
      String streamId = findStreamId(uid);
      if (businessPodStatus.getPackageName() == null || streamId == null) {
        return;
      }
      notifyScreenStateChanged(streamId, businessPodStatus.getPackageName(), businessPodStatus.getNavigationBaStatusValue(), businessPodStatus.getStatusBarStatusValue());
    });
    // Cross-display moves are forwarded with raw uids; notifyAppDisplayIdChanged converts them to
    // stream ids.
    dataChannel.subscribe(DCCons.ID_MsgBusinessAppCrossDisplays, (CgProtocolMsgBusiness.BusinessAppCrossDisplays businessAppCrossDisplays, String uid) -> {
      notifyAppDisplayIdChanged(businessAppCrossDisplays.getPackageName(),
              businessAppCrossDisplays.getUidFrom(), businessAppCrossDisplays.getUidTo());
    });
  }

  @Override
  public void release() {
    super.release();
    // The timer is cancelled first so mLeaveRoomTask cannot fire after the service is torn down.
    mStreamStateHandler.removeCallbacks(mLeaveRoomTask);
    for (CloudPhoneView view : mCloudPhoneViews.values()) {
      view.release();
    }
    mCloudPhoneViews.clear();
    // Dropping pending tasks means a later publish event finds nothing to run.
    mPendingJoinRoomTasks.clear();
    mMultiStreamListener.set(null);
    mMultiScreenStateListener = null;
    mMultiFocusedWindowAppListener = null;
    mAppStateListener = null;
    mMultiAudioFocusAppListener = null;
    mAudioZoneListener = null;
  }

  /**
   * @return the current MultiStreamListener
   */
  public MultiMediaStreamService.MultiStreamListener getMultiStreamListener() {
    return mMultiStreamListener.get();
  }

  /**
   * rotate
   *
   * @param streamId  stream id
   * @param direction  {@link Rotation}
   */
  @Override
  public int rotate(String streamId, int direction) {
    // Converts to a pod uid and delegates; rotateByUid maps that uid back to a stream id to find
    // the view.
    return rotateByUid(findPodUid(streamId), direction);
  }

  @Override
  public boolean isMainScreen(String streamId) {
    return isMainStream(findPodUid(streamId));
  }

  /**
   * rotate
   * @param uid
   * @param orientation
   * @return 0 if success, otherwise a negative error code
   */
  public int rotateByUid(String uid, int orientation) {
    // Returns -2 when the uid maps to no stream id and -1 when that stream has no view, notifying
    // onStreamError in both cases; otherwise 0.
    String streamId = findStreamId(uid);
    int ret = -1;
    if (!TextUtils.isEmpty(streamId)) {
      CloudPhoneView cloudPhoneView = mCloudPhoneViews.get(streamId);
      if (cloudPhoneView != null) {
        // Orientation is set only when it differs, but the call still counts as success when it
        // already matched.
        if (cloudPhoneView.getOrientation() != orientation) {
          cloudPhoneView.setOrientation(orientation);
        }
        ret = 0;
      } else {
        notifyStreamError(-1, "rotate: uid[" + uid + "] is not available.");
      }
    } else {
      notifyStreamError(-2, "rotate: called before start() is not allowed.");
    }
    AcLog.d(TAG, "rotateByUid: uid = " + uid + ", orientation = " + Rotation.valueOf(orientation) + ", ret = " + ret);
    return ret;
  }

  /**
   * Resizes the view of the given pod uid; missing pod info, media info or view makes this a
   * silent no-op.
   */
  public void updateFullScreenState(String uid, int viewWidth, int viewHeight) {
    PodInfo podInfo = getPodInfo();
    if (podInfo == null) {
      return;
    }
    PodInfo.MediaInfo mediaInfo = podInfo.fetchMediaInfoByPodUid(uid);
    CloudPhoneView cloudPhoneView = mediaInfo == null ? null : mCloudPhoneViews.get(mediaInfo.stream_id);
    if (cloudPhoneView == null) {
      return;
    }
    cloudPhoneView.updateViewSize(viewWidth, viewHeight);
  }

  /**
   * Applies the mode to the pod's own user id; -4 means no pod info, other codes come from the
   * two-argument overload.
   */
  public int updateVideoRenderMode(int mode) {
    int ret;
    PodInfo podInfo = getPodInfo();
    if (podInfo == null) {
      ret = -4;
    } else {
      ret = updateVideoRenderMode(podInfo.getPod_user_id(), mode);
    }
    AcLog.d(TAG, "updateVideoRenderMode: renderMode=" + mode + ", ret=" + ret);
    return ret;
  }

  /**
   * Media Mode.
   * mode
   *
   * @param uid         uid
   * @param renderMode  render mode
   * @return ret {@link com.volcengine.cloudcore.common.constant.ErrorCode}
   */
  public int updateVideoRenderMode(String uid, int renderMode) {
    // Codes: -2 when there is no pod info, -3 when the uid has no view, otherwise whatever the
    // view returns.
    int ret;
    PodInfo podInfo = getPodInfo();
    if (podInfo != null) {
      PodInfo.MediaInfo mediaInfo = podInfo.fetchMediaInfoByPodUid(uid);
      CloudPhoneView cloudPhoneView = mediaInfo == null ? null : mCloudPhoneViews.get(mediaInfo.stream_id);
      if (cloudPhoneView == null) {
        ret = -3;
      } else {
        ret = cloudPhoneView.updateVideoRenderMode(renderMode);
      }
    } else {
      ret = -2;
    }
    AcLog.d(TAG, "updateVideoRenderMode: podUid=" + uid + ", renderMode=" + renderMode + ", ret=" + ret);
    return ret;
  }

  /**
   * Intercept touch events of streamId.
   *
   * @param streamId       stream id
   * @param isIntercept true means intercept touch
   */
  @Override
  public void setInterceptTouchEvent(String streamId, boolean isIntercept) {
    AcLog.d(TAG, "setInterceptTouchEvent: streamId = " + streamId + ", isIntercept = " + isIntercept);
    // An empty stream id returns silently, while an unknown non-empty one reports -1 through
    // onStreamError.
    if (TextUtils.isEmpty(streamId)) {
      return;
    }
    // The metric is reported before the view lookup, so it is recorded even for an unknown stream
    // id.
    SDKContext.getMonitorService().reportMetric("event_intercept", Collections.singletonMap("NA",isIntercept));
    CloudPhoneView cloudPhoneView = mCloudPhoneViews.get(streamId);
    if (cloudPhoneView != null) {
      cloudPhoneView.setInterceptTouch(isIntercept);
    } else {
      notifyStreamError(-1, "setInterceptTouch: streamId[" + streamId + "] is not available.");
    }
  }

  /**
   * @param streamId streamId
   * @return true if touch events of the stream are intercepted
   */
  @Override
  public boolean isInterceptTouchEvent(String streamId) {
    if (TextUtils.isEmpty(streamId)) {
      return false;
    }
    CloudPhoneView cloudPhoneView = mCloudPhoneViews.get(streamId);
    // False both for an unknown stream and for a view that does not intercept.
    return cloudPhoneView != null && cloudPhoneView.isInterceptTouch();
  }

  /**
   * subscribe for streamId.
   *
   * @param streamId streamId
   * @param display        {@link VeDisplay}
   */
  @Override
  public void subscribeStream(String streamId, VeDisplay display) {
    // Subscribes audio and video together.
    subscribeStream(streamId, display, StreamType.BOTH);
  }

  /**
   * subscribe for streamId.
   *
   * @param streamId streamId
   * @param display        {@link VeDisplay}
   * @param streamType     {@link StreamType}
   */
  @Override
  public void subscribeStream(String streamId, VeDisplay display, StreamType streamType) {
    AcLog.d(TAG, "subscribeStream: streamId=" + streamId + ", type=" + streamType);
    PodInfo.MediaInfo mediaInfo = findMediaInfoByStreamId(streamId);
    if (mediaInfo != null) {
      // The display's app id takes priority; its package name is the fallback app to launch once
      // subscribed.
      String appToLaunch = display.getAppId();
      if (TextUtils.isEmpty(appToLaunch)) {
        appToLaunch = display.getPackageName();
      }
      subscribeStreamInternal(mediaInfo, appToLaunch, display.getContainer(), streamType);
    } else {
      notifyStreamError(-1, "subscribeStream: streamId[" + streamId + "] is not available.");
    }
  }

  /**
   * unsubscribe for streamId.
   *
   * @param streamId streamId
   */
  @Override
  public void unsubscribeStream(String streamId) {
    unsubscribeStream(streamId, StreamType.BOTH);
  }

  /**
   * unsubscribe for streamId with specific stream type.
   *
   * @param streamId   streamId
   * @param streamType {@link StreamType}
   */
  @Override
  public void unsubscribeStream(String streamId, StreamType streamType) {
    AcLog.d(TAG, "unsubscribeStream: streamId=" + streamId + ", type=" + streamType);
    // Requires both a MediaInfo for the stream and an engine; otherwise only onStreamError(-1) is
    // raised.
    PodInfo.MediaInfo mediaInfo = findMediaInfoByStreamId(streamId);
    ICoreEngine engine = getICoreEngine();
    if (mediaInfo != null && engine != null) {
      final int control = convertControlType(streamType);
      DataChannel dataChannel = getDataChannel();
      if (dataChannel != null) {
        // The stream-control message carries flag 1 here, while subscribing sends flag 0, before
        // the engine unsubscribes and the view is released.
        dataChannel.sendMsgBusinessStreamControl(mediaInfo.pod_user_id, mediaInfo.pod_user_id, control,
                1);
      }
      engine.unsubscribeStream(mediaInfo.pod_user_id, streamType);
      removeCloudPhoneView(mediaInfo);
    } else {
      notifyStreamError(-1, "unsubscribeStream: streamId[" + streamId + "] is not available.");
    }
  }

  /**
   * pause streamId.
   *
   * @param streamId streamId
   */
  @Override
  public void pauseStream(String streamId) {
    AcLog.d(TAG, "pauseStream: streamId=" + streamId);
    // An unknown stream id reports -1 and the engine is not called.
    String uid = findPodUid(streamId);
    if (uid != null) {
      ICoreEngine engine = getICoreEngine();
      engine.pause(uid);
    } else {
      notifyStreamError(-1, "pauseStream: streamId[" + streamId + "] is not available.");
    }
  }

  /**
   * resume streamId.
   *
   * @param streamId streamId
   */
  @Override
  public void resumeStream(String streamId) {
    AcLog.d(TAG, "resumeStream: streamId=" + streamId);
    // Mirrors pauseStream: the engine resumes by pod uid.
    String uid = findPodUid(streamId);
    if (uid != null) {
      ICoreEngine engine = getICoreEngine();
      engine.resume(uid);
    } else {
      notifyStreamError(-1, "resumeStream: streamId[" + streamId + "] is not available.");
    }
  }

  /**
   * Manages multiple audio channels independently.
   *
   * @param enable true meaning multiple channel restoration
   *               false indicates that all sound reverberation is unified
   */
  @Override
  public void setMultiAudioPlaybackStatus(boolean enable) {
    // Pure delegation; nothing happens when AudioServiceImpl is absent.
    AudioServiceImpl service = getService(AudioServiceImpl.class);
    if (service != null) {
      service.setMultiAudioPlaybackStatus(enable);
    }
    AcLog.d(TAG, "setMultiAudioPlaybackStatus: enable=" + enable);
  }

  /**
   * Calling this interface receives callbacks
   *
   * @param enable true means to receive a callback
   */
  @Override
  public void enableExternalAudioPlayback(boolean enable) {
    AudioServiceImpl service = getService(AudioServiceImpl.class);
    if (service != null) {
      service.enableExternalAudioPlayback(enable);
    }
    AcLog.d(TAG, "enableExternalAudioPlayback: enable=" + enable);
  }

  /**
   * @param listener stream listener
   */
  @Override
  public void setMultiStreamListener(MultiMediaStreamService.MultiStreamListener listener) {
    // Takes effect for the next event; pending callbacks read the reference each time.
    mMultiStreamListener.set(listener);
  }

  /**
   * @param listener screen state listener
   */
  @Override
  public void setMultiScreenStateListener(MultiMediaStreamService.MultiScreenStateListener listener) {
    mMultiScreenStateListener = listener;
  }

  /**
   * mute video of streamId.
   *
   * @param streamId streamId
   * @param mute     true for mute video, false for unmute video
   */
  @Override
  public void muteVideo(String streamId, boolean mute) {
    AcLog.d(TAG, "muteVideo: streamId=" + streamId + ", mute=" + mute);
    // The metric is reported even when the stream id is unknown, in which case nothing is muted
    // and no error is raised.
    SDKContext.getMonitorService().reportMetric("event_mute_video", MapUtil.createMap(Pair.create("streamId", streamId), Pair.create("NA",mute)));

    String uid = findPodUid(streamId);
    if (uid != null) {
      ICoreEngine engine = getICoreEngine();
      engine.muteVideo(uid, mute);
    }
  }

  /**
   * Whether the video under streamId is muted
   *
   * @param streamId streamId string
   * @return muted
   */
  @Override
  public boolean isVideoMuted(String streamId) {
    String uid = findPodUid(streamId);
    // An unknown stream id yields false rather than an error.
    boolean ret = uid != null;
    if (ret) {
      ICoreEngine engine = getICoreEngine();
      ret = engine.isVideoMuted(uid);
    }
    AcLog.d(TAG, "isVideoMuted: streamId=" + streamId + ", ret=" + ret);
    return ret;
  }

  /**
   * mute audio of streamId.
   *
   * @param streamId streamId
   * @param mute     true to mute audio, false to unmute audio
   */
  @Override
  public void muteAudio(String streamId, boolean mute) {
    SDKContext.getMonitorService().reportMetric("event_user_mute", MapUtil.createMap(Pair.create("streamId", streamId), Pair.create("NA", mute)));
    String uid = findPodUid(streamId);
    boolean isCmd = false;
    ICoreEngine engine = getICoreEngine();
    if (uid != null && engine != null) {
      // Unmuting audio while video is muted first sends an AUDIO control (code 2, flag 0); e.g.
      // video muted then muteAudio(id, false) sends control 2, calls engine.muteAudio and logs
      // cmd=true.
      if (!mute) {
        boolean videoMuted = engine.isVideoMuted(uid);
        if (videoMuted) {
          int control = convertControlType(StreamType.AUDIO);
          DataChannel dataChannel = getDataChannel();
          if (dataChannel != null) {
            dataChannel.sendMsgBusinessStreamControl(uid, uid, control,
                    0);
          }
          isCmd = true;
        }
      }
      engine.muteAudio(uid, mute);
    }
    AcLog.d(TAG, "muteAudio: streamId=" + streamId + ", mute=" + mute + ", cmd=" + isCmd);
  }

  /**
   * Whether the audio under streamId is muted
   *
   * @param streamId
   * @return muted
   */
  @Override
  public boolean isAudioMuted(String streamId) {
    String uid = findPodUid(streamId);
    boolean ret = uid != null;
    ICoreEngine engine = getICoreEngine();
    // False when the stream id is unknown or no engine exists.
    if (ret && engine != null) {
      ret = engine.isAudioMuted(uid);
    }
    AcLog.d(TAG, "isAudioMuted: streamId=" + streamId + ", ret=" + ret);
    return ret;
  }

  /**
   * Switch streamId profile definition
   *
   * @param streamId          streamId
   * @param streamProfileId   Video stream profile id
   * @return ret
   */
  @Override
  public int switchVideoStreamProfileId(String streamId, int streamProfileId) {
    int ret;
    ClarityServiceImpl service = getService(ClarityServiceImpl.class);
    if (service == null) {
      ret = -1;
    } else {
      // -1 means no ClarityServiceImpl; otherwise the clarity service's result for the stream's
      // pod uid.
      ret = service.switchVideoStreamProfileId(findPodUid(streamId), streamProfileId);
    }
    AcLog.d(TAG, "switchVideoStreamProfileId: streamId=" + streamId + ", streamProfileId=" + streamProfileId + ", ret=" + ret);
    return ret;
  }

  /**
   * Get the focused window app under streamId
   * @param streamId
   * @return ret
   */
  @Override
  public int getFocusedWindowApp(String streamId) {
    int ret;
    PodControlServiceImpl service = getService(PodControlServiceImpl.class);
    if (service == null) {
      ret = -1;
    } else {
      // Passes both this pod's uid and the stream's uid; -1 means no PodControlServiceImpl.
      ret = service.getFocusedWindowApp(getPodUid(), findPodUid(streamId));
    }
    AcLog.d(TAG, "getFocusedWindowApp: streamId=" + streamId + ", ret=" + ret);
    return ret;
  }

  @Override
  public void setMultiFocusedWindowAppListener(MultiFocusedWindowAppListener listener) {
    mMultiFocusedWindowAppListener = listener;
  }

  /**
   * Gets the app that has the audio focus in the specified audio zone
   *
   * @param audioZone
   * @return ret
   */
  @Override
  public int getAudioFocusApp(int audioZone) {
    int ret;
    AudioServiceImpl service = getService(AudioServiceImpl.class);
    if (service == null) {
      ret = -1;
    } else {
      // -1 means no AudioServiceImpl; otherwise the audio service's result.
      ret = service.getAudioFocusApp(audioZone);
    }
    AcLog.d(TAG, "getAudioFocusApp: audioZone=" + audioZone + ", ret=" + ret);
    return ret;
  }

  @Override
  public void setMultiAudioFocusAppListener(MultiAudioFocusAppListener listener) {
    mMultiAudioFocusAppListener = listener;
  }

  /**
   * Appstate changed
   *
   * @param listener
   */
  @Override
  public void setAppStateListener(AppStateListener listener) {
    mAppStateListener = listener;
  }

  /**
   * @param keyCode   {@link android.view.KeyEvent}
   * @return 0 if success, otherwise not 0
   */
  @Override
  public int sendKeyEvent(String streamId, int keyCode) {
    KeyEventServiceImpl keyEventService = getService(KeyEventServiceImpl.class);
    // -1 when KeyEventServiceImpl is absent; the key service resolves the stream id itself.
    return keyEventService == null ? -1 : keyEventService.sendKeyEventByStreamId(streamId, keyCode);
  }

  /**
   * Compared with {@link MultiMediaStreamService#sendKeyEvent(String, int)}, additional event types
   * are supported
   *
   * @param keyCode     {@link android.view.KeyEvent}
   * @param eventType   key event type
   * @return 0 if success, otherwise not 0
   */
  @Override
  public int sendKeyEvent(String streamId, int keyCode, int eventType) {
    KeyEventServiceImpl keyEventService = getService(KeyEventServiceImpl.class);
    // Same as the two-argument form, with an explicit event type.
    return keyEventService == null ? -1 : keyEventService
        .sendKeyEventByStreamId(streamId, keyCode, eventType);
  }

  /**
   * Send a touch event to the stream's view
   *
   * @param event
   *          {@link MotionEvent}
   *
   */
  @Override
  public int sendMotionEvent(String streamId, MotionEvent event) {
    TouchEventServiceImpl touchEventService = getService(TouchEventServiceImpl.class);
    CloudPhoneView cloudPhoneView = mCloudPhoneViews.get(streamId);
    // Falls back to the view of PodInfo's default stream when the given stream has no view; -1 if
    // no view can be found.
    if (cloudPhoneView == null) {
      PodInfo podInfo = getPodInfo();
      if (podInfo == null) {
        return -1;
      }
      String defaultStreamId = podInfo.getStreamId();
      if (defaultStreamId == null) {
        return -1;
      }
      cloudPhoneView = mCloudPhoneViews.get(defaultStreamId);
      if (cloudPhoneView == null) {
        return -1;
      }
    }
    // The event targets the uid of the requested stream id, but coordinates are taken against the
    // render view that was found, which may be the default stream's view.
    return touchEventService == null ? -1 : touchEventService.sendMotionEvent(findPodUid(streamId), event, cloudPhoneView.getRenderView());
  }

  /**
   * The behavior of single step
   *
   * @param streamId streamId string
   * @param action Direction of movement
   * @param x Coordinates of the event
   * @param y Coordinates of the event
   *
   */
  @Override
  public int sendMotionEvent(String streamId, int action, float x, float y) {
    TouchEventServiceImpl touchEventService = getService(TouchEventServiceImpl.class);
    // No view is involved here; the touch service receives raw coordinates and the pod uid.
    return touchEventService == null ? -1 : touchEventService
        .sendMotionEvent(findPodUid(streamId), action, x, y);
  }

  /**
   * Launch the app on the stream's display.
   *
   * @param appPackageName
   *          appPackageName
   */
  @Override
  public int launchApp(String streamId, String appPackageName) {
    PodAppService podAppService = getService(PodAppService.class);
    // -1 when PodAppService is absent.
    return podAppService == null ? -1 : podAppService.launchApp(findPodUid(streamId),
        appPackageName);
  }

  /**
   * Close and stop app.
   *
   * @param appPackageName
   *          The appPackageName
   *
   */
  @Override
  public int closeApp(String streamId, String appPackageName) {
    PodAppService podAppService = getService(PodAppService.class);
    // Same lookup as launchApp, delegating to closeApp.
    return podAppService == null ? -1
        : podAppService.closeApp(findPodUid(streamId), appPackageName);
  }

  /**
   * Manage multiple audio zones and call this method to set the listening interface
   * of audio zone changes.
   *
   * @param listener
   */
  @Override
  public void setAudioZoneListener(AudioZoneListener listener) {
    mAudioZoneListener = listener;
  }

  /**
   * Set the default audio output stream for the specified audio zone.
   *
   * @param audioZone
   * @param streamId
   * @return ret
   */
  @Override
  public int setStreamForAudioZone(int audioZone, String streamId) {
    int ret;
    AudioServiceImpl service = getService(AudioServiceImpl.class);
    if (service == null) {
      ret = -1;
    } else {
      // The stream id is converted to a pod uid before the audio service sees it.
      ret = service.setStreamForAudioZone(audioZone, findPodUid(streamId));
    }
    AcLog.d(TAG, "setStreamForAudioZone: audioZone = " + audioZone + ", streamId = " + streamId + ", ret = " + ret);
    return ret;
  }

  /**
   * Get the default audio output stream for the specified audio zone.
   *
   * @param audioZone
   * @return ret
   */
  @Override
  public int getStreamForAudioZone(int audioZone) {
    AudioServiceImpl service = getService(AudioServiceImpl.class);
    // -1 when AudioServiceImpl is absent.
    return service == null ? -1 : service.getStreamForAudioZone(audioZone);
  }


  /**
   * Accessors for other services that deliver listener callbacks; they may return null.
   */
  public MultiAudioFocusAppListener getMultiAudioFocusAppListener() {
    return mMultiAudioFocusAppListener;
  }

  public AudioZoneListener getAudioZoneListener() {
    return mAudioZoneListener;
  }

  public MultiFocusedWindowAppListener getMultiFocusedWindowAppListener() {
    return mMultiFocusedWindowAppListener;
  }

  /**
   * App display id change
   * @param jsonObject
   */
  public void handleAppDisplayId(JSONObject jsonObject) {
    // All three keys are required; a missing one throws JSONException and the notification is
    // skipped with only a printed stack trace.
    try {
      String appPackageName = jsonObject.getString("appPackageName");
      String uidFrom = jsonObject.getString("uidFrom");
      String uidTo = jsonObject.getString("uidTo");
      notifyAppDisplayIdChanged(appPackageName, uidFrom, uidTo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Set the video rotation angle pattern to control the display direction of the screen.
   * @param mode video rotation mode.
   * @return 0 if success, otherwise not 0.
   */
  public int setVideoRotationMode(int mode) {
    int ret;
    // Acts on the view of this pod's own uid; -1 when that uid has no view.
    CloudPhoneView cloudPhoneView = fetchCloudPhoneView(getPodUid());
    if (cloudPhoneView == null) {
      ret = -1;
    } else {
      ret = cloudPhoneView.setVideoRotationMode(mode);
    }
    AcLog.d(TAG, "setVideoRotationMode: mode=" + mode + ", ret=" + ret);
    return ret;
  }

  /**
   * Get the video rotation angle mode.
   * @return video rotation mode, -1 if no view.
   */
  public int getVideoRotationMode() {
    // -1 both when no view exists and possibly as the view's own value, so callers cannot always
    // tell these apart.
    CloudPhoneView cloudPhoneView = fetchCloudPhoneView(getPodUid());
    if (cloudPhoneView == null) {
      return -1;
    }
    return cloudPhoneView.getVideoRotationMode();
  }

  private void notifyAppDisplayIdChanged(String appPackageName, String uidFrom, String uidTo) {
    PodInfo podInfo = getPodInfo();
    // The listener is called only when both uids map to media info; the metric below is reported
    // in every case.
    if (podInfo != null && mAppStateListener != null) {
      PodInfo.MediaInfo mediaInfoFrom = podInfo.fetchMediaInfoByPodUid(uidFrom);
      PodInfo.MediaInfo mediaInfoTo = podInfo.fetchMediaInfoByPodUid(uidTo);
      if (mediaInfoFrom != null && mediaInfoTo != null) {
        mAppStateListener.onAppDisplayIdChanged(mediaInfoFrom.stream_id,  mediaInfoTo.stream_id,appPackageName);
      }
    }
    SDKContext.getMonitorService().reportCategory("event_onAppDisplayIdChanged", MapUtil.createMap(
            Pair.create("appPackageName", appPackageName),
            Pair.create("uidFrom", uidFrom),
            Pair.create("uidTo", uidTo)
    ));
  }

  /**
   * the screen state of the package
   * {"appPackageName":"com.example.app","navigationBarStatus":0,"statusBarStatus":0}
   * @param uid
   * @param msgData
   */
  public void handleScreenState(String uid, JSONObject msgData) {
    // Streams are identified by uid; an unknown uid drops the message before parsing.
    String streamId = findStreamId(uid);
    if (streamId == null) {
      return;
    }
    try {
      // A message missing any of the three keys is ignored without logging.
      if (!msgData.has("appPackageName") || !msgData.has("navigationBarStatus") || !msgData.has("statusBarStatus")) {
        return;
      }
      String appPackageName = msgData.getString("appPackageName");
      int navigationBarStatus = msgData.getInt("navigationBarStatus");
      int statusBarStatus = msgData.getInt("statusBarStatus");
      notifyScreenStateChanged(streamId, appPackageName, navigationBarStatus, statusBarStatus);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * the screen size of the stream
   * {"data":{"width":0,"height":0}}
   * @param uid
   * @param msgData
   */
  public void handleScreenAttrs(String uid, JSONObject msgData) {
    // Parses a nested "data" object and resizes the stream's view through updateFullScreenState
    // before reporting the size.
    String streamId = findStreamId(uid);
    if (streamId == null) {
      return;
    }
    try {
      JSONObject data = msgData.getJSONObject("data");
      int width = data.getInt("width");
      int height = data.getInt("height");
      updateFullScreenState(uid, width, height);
      Map<String, Object> map = new HashMap<>(2);
      map.put("width", width);
      map.put("height", height);
      SDKContext.getMonitorService().reportCategory("event_onScreenAttrsNotified", map);
    } catch (JSONException e) {
      // A malformed payload is logged and nothing is resized or reported.
      AcLog.e(TAG, "handleScreenAttrs: parse data error\n" + Log.getStackTraceString(e));
    }
  }

  private void notifyScreenStateChanged(String streamId, String appPackageName, int navigationBarStatus, int statusBarStatus) {
    // Copied to a local so the null check and the call see the same listener.
    MultiScreenStateListener listener = mMultiScreenStateListener;
    if (listener != null) {
      listener.onScreenStateChanged(streamId, new ScreenState(appPackageName, navigationBarStatus, statusBarStatus));
    }
    SDKContext.getMonitorService().reportCategory("event_onScreenStateChanged", MapUtil.createMap(
            Pair.create("appPackageName", appPackageName),
            Pair.create("navigationBarStatus", navigationBarStatus),
            Pair.create("statusBarStatus", statusBarStatus)
    ));
  }

  private void notifyStreamError(int errCode, String errMsg) {
    // Errors from stream calls are only delivered to the listener; callers also get their own
    // return codes.
    MultiStreamListener cloudStreamListener = getMultiStreamListener();
    if (cloudStreamListener != null) {
      cloudStreamListener.onStreamError(errCode, errMsg);
    }
  }

  private void subscribeStreamInternal(PodInfo.MediaInfo mediaInfo, String appToLaunch, ViewGroup container, StreamType streamType) {
    // The view is created and stored under stream_id before any subscribe call, so events for this
    // uid can find it; a view already stored for the same stream_id is released and replaced.
    addCloudPhoneView(mediaInfo, container);
    ICoreEngine engine = getICoreEngine();

    // A prepared engine subscribes immediately; otherwise the subscription state is recorded and
    // the task waits for this uid's publish event.
    boolean prepared = engine.isPrepared();
    AcLog.d(TAG, "subscribeStreamInternal: prepared: " + prepared + ", type: " + streamType + ", app: " + appToLaunch);

    PendingStreamTask pendingStreamTask = new PendingStreamTask(appToLaunch, mediaInfo.pod_user_id, streamType);
    if (prepared) {
      pendingStreamTask.run();
    } else {
      // Marks the stream type as wanted for this uid while the engine is not yet prepared.
      engine.setStreamSubState(mediaInfo.pod_user_id, streamType.value, true);
      mPendingJoinRoomTasks.put(mediaInfo.pod_user_id, pendingStreamTask);
    }
  }

  private void handleDisplayConfig(CloudConfig cloudConfig) {
    Map<String, VeDisplay> vDisplays = cloudConfig.getDisplays();
    PodInfo podInfo = getPodInfo();
    StreamType streamType = cloudConfig.getStreamType();
    // Cloud-native pods subscribe every configured display; other pods always get only the main
    // screen in the config container.
    if (podInfo.isCloudNative()) {
      if (vDisplays == null || vDisplays.isEmpty()) {
        // Default to subscribe main screen.
        PodInfo.MediaInfo mediaInfo = podInfo.getMainScreen();
        // No container means nothing is subscribed by default.
        ViewGroup container = cloudConfig.requireContainer();
        if (container != null) {
          subscribeStreamInternal(mediaInfo, null, container, streamType);
        }
      } else {
        // The main-screen stream is moved to the front so it subscribes first; e.g. available A,
        // B, C with B marked main gives B, A, C.
        List<String> streamIdList = new ArrayList<>();
        List<PodInfo.MediaInfo> mediaInfos = podInfo.getAvailableMediaInfo();
        for (PodInfo.MediaInfo mediaInfo : mediaInfos) {
          VeDisplay display = vDisplays.get(mediaInfo.stream_id);
          if (display != null && display.isMainScreen()) {
            streamIdList.add(0, mediaInfo.stream_id);
          } else {
            streamIdList.add(mediaInfo.stream_id);
          }
        }
        for (String streamId : streamIdList) {
          VeDisplay display = vDisplays.get(streamId);
          // Streams without a configured display are skipped.
          if (display != null) {
            subscribeStream(streamId, display, streamType);
          }
        }
      }
    } else {
      // No app is launched for this default subscription.
      PodInfo.MediaInfo mediaInfo = podInfo.getMainScreen();
      ViewGroup container = cloudConfig.requireContainer();
      if (container != null) {
        subscribeStreamInternal(mediaInfo, null, container, streamType);
      }
    }
  }

  private void addCloudPhoneView(PodInfo.MediaInfo mediaInfo, ViewGroup container) {
    CloudPhoneView previous = mCloudPhoneViews.get(mediaInfo.stream_id);
    if (previous != null) {
      // Its release is queued, so its input view is freed here for the new view to take.
      getService(TextInputServiceImpl.class).detachInputView(mediaInfo.pod_user_id, previous);
    }
    // Removing also releases the old view, so at most one view exists per stream id.
    removeCloudPhoneView(mediaInfo);
    // The view is initialized before it is stored, so lookups never find an uninitialized view.
    CloudPhoneView cloudPhoneView = new CloudPhoneView(getCloudContext(), mediaInfo, container);
    cloudPhoneView.init();
    mCloudPhoneViews.put(mediaInfo.stream_id, cloudPhoneView);
    AcLog.d(TAG, "addCloudPhoneView: mediaInfo = " + mediaInfo + ", viewCount = " + mCloudPhoneViews.size());
  }

  private void removeCloudPhoneView(PodInfo.MediaInfo mediaInfo) {
    // Keyed by stream_id; a stream with no stored view is a no-op.
    CloudPhoneView cloudPhoneView = mCloudPhoneViews.remove(mediaInfo.stream_id);
    if (cloudPhoneView != null) {
      cloudPhoneView.release();
    }
  }

  private CloudPhoneView fetchCloudPhoneView(String uid) {
    // Resolves uid to stream id to view; null when the uid has no media info or the stream has no
    // view.
    PodInfo.MediaInfo mediaInfo = getPodInfo().fetchMediaInfoByPodUid(uid);
    return mediaInfo == null ? null : mCloudPhoneViews.get(mediaInfo.stream_id);
  }

  /**
   * Maps stream type to the control code used in stream-control messages: BOTH 0, VIDEO 1, AUDIO
   * 2.
   */
  private int convertControlType(StreamType streamType) {
    switch (streamType) {
      case BOTH:
        return 0;
      case VIDEO:
        return 1;
      case AUDIO:
        return 2;
      default:
        throw new IllegalArgumentException("never reach");
    }
  }

  /**
   * Holds one deferred subscription; it runs either at once in subscribeStreamInternal or later
   * from the userPublishStream handler.
   */
  private final class PendingStreamTask implements Runnable {
    final String mAppToLaunch;
    final String mPodUserId;
    final StreamType mStreamType;

    public PendingStreamTask(String appToLaunch, String podUserId, StreamType streamType) {
      mAppToLaunch = appToLaunch;
      mPodUserId = podUserId;
      mStreamType = streamType;
    }

    @Override
    public void run() {
      // The app is launched before the stream is subscribed, and only when an app id or package
      // name was given.
      PodAppService podAppService = getService(PodAppService.class);
      if (podAppService != null && !TextUtils.isEmpty(mAppToLaunch)) {
        podAppService.launchApp(mPodUserId, mAppToLaunch);
      }
      ICoreEngine engine = getICoreEngine();
      if (engine != null) {
        // Outside cloud games, a stream-control message with flag 0 precedes the subscribe; cloud
        // games skip it and subscribe only when CloudConfig allows subscribing.
        if (!isCloudGame()) {
          final int control = convertControlType(mStreamType);
          DataChannel dataChannel = getDataChannel();
          if (dataChannel != null) {
            dataChannel.sendMsgBusinessStreamControl(mPodUserId, mPodUserId, control,
                    0);
          }
          engine.subscribeStream(mPodUserId, mStreamType);
        } else {
          CloudConfig cloudConfig = getCloudConfig();
          if (cloudConfig.isSubscribeStream()) {
            engine.subscribeStream(mPodUserId, mStreamType);
          }
        }
      }
      // Logged even when no engine was available and nothing was subscribed.
      AcLog.d(TAG, "subscribeStream: " + mPodUserId);
    }
  }
}
