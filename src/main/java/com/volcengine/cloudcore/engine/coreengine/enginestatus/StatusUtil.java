package com.volcengine.cloudcore.engine.coreengine.enginestatus;

/**
 * Engine and stream states kept as bit sets.
 */
public final class StatusUtil {

    private StatusUtil() {
    }

    public static int addStatus(int status, int bits) {
        return status | bits;
    }

    public static int deleteStatus(int status, int bits) {
        // Clears only the given bits, e.g. deleteStatus(0b111, 0b010) is 0b101.
        return status & ~bits;
    }

    /**
     * True only when every bit of the mask is set.
     */
    public static boolean isStatusEnabled(int status, int mask) {
        // A zero mask always counts as enabled.
        return (status & mask) == mask;
    }
}
