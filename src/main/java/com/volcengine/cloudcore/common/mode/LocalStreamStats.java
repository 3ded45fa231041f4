/*
 * Holds immutable snapshots of the local sending statistics. One LocalVideoStreamStats and one
 * LocalAudioStreamStats are paired in a LocalStreamStats. Every field is public and final and is
 * set once by its constructor, so a snapshot never changes after it is built. A newer reading
 * needs a new object.
 */
package com.volcengine.cloudcore.common.mode;

/**
 * Statistics of the local (sent) video and audio streams.
 */
public class LocalStreamStats {
    public final LocalVideoStreamStats videoStats;
    public final LocalAudioStreamStats audioStats;

    /**
     * Stores both references as given, and either may be null. Readers should check videoStats and
     * audioStats before using them.
     */
    public LocalStreamStats(LocalVideoStreamStats videoStats, LocalAudioStreamStats audioStats) {
        this.videoStats = videoStats;
        this.audioStats = audioStats;
    }

    /**
     * The video half of the snapshot. Its fields come only from the constructor, and no units or
     * conversions are applied here; each value is kept exactly as passed.
     */
    public static class LocalVideoStreamStats {
        public final float sentKBitrate;
        public final float inputFrameRate;
        public final float sentFrameRate;
        public final float encoderOutputFrameRate;
        public final float rendererOutputFrameRate;
        public final int statsInterval;
        public final int rtt;
        public final float encodedBitrate;
        public final float encodedFrameRate;
        public final int encodedFrameWidth;
        public final int encodedFrameHeight;
        public final int encodedFrameCount;
        public final int codecType;

        /**
         * The thirteen parameters are assigned in the same order as the fields are declared.
         * Several neighbouring parameters share a type, such as the five leading floats or
         * encodedFrameWidth and encodedFrameHeight. Swapping two of them still compiles and
         * silently puts the values in the wrong fields, so callers must keep to this order.
         */
        public LocalVideoStreamStats(float sentKBitrate, float inputFrameRate, float sentFrameRate,
                                     float encoderOutputFrameRate, float rendererOutputFrameRate, int statsInterval,
                                     int rtt, float encodedBitrate, float encodedFrameRate, int encodedFrameWidth,
                                     int encodedFrameHeight, int encodedFrameCount, int codecType) {
            this.sentKBitrate = sentKBitrate;
            this.inputFrameRate = inputFrameRate;
            this.sentFrameRate = sentFrameRate;
            this.encoderOutputFrameRate = encoderOutputFrameRate;
            this.rendererOutputFrameRate = rendererOutputFrameRate;
            this.statsInterval = statsInterval;
            this.rtt = rtt;
            this.encodedBitrate = encodedBitrate;
            this.encodedFrameRate = encodedFrameRate;
            this.encodedFrameWidth = encodedFrameWidth;
            this.encodedFrameHeight = encodedFrameHeight;
            this.encodedFrameCount = encodedFrameCount;
            this.codecType = codecType;
        }
    }

    /**
     * The audio half of the snapshot. Like the video stats, it is filled only by its constructor
     * and has no setters.
     */
    public static class LocalAudioStreamStats {
        public final float audioLossRate;
        public final float sendKBitrate;
        public final int recordSampleRate;
        public final int statsInterval;
        public final int rtt;
        public final int numChannels;
        public final int sentSampleRate;

        /**
         * Here too the arguments follow the field order. recordSampleRate and sentSampleRate are
         * both ints in this list and are easy to swap.
         */
        public LocalAudioStreamStats(float audioLossRate, float sendKBitrate, int recordSampleRate, int statsInterval,
                                     int rtt, int numChannels, int sentSampleRate) {
            this.audioLossRate = audioLossRate;
            this.sendKBitrate = sendKBitrate;
            this.recordSampleRate = recordSampleRate;
            this.statsInterval = statsInterval;
            this.rtt = rtt;
            this.numChannels = numChannels;
            this.sentSampleRate = sentSampleRate;
        }
    }
}
