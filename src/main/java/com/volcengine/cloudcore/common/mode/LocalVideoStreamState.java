package com.volcengine.cloudcore.common.mode;

/**
 * State of the local video stream.
 */
public enum LocalVideoStreamState {
    /**
     * Ids are fixed codes, not ordinals; keep them when reordering.
     */
    LOCAL_VIDEO_STREAM_STATE_STOPPED(0),
    LOCAL_VIDEO_STREAM_STATE_RECORDING(1),
    LOCAL_VIDEO_STREAM_STATE_ENCODING(2),
    LOCAL_VIDEO_STREAM_STATE_FAILED(3);

    public final int id;

    LocalVideoStreamState(int id) {
        this.id = id;
    }

    /** The value with this id, or null. */
    public static LocalVideoStreamState from(int id) {
        // Unknown codes give null rather than an exception.
        for (LocalVideoStreamState v : values()) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }
}
