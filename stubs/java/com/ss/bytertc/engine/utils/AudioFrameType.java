// Stand-in for the RTC SDK (com.ss.bytertc, not served here): kind of data an audio frame holds.
package com.ss.bytertc.engine.utils;

public enum AudioFrameType {
    FRAME_TYPE_PCM16(0);

    private final int value;

    AudioFrameType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
