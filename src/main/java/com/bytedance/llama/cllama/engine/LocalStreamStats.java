/*
 * Groups the local stream's video and audio figures into two nested holders. Each holder is
 * created together with the outer object, so videoStats and audioStats start non-null, and every
 * figure starts at zero until it is filled in.
 */
package com.bytedance.llama.cllama.engine;

/**
 * Statistics of the local published stream. Rates are whole numbers: kbit/s, frames/s, Hz, ms, and
 * loss rates in percent.
 */
public class LocalStreamStats {
    public static class LocalVideoStats {
        public int sentKBitrate;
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
        /**
         * A plain integer code, and nothing here maps it to a codec.
         */
        public int codecType;
    }

    public static class LocalAudioStats {
        public int audioLossRate;
        public int sendKBitrate;
        public int recordSampleRate;
        public int statsInterval;
        public int rtt;
        public int numChannels;
        public int sentSampleRate;
    }

    /**
     * Both holders are public and not final, so a caller may replace them.
     */
    public LocalVideoStats videoStats = new LocalVideoStats();
    public LocalAudioStats audioStats = new LocalAudioStats();
}
