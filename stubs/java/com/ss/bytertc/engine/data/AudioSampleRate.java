// Stand-in for the RTC SDK (com.ss.bytertc, not served here): sample rate of an audio frame.
package com.ss.bytertc.engine.data;

public enum AudioSampleRate {
    AUDIO_SAMPLE_RATE_AUTO(-1), AUDIO_SAMPLE_RATE_8000(8000), AUDIO_SAMPLE_RATE_16000(16000), AUDIO_SAMPLE_RATE_32000(32000), AUDIO_SAMPLE_RATE_44100(44100), AUDIO_SAMPLE_RATE_48000(48000);

    private final int value;

    AudioSampleRate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static AudioSampleRate fromId(int id) {
        for (AudioSampleRate t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
