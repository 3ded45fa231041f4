// Stand-in for the RTC SDK (com.ss.bytertc, not served here): mirror of the local preview and stream.
package com.ss.bytertc.engine.data;

public enum MirrorType {
    MIRROR_TYPE_NONE(0), MIRROR_TYPE_RENDER(1), MIRROR_TYPE_RENDER_AND_ENCODER(3);

    private final int value;

    MirrorType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static MirrorType fromId(int id) {
        for (MirrorType t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
