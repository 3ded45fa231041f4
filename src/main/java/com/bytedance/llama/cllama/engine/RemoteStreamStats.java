package com.bytedance.llama.cllama.engine;

/**
 * Statistics of a subscribed remote stream: kbit/s, frames/s, ms; the video loss rate is a
 * fraction, the frozen rate a percentage.
 */
public class RemoteStreamStats {
    public static class RemoteVideoStats {
        public int receivedKBitrate;
        public int rtt;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int width;
        public int height;
        /**
         * This is a fraction, e.g. 0.05 for 5% lost, unlike frozenRate's percentage.
         */
        public float videoLossRate;
        public int stallCount;
        public int stallDuration;
        public int frozenRate;
        public int e2eDelay;
    }

    public static class RemoteAudioStats {
        public int receivedKBitrate;
    }

    /**
     * Both parts exist from construction.
     */
    public RemoteVideoStats videoStats = new RemoteVideoStats();
    public RemoteAudioStats audioStats = new RemoteAudioStats();
}
