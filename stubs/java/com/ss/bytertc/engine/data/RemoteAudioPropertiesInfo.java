// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the audio properties of a remote stream in a report.
package com.ss.bytertc.engine.data;

public class RemoteAudioPropertiesInfo {
    public final RemoteStreamKey streamKey;
    public final AudioPropertiesInfo audioPropertiesInfo;

    public RemoteAudioPropertiesInfo(RemoteStreamKey streamKey, AudioPropertiesInfo audioPropertiesInfo) {
        this.streamKey = streamKey;
        this.audioPropertiesInfo = audioPropertiesInfo;
    }
}
