// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the camera to capture from.
package com.ss.bytertc.engine.data;

public enum CameraId {
    CAMERA_ID_FRONT, CAMERA_ID_BACK
}
