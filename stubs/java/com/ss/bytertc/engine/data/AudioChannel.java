// Stand-in for the RTC SDK (com.ss.bytertc, not served here): channel count of an audio frame.
package com.ss.bytertc.engine.data;

public enum AudioChannel {
    AUDIO_CHANNEL_AUTO(-1), AUDIO_CHANNEL_MONO(1), AUDIO_CHANNEL_STEREO(2);

    private final int value;

    AudioChannel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static AudioChannel fromId(int id) {
        for (AudioChannel t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
