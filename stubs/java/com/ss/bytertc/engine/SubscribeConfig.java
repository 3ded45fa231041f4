// Stand-in for the RTC SDK (com.ss.bytertc, not served here): what a subscription to a remote stream covers.
package com.ss.bytertc.engine;

public class SubscribeConfig {
    public boolean isScreen;
    public boolean subVideo;
    public boolean subAudio;
    public int videoIndex;

    public SubscribeConfig(boolean isScreen, boolean subVideo, boolean subAudio, int videoIndex) {
        this.isScreen = isScreen;
        this.subVideo = subVideo;
        this.subAudio = subAudio;
        this.videoIndex = videoIndex;
    }
}
