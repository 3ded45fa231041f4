// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the audio output route.
package com.ss.bytertc.engine.data;

public enum AudioPlaybackDevice {
    AUDIO_PLAYBACK_DEVICE_HEADSET(1), AUDIO_PLAYBACK_DEVICE_EARPIECE(2), AUDIO_PLAYBACK_DEVICE_SPEAKERPHONE(3), AUDIO_PLAYBACK_DEVICE_HEADSET_BLUETOOTH(4), AUDIO_PLAYBACK_DEVICE_HEADSET_USB(5);

    private final int value;

    AudioPlaybackDevice(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant with this id, or null for an id that names none. */
    public static AudioPlaybackDevice fromId(int id) {
        for (AudioPlaybackDevice t : values()) {
            if (t.value == id) return t;
        }
        return null;
    }
}
