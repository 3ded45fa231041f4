package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.cloudcore.common.mode.CameraId;

/**
 * The pod asks for the local camera, or stops asking.
 */
public interface RemoteCameraRequestListener {
    /**
     * cameraId is the same type startVideoStream takes.
     */
    void onVideoStreamStartRequested(CameraId cameraId);

    void onVideoStreamStopRequested();
}
