/*
 * Maps the integer reason codes for local video stream state changes to enum constants and back.
 * Each constant holds its code in id, and from finds the constant for a code.
 */
package com.volcengine.cloudcore.common.mode;

/**
 * Why the local video stream changed state.
 */
public enum LocalVideoStreamError {
    LOCAL_VIDEO_STREAM_ERROR_OK(0),
    LOCAL_VIDEO_STREAM_ERROR_FAILURE(1),
    LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION(2),
    LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY(3),
    LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND(4),
    LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE(5),
    LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE(6);

    public final int id;

    LocalVideoStreamError(int id) {
        this.id = id;
    }

    /** The value with this id, or null. */
    public static LocalVideoStreamError from(int id) {
        // Scans the constants in declaration order for a matching id. A code outside 0 to 6, such
        // as -1, falls through and returns null.
        for (LocalVideoStreamError v : values()) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }
}
