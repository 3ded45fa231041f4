// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the media a pause or resume of subscribed streams applies to.
package com.ss.bytertc.engine.type;

public enum PauseResumeControlMediaType {
    AUDIO, VIDEO
}
