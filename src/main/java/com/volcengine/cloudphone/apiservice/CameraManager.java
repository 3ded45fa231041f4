/*
 * Declares control of the video the client sends to the pod: capture is started, stopped and
 * switched by CameraId, previewed on a local SurfaceView, shaped by encoder descriptions, or
 * replaced by frames the app pushes itself. Pod requests arrive on RemoteCameraRequestListener and
 * capture state on CameraManagerListener, while the action calls return an int result.
 */
package com.volcengine.cloudphone.apiservice;

import android.view.SurfaceView;

import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.MirrorMode;
import com.volcengine.cloudcore.common.mode.RenderMode;
import com.volcengine.cloudphone.apiservice.outinterface.CameraManagerListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.cloudphone.base.VeVideoFrame;

import java.util.List;

/**
 * The local camera sent to the pod (or external video pushed instead), on the pod's request.
 */
public interface CameraManager {
    int switchCamera(CameraId id);

    int startVideoStream(CameraId id);

    int stopVideoStream();

    void setRemoteRequestListener(RemoteCameraRequestListener listener);

    void setCameraManagerListener(CameraManagerListener listener);

    void setLocalVideoCanvas(SurfaceView surfaceView, RenderMode mode);

    void setLocalVideoCanvas(SurfaceView surfaceView);

    void setLocalVideoMirrorMode(MirrorMode mode);

    void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions);

    int setVideoSourceType(int videoIndex, int sourceType);

    /**
     * Its videoSourceType is the same kind of int as the sourceType of setVideoSourceType, so the
     * two calls are read together.
     */
    int pushExternalVideoFrame(int videoSourceType, VeVideoFrame videoFrame);

    int publishLocalVideo();

    int unpublishLocalVideo();

    int setVideoInjectionState(boolean enable);

    int getVideoInjectionState();

    void setVideoInjectionListener(VideoInjectionListener listener);

    /**
     * Its two callbacks pair by name with setVideoInjectionState and getVideoInjectionState, and
     * only the change callback names the uid behind the change.
     */
    interface VideoInjectionListener {
        void onVideoInjectionStateChanged(String uid, boolean enable, int code, String msg);

        void onGetVideoInjectionState(boolean enable, int code, String msg);
    }
}
