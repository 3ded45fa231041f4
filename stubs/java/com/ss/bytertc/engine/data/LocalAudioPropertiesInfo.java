// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the audio properties of a local stream in a report.
package com.ss.bytertc.engine.data;

public class LocalAudioPropertiesInfo {
    public final StreamIndex streamIndex;
    public final AudioPropertiesInfo audioPropertiesInfo;

    public LocalAudioPropertiesInfo(StreamIndex streamIndex, AudioPropertiesInfo audioPropertiesInfo) {
        this.streamIndex = streamIndex;
        this.audioPropertiesInfo = audioPropertiesInfo;
    }
}
