// Stand-in for the RTC SDK (com.ss.bytertc, not served here): send statistics of the local stream.
package com.ss.bytertc.engine.type;

public class LocalStreamStats {
    public final LocalVideoStats videoStats = new LocalVideoStats();
    public final LocalAudioStats audioStats = new LocalAudioStats();

    public static class LocalVideoStats {
        public float sentKBitrate;
        public int inputFrameRate;
        public int sentFrameRate;
        public int encoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int statsInterval;
        public int rtt;
        public int encodedBitrate;
        public int encodedFrameWidth;
        public int encodedFrameHeight;
        public int encodedFrameCount;
        public int codecType;
        public float videoLossRate;
    }

    public static class LocalAudioStats {
        public float audioLossRate;
        public float sendKBitrate;
        public int recordSampleRate;
        public int statsInterval;
        public int rtt;
        public int numChannels;
        public int sentSampleRate;
    }

    @Override
    public String toString() {
        return "LocalStreamStats{videoSent=" + videoStats.sentKBitrate + ", audioSent=" + audioStats.sendKBitrate + "}";
    }
}
