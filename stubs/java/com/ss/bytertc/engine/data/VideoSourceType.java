// Stand-in for the RTC SDK (com.ss.bytertc, not served here): where published video comes from.
package com.ss.bytertc.engine.data;

public enum VideoSourceType {
    VIDEO_SOURCE_TYPE_EXTERNAL(0), VIDEO_SOURCE_TYPE_INTERNAL(1), VIDEO_SOURCE_TYPE_ENCODED_WITH_AUTO_SIMULCAST(2), VIDEO_SOURCE_TYPE_ENCODED_WITHOUT_AUTO_SIMULCAST(3);

    private final int value;

    VideoSourceType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static VideoSourceType fromId(int id) {
        for (VideoSourceType t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
