// Stand-in for the RTC SDK (com.ss.bytertc, not served here): where published audio comes from.
package com.ss.bytertc.engine.data;

public enum AudioSourceType {
    AUDIO_SOURCE_TYPE_EXTERNAL(0), AUDIO_SOURCE_TYPE_INTERNAL(1);

    private final int value;

    AudioSourceType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static AudioSourceType fromId(int id) {
        for (AudioSourceType t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
