// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the media a stream carries; value matches the SDK's StreamType numbers.
package com.ss.bytertc.engine.type;

public enum MediaStreamType {
    RTC_MEDIA_STREAM_TYPE_AUDIO(1), RTC_MEDIA_STREAM_TYPE_VIDEO(2), RTC_MEDIA_STREAM_TYPE_BOTH(3);

    public final int value;

    MediaStreamType(int value) {
        this.value = value;
    }

    public boolean hasAudio() {
        return (value & 1) != 0;
    }

    public boolean hasVideo() {
        return (value & 2) != 0;
    }
}
