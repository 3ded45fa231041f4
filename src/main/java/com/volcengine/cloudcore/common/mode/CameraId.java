package com.volcengine.cloudcore.common.mode;

/**
 * The local camera.
 */
public enum CameraId {
    FRONT(0),
    BACK(1);

    public final int value;

    CameraId(int value) {
        this.value = value;
    }

    /** The value with this value, or null. */
    public static CameraId fromId(int value) {
        for (CameraId v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
