// Stand-in for the RTC SDK (com.ss.bytertc, not served here): rotation of a video frame in degrees.
package com.ss.bytertc.engine.data;

public enum VideoRotation {
    VIDEO_ROTATION_0(0), VIDEO_ROTATION_90(90), VIDEO_ROTATION_180(180), VIDEO_ROTATION_270(270);

    private final int value;

    VideoRotation(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static VideoRotation fromId(int id) {
        for (VideoRotation t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
