package com.volcengine.cloudcore.common.databus.event;

/**
 * A playback volume changed. Event name "remoteAudioPlaybackVolumeChanged".
 */
public class AudioPlaybackVolumeChangedEvent extends BaseEvent {
    public final String uid;
    public final int volume;

    /**
     * Private, so the only way in is remote(), and every instance carries the name
     * "remoteAudioPlaybackVolumeChanged".
     */
    private AudioPlaybackVolumeChangedEvent(String name, String uid, int volume) {
        super(name);
        this.uid = uid;
        this.volume = volume;
    }

    /** The playback volume of a remote user's audio changed. */
    public static AudioPlaybackVolumeChangedEvent remote(String uid, int volume) {
        return new AudioPlaybackVolumeChangedEvent("remoteAudioPlaybackVolumeChanged", uid, volume);
    }
}
