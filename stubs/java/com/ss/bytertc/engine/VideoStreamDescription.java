// Stand-in for the RTC SDK (com.ss.bytertc, not served here): one resolution a remote user publishes.
package com.ss.bytertc.engine;

import android.util.Pair;

public class VideoStreamDescription {
    public final Pair<Integer, Integer> videoSize;
    public final int frameRate;
    public final int maxKbps;

    public VideoStreamDescription(int width, int height, int frameRate, int maxKbps) {
        this.videoSize = new Pair<>(width, height);
        this.frameRate = frameRate;
        this.maxKbps = maxKbps;
    }
}
