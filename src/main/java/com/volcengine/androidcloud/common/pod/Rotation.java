package com.volcengine.androidcloud.common.pod;

/**
 * Orientation of a stream or a display. {@code data} is the name the start request carries
 * ("rotation_mode"), {@code orientation} the one the views compare with a screen's (as
 * Configuration.orientation: 1 portrait, 2 landscape).
 */
public enum Rotation {
    PORTRAIT("portrait", 1),
    LANDSCAPE("landscape", 2),
    /**
     * Orientation 0 matches neither portrait (1) nor landscape (2).
     */
    AUTO_ROTATION("auto_rotation", 0);

    public final String data;
    public final int orientation;

    Rotation(String data, int orientation) {
        this.data = data;
        this.orientation = orientation;
    }

    /** Degrees for the engine. */
    public int toRotation() {
        // Only LANDSCAPE maps to 270 degrees; AUTO_ROTATION gives 0 like portrait.
        return this == LANDSCAPE ? 270 : 0;
    }

    /** From degrees: 90 and 270 are landscape, anything else portrait. */
    public static Rotation from(int degrees) {
        // The double modulo keeps negatives in 0..359: -90 becomes 270, and 450 becomes 90.
        int d = ((degrees % 360) + 360) % 360;
        return d == 90 || d == 270 ? LANDSCAPE : PORTRAIT;
    }

    /** From a rotation mode name, or from degrees written as text; an unknown name follows the pod. */
    public static Rotation from(String mode) {
        if (mode == null) {
            return AUTO_ROTATION;
        }
        for (Rotation r : values()) {
            // Names are matched case-insensitively after trimming and tried before degrees, so
            // "landscape" and "90" both give LANDSCAPE.
            if (r.data.equalsIgnoreCase(mode.trim())) {
                return r;
            }
        }
        try {
            // Degrees never give AUTO_ROTATION; only a null or unparsable mode does.
            return from(Integer.parseInt(mode.trim()));
        } catch (NumberFormatException e) {
            return AUTO_ROTATION;
        }
    }

    /** From an orientation (1 portrait, 2 landscape). */
    public static Rotation valueOf(int orientation) {
        // Anything but 2, including 0 from AUTO_ROTATION, gives PORTRAIT.
        return orientation == LANDSCAPE.orientation ? LANDSCAPE : PORTRAIT;
    }
}
