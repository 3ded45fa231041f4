/*
 * Bits to mebibytes, e.g. 671088640 bits gives 80.0.
 */
package com.volcengine.vegame.common.sdkreporter;

public class Utils {

    public static float convertBitsToMB(long bits) {
        return bits / 8f / 1024f / 1024f;
    }
}
