/*
 * Bridges the camera API to the core engine and the data channel. Outgoing calls report a monitor
 * event and then delegate to ICoreEngine, returning -1 when no engine is available. Incoming
 * signals travel the other way: DataBus events reach the CameraManagerListener, and camera start
 * and stop requests arrive either as protobuf DeviceControl messages or as JSON through
 * handMessage, with both paths ending in requestStart or requestStop for the
 * RemoteCameraRequestListener. Video injection set and get requests go out over the data channel,
 * and their replies come back through handleCameraInjection. Listener fields are read into locals
 * before each use and are cleared by release.
 */
package com.volcengine.cloudcore.service.media;

import android.util.Log;
import android.view.SurfaceView;

import cg.protocol.CgProtocolMsgCommon;

import com.google.protobuf.InvalidProtocolBufferException;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.LocalVideoCapture;
import com.volcengine.cloudcore.common.databus.event.LocalVideoStreamEvent;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.outinterface.CameraManagerListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.cloudphone.base.VeVideoFrame;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraServiceImpl extends AbsService implements CameraManager {
    /**
     * Values of the JSON subcmd field handled by handMessage.
     */
    public static final int COMMAND_START = 1;
    public static final int COMMAND_STOP = 0;

    private static final String TAG = "CameraManager";
    /**
     * Type sent with injection requests; handleCameraInjection only handles replies whose type
     * equals this value.
     */
    private static final int DC_TYPE_VIDEO = 0;

    private RemoteCameraRequestListener mRemoteCameraRequestListener;
    private CameraManagerListener mCameraManagerListener;
    private VideoInjectionListener mVideoInjectionListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);

        // 监听本地视频状态
        DataBus.SubscriberHelper helper = requireSubscriber();
        helper.subscribe("localVideoStreamEvent", (LocalVideoStreamEvent event) -> {
                    // Copying into a local means the null check and the call use the same
                    // reference even if release clears the field in between.
                    CameraManagerListener listener = mCameraManagerListener;
                    if (listener != null) {
                        listener.onLocalVideoStateChanged(event.localVideoStreamState, event.error);
                    }
                });
        helper.subscribe("localVideoCapture", (LocalVideoCapture event) -> {
                    CameraManagerListener listener = mCameraManagerListener;
                    if (listener != null) {
                        listener.onFirstCapture();
                    }
                });

        // Only camera-type controls are handled: params are parsed as DeviceControlCamera, enable
        // true starts the camera with the parsed id, and false stops it. A parse failure is
        // printed and no callback fires.
        getDataChannel().subscribe(DCCons.ID_MsgDeviceControl, (CgProtocolMsgCommon.DeviceControl deviceControl, String uid) -> {
            if (deviceControl.getType() == CgProtocolMsgCommon.DeviceType.DeviceCamera) {
                try {
                    CgProtocolMsgCommon.DeviceControlCamera camera = CgProtocolMsgCommon.DeviceControlCamera.parseFrom(deviceControl.getParams());
                    if (deviceControl.getEnable()) {
                        requestStart(camera.getId());
                    } else {
                        requestStop();
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After release, incoming requests still report their monitor events but skip callbacks
     * because the listener fields are null.
     */
    @Override
    public void release() {
        super.release();
        mRemoteCameraRequestListener = null;
        mCameraManagerListener = null;
        mVideoInjectionListener = null;
    }

    @Override
    public int switchCamera(CameraId id) {
        // The event is reported before the engine check, so it is recorded even when -1 is
        // returned.
        SDKContext.getMonitorService().reportCategory("event_switchCamera", Collections.singletonMap("key_camera_id", Integer.valueOf(id.value)));
        int ret = -1;
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            ret = engine.switchCamera(id);
        }

        AcLog.d(TAG, "switchCamera: " + id + ", ret = " + ret);

        return ret;
    }

    /**
     * The switchCamera result is ignored; the returned value comes only from enableLocalVideo.
     */
    @Override
    public int startVideoStream(CameraId id) {
        SDKContext.getMonitorService().reportCategory("event_startVideoStream", Collections.singletonMap("key_camera_id", Integer.valueOf(id.value)));
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            engine.switchCamera(id);
            return engine.enableLocalVideo(true);
        }
        return -1;
    }

    @Override
    public int stopVideoStream() {
        SDKContext.getMonitorService().reportOnlyEvent("event_stopVideoStream");
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            return engine.enableLocalVideo(false);
        }
        return -1;
    }

    @Override
    public void setRemoteRequestListener(RemoteCameraRequestListener listener) {
        mRemoteCameraRequestListener = listener;
    }

    @Override
    public void setCameraManagerListener(CameraManagerListener listener) {
        mCameraManagerListener = listener;
    }

    @Override
    public void setLocalVideoCanvas(SurfaceView surfaceView, RenderMode mode) {
        SDKContext.getMonitorService().reportOnlyEvent("event_setLocalVideoView");
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            engine.setLocalVideoView(surfaceView, mode);
        }
    }

    @Override
    public void setLocalVideoCanvas(SurfaceView surfaceView) {
        // The default render mode is RENDER_MODE_HIDE.
        setLocalVideoCanvas(surfaceView, RenderMode.RENDER_MODE_HIDE);
    }

    @Override
    public void setLocalVideoMirrorMode(MirrorMode mode) {
        SDKContext.getMonitorService().reportCategory("event_setMirrorMode", Collections.singletonMap("mode", Integer.valueOf(mode.id)));
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            engine.setLocalMirrorMode(mode);
        }
    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions) {
        // toString is called on descriptions before the engine check, so the list must be non-null
        // even when no engine exists.
        SDKContext.getMonitorService().reportCategory("event_setVideoEncoderConfig", Collections.singletonMap("config", descriptions.toString()));
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            engine.setVideoEncoderConfig(descriptions);
        }
    }

    @Override
    public int setVideoSourceType(int videoIndex, int sourceType) {
        // Capacity 2 matches the two entries put below.
        Map<String, Object> map = new HashMap<>(2);
        map.put("index", videoIndex);
        map.put("type", sourceType);
        SDKContext.getMonitorService().reportCategory("event_setVideoSourceType", map);
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            return engine.setVideoSourceType(videoIndex, sourceType);
        }
        return -1;
    }

    /**
     * Unlike the other calls, this one reports no monitor event.
     */
    @Override
    public int pushExternalVideoFrame(int videoSourceType, VeVideoFrame videoFrame) {
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            return engine.pushExternalVideoFrame(videoSourceType, videoFrame);
        }
        return -1;
    }

    @Override
    public int publishLocalVideo() {
        SDKContext.getMonitorService().reportOnlyEvent("event_publishLocalVideo");
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            return engine.publishStream(StreamType.VIDEO);
        }
        return -1;
    }

    @Override
    public int unpublishLocalVideo() {
        SDKContext.getMonitorService().reportOnlyEvent("event_unpublishLocalVideo");
        ICoreEngine engine = getICoreEngine();
        if (engine != null) {
            return engine.unpublishStream(StreamType.VIDEO);
        }
        return -1;
    }

    @Override
    public int setVideoInjectionState(boolean enable) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Action 0 is the value handleCameraInjection treats as a state-change reply. Returning 0
        // only means the request was sent; the outcome arrives later through
        // onVideoInjectionStateChanged.
        dataChannel.sendMsgBusinessStreamInjection(getPodUid(), 0, DC_TYPE_VIDEO, enable);
        SDKContext.getMonitorService().reportCategory("event_setVideoInjectionState", Collections.singletonMap("state", Boolean.valueOf(enable)));
        return 0;
    }

    @Override
    public int getVideoInjectionState() {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }
        // Action 1 queries the current state and sends enable as false; the reply with action 1
        // reaches onGetVideoInjectionState.
        dataChannel.sendMsgBusinessStreamInjection(getPodUid(), 1, DC_TYPE_VIDEO, false);
        SDKContext.getMonitorService().reportOnlyEvent("event_getVideoInjectionState");
        return 0;
    }

    @Override
    public void setVideoInjectionListener(VideoInjectionListener listener) {
        mVideoInjectionListener = listener;
    }

    /**
     * Requires data and code; a missing one throws JSONException, which is logged, and no callback
     * fires. The other fields fall back to 0, empty string or false, so a missing type counts as
     * video. For example, {"data":{"action":1,"code":0,"enable":true}} calls
     * onGetVideoInjectionState(true, 0, ""). Replies with other action values are ignored.
     */
    public void handleCameraInjection(String podUid, JSONObject msg) {
        try {
            VideoInjectionListener listener = mVideoInjectionListener;

            JSONObject data = msg.getJSONObject("data");
            int action = data.optInt("action");
            String callUserId = data.optString("callUserId");
            int type = data.optInt("type");
            boolean enable = data.optBoolean("enable");
            int code = data.getInt("code");
            String text = data.optString("msg");

            if (type == DC_TYPE_VIDEO) {
                if (action == 0) {
                    if (listener != null) {
                        listener.onVideoInjectionStateChanged(callUserId, enable, code, text);
                    }
                    SDKContext.getMonitorService().reportCategory("event_onVideoInjectionStateChanged",
                            MapUtil.createMap(
                                    Pair.create("callUserId", callUserId),
                                    Pair.create("enable", Boolean.valueOf(enable)),
                                    Pair.create("code", Integer.valueOf(code)),
                                    Pair.create("msg", text)
                            ));
                } else if (action == 1) {
                    if (listener != null) {
                        listener.onGetVideoInjectionState(enable, code, text);
                    }
                    SDKContext.getMonitorService().reportCategory("event_onGetVideoInjectionState",
                            MapUtil.createMap(
                                    Pair.create("enable", Boolean.valueOf(enable)),
                                    Pair.create("code", Integer.valueOf(code)),
                                    Pair.create("msg", text)
                            ));
                }
            }

        } catch (JSONException e) {
            AcLog.w(TAG, "handleCameraInjection: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Subcmd 1 needs args.id and calls requestStart, 0 calls requestStop, and any other value is
     * ignored. For example, {"data":{"subcmd":1,"args":{"id":1}}} calls requestStart(1). A missing
     * data, subcmd, args or id field is logged as a warning.
     */
    public void handMessage(JSONObject msg) {
        try {
            JSONObject data = msg.getJSONObject("data");
            int subcmd = data.getInt("subcmd");
            if (subcmd == COMMAND_START) {
                JSONObject args = data.getJSONObject("args");
                final int id = args.getInt("id");
                requestStart(id);
            } else if (subcmd == COMMAND_STOP) {
                requestStop();
            }
        } catch (JSONException e) {
            AcLog.w(TAG, "handMessage: " + Log.getStackTraceString(e));
        }
    }

    private void requestStop() {
        RemoteCameraRequestListener listener = mRemoteCameraRequestListener;
        if (listener != null) {
            listener.onVideoStreamStopRequested();
        }
        // Reported whether or not a listener is set.
        SDKContext.getMonitorService().reportOnlyEvent("event_onVideoStreamStopRequested");
    }

    private void requestStart(int id) {
        RemoteCameraRequestListener listener = mRemoteCameraRequestListener;
        if (listener != null) {
            // The raw id is converted with CameraId.fromId before the listener receives it; the
            // monitor event is reported either way.
            listener.onVideoStreamStartRequested(CameraId.fromId(id));
        }
        SDKContext.getMonitorService().reportOnlyEvent("event_onVideoStreamStartRequested");
    }
}
