// Stand-in for the RTC SDK (com.ss.bytertc, not served here): a stream's audio properties in a report.
package com.ss.bytertc.engine.data;

public class AudioPropertiesInfo {
    /** 0..255. */
    public final int linearVolume;

    public AudioPropertiesInfo(int linearVolume) {
        this.linearVolume = linearVolume;
    }
}
