package com.bytedance.llama.cllama.engine.microphone;

/**
 * 16-bit little-endian PCM helpers.
 */
public class AudioUtils {
    /** Reads data.length / 2 samples; an odd trailing byte is left out. */
    public static void bytesToShort(byte[] data, short[] samples) {
        // The shorter of samples and data / 2 sets the count, so neither array is overrun.
        int n = Math.min(samples.length, data.length / 2);
        for (int i = 0; i < n; i++) {
            // The low byte is masked to stop sign extension; the high byte keeps its sign.
            // Example: bytes 0xFF, 0x7F give 0x7FFF = 32767.
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
    }

    public static void shortToByte(short[] samples, byte[] data) {
        int n = Math.min(samples.length, data.length / 2);
        for (int i = 0; i < n; i++) {
            // The cast keeps the low byte and >> 8 gives the high one, so -2 (0xFFFE) writes 0xFE,
            // then 0xFF.
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
    }

    /** Scales every sample by gain, clipping to the 16-bit range. */
    public static void adjustPCMVolume(short[] samples, float gain) {
        for (int i = 0; i < samples.length; i++) {
            // Multiply and round in float, then clamp before the cast. A bare cast would wrap
            // 40000 to -25536.
            int v = Math.round(samples[i] * gain);
            samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
    }
}
