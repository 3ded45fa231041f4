package com.volcengine.cloudcore.common.mode;

/**
 * Which media of a stream: 1 audio, 2 video, 3 both.
 */
public enum StreamType {
    /**
     * BOTH's 3 equals AUDIO | VIDEO (1 | 2).
     */
    AUDIO(1),
    VIDEO(2),
    BOTH(3);

    public final int value;

    StreamType(int value) {
        this.value = value;
    }

    /** The value with this value, or null. */
    public static StreamType valueOf(int value) {
        // An unknown value gives null rather than an exception.
        for (StreamType v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
