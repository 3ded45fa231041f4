/*
 * Holds one immutable snapshot of a remote stream's receive statistics, filled by either of two
 * constructors: the main one takes float rates and truncates most of them to ints, and the second
 * maps a proxy engine's integer report onto the main one. Getters just return the stored values.
 */
package com.volcengine.androidcloud.common.model;

/**
 * Receive statistics of a remote stream.
 */
public class StreamStats {
    /**
     * Despite the name, this holds kbit/s, as the "kbps" in toString shows.
     */
    private final int receivedAudioBitRate;
    private final int receivedVideoBitRate;
    private final int rtt;
    private final int decoderOutputFrameRate;
    private final int rendererOutputFrameRate;
    private final int receivedResolutionHeight;
    private final int receivedResolutionWidth;
    private final float videoLossRate;
    private final int stallCount;
    private final String uid;
    private final int stallDuration;
    private final float frozenRate;
    private final long e2eDelay;
    private final int codecType;

    public StreamStats(float receivedAudioKBitRate, float receivedVideoKBitRate, int rtt, float decoderOutputFrameRate,
                       float rendererOutputFrameRate, int receivedResolutionHeight, int receivedResolutionWidth,
                       float videoLossRate, int stallCount, String uid, int stallDuration, float frozenRate,
                       long e2eDelay, int codecType) {
        // The (int) cast truncates toward zero rather than rounding: 1234.9 kbit/s is stored as
        // 1234.
        this.receivedAudioBitRate = (int) receivedAudioKBitRate;
        this.receivedVideoBitRate = (int) receivedVideoKBitRate;
        this.rtt = rtt;
        // Frame rates are truncated the same way, so 29.97 fps becomes 29.
        this.decoderOutputFrameRate = (int) decoderOutputFrameRate;
        this.rendererOutputFrameRate = (int) rendererOutputFrameRate;
        this.receivedResolutionHeight = receivedResolutionHeight;
        this.receivedResolutionWidth = receivedResolutionWidth;
        // Loss rate stays a float; the proxy constructor passes it as a fraction, not a percent.
        this.videoLossRate = videoLossRate;
        this.stallCount = stallCount;
        this.uid = uid;
        this.stallDuration = stallDuration;
        this.frozenRate = frozenRate;
        this.e2eDelay = e2eDelay;
        this.codecType = codecType;
    }

    /**
     * A proxy engine's report: bitrates in kbit/s, loss rates in percent; it names no user, so the
     * uid is empty. What has no field here (audio fps and quality, codec name, audio loss, total
     * loss) is dropped.
     */
    public StreamStats(int width, int height, int bitrate, int fps, int packetLostRate, int videoRenderFps,
                       int videoMethodFps, int audioRenderFps, int audioQuality, String codec, int audioBitrate,
                       int audioLossRate, long totalLoss, int rtt) {
        // Arguments are reordered for the main constructor: audioBitrate first, height before
        // width, fps as the decoder rate and videoRenderFps as the renderer rate. A packetLostRate
        // of 5 becomes 0.05, and stall count, stall duration, frozen rate, e2e delay and codec
        // type are all 0.
        this(audioBitrate, bitrate, rtt, fps, videoRenderFps, height, width, packetLostRate / 100f, 0, "", 0, 0, 0, 0);
    }

    public int getReceivedAudioBitRate() {
        return receivedAudioBitRate;
    }

    public int getReceivedVideoBitRate() {
        return receivedVideoBitRate;
    }

    public int getRtt() {
        return rtt;
    }

    public int getDecoderOutputFrameRate() {
        return decoderOutputFrameRate;
    }

    public int getRendererOutputFrameRate() {
        return rendererOutputFrameRate;
    }

    public int getReceivedResolutionHeight() {
        return receivedResolutionHeight;
    }

    public int getReceivedResolutionWidth() {
        return receivedResolutionWidth;
    }

    public float getVideoLossRate() {
        return videoLossRate;
    }

    public int getStallCount() {
        return stallCount;
    }

    public String getUid() {
        return uid;
    }

    public int getStallDuration() {
        return stallDuration;
    }

    public long getE2eDelay() {
        return e2eDelay;
    }

    @Override
    public String toString() {
        // Prints a subset: frame rates, stall duration, frozen rate, delay and codec are left out.
        return "StreamStats{uid=" + uid + ", video=" + receivedVideoBitRate + "kbps, audio=" + receivedAudioBitRate
                + "kbps, " + receivedResolutionWidth + "x" + receivedResolutionHeight + ", rtt=" + rtt
                + ", loss=" + videoLossRate + ", stalls=" + stallCount + "}";
    }
}
