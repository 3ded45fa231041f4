package com.volcengine.cloudcore.common.databus.event;

/**
 * The audio playback device changed. Event name "localAudioPlaybackDeviceChanged".
 */
public class AudioPlaybackDeviceChangedEvent extends BaseEvent {
    public final int device;

    /**
     * Private, so the only way in is local(), and every instance carries the name
     * "localAudioPlaybackDeviceChanged".
     */
    private AudioPlaybackDeviceChangedEvent(String name, int device) {
        super(name);
        this.device = device;
    }

    /** The local playback device changed. */
    public static AudioPlaybackDeviceChangedEvent local(int device) {
        return new AudioPlaybackDeviceChangedEvent("localAudioPlaybackDeviceChanged", device);
    }
}
