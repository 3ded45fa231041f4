// Stand-in for the RTC SDK (com.ss.bytertc, not served here): a stream a remote user publishes.
package com.ss.bytertc.engine;

import java.util.List;

public class RTCStream {
    public String userId;
    public boolean isScreen;
    public boolean hasVideo;
    public boolean hasAudio;
    public List<VideoStreamDescription> videoStreamDescriptions;

    @Override
    public String toString() {
        return "RTCStream{userId=" + userId + ", hasVideo=" + hasVideo + ", hasAudio=" + hasAudio + "}";
    }
}
