// Stand-in for the RTC SDK (com.ss.bytertc, not served here): what publishing falls back to on a poor uplink.
package com.ss.bytertc.engine.type;

public enum PublishFallbackOption {
    SIMULCAST_SMALL_VIDEO_ONLY
}
