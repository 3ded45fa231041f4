// Stand-in for the RTC SDK (com.ss.bytertc, not served here): encoder settings of one local video stream.
package com.ss.bytertc.engine;

public class VideoEncoderConfig {
    public final int width;
    public final int height;
    public final int frameRate;
    public final int maxBitrate;
    public final int minBitrate;

    public VideoEncoderConfig(int width, int height, int frameRate, int maxBitrate, int minBitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
    }
}
