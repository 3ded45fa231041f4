package com.volcengine.cloudcore.common.mode;

/**
 * Encoding of one local video stream: size, frame rate and bitrate bounds (kbps).
 */
public class LocalVideoStreamDescription {
    /**
     * Fields are mutable and unchecked; minKbs is the lower bound matching maxKbps.
     */
    public int width;
    public int height;
    public int frameRate;
    public int maxKbps;
    public int minKbs;

    public LocalVideoStreamDescription(int width, int height, int frameRate, int maxKbps, int minKbs) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.maxKbps = maxKbps;
        this.minKbs = minKbs;
    }
}
