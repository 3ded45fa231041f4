// Stand-in for the RTC SDK (com.ss.bytertc, not served here): how often audio volumes are reported.
package com.ss.bytertc.engine.data;

public class AudioPropertiesConfig {
    public final int interval;

    public AudioPropertiesConfig(int interval) {
        this.interval = interval;
    }
}
