/*
 * Declares the two callbacks on local camera capture: each state change with its error, and the
 * first captured frame.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;

/**
 * State of the local camera stream.
 */
public interface CameraManagerListener {
    void onLocalVideoStateChanged(LocalVideoStreamState state, LocalVideoStreamError error);

    void onFirstCapture();
}
