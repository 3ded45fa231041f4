package com.volcengine.cloudcore.common.mode;

/**
 * A user's role in a shared session: a player controls, a viewer only watches.
 */
public enum Role {
    VIEWER(0),
    PLAYER(1);

    public final int id;

    Role(int id) {
        this.id = id;
    }

    /** The value with this id, or null. */
    public static Role valueOf(int id) {
        // Overloads the enum's own valueOf(String); an unknown id gives null.
        for (Role v : values()) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }
}
