package com.bytedance.llama.cllama.engine;

/**
 * Statistics of a subscribed remote stream. Rates are whole numbers: kbit/s, frames/s, ms, and
 * loss and frozen rates in percent.
 */
public class RemoteStreamStats {
    public static class RemoteVideoStats {
        public int receivedKBitrate;
        public int rtt;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int width;
        public int height;
        public int videoLossRate;
        public int stallCount;
        public int stallDuration;
        public int frozenRate;
        public int e2eDelay;
    }

    public static class RemoteAudioStats {
        public int receivedKBitrate;
    }

    public RemoteVideoStats videoStats = new RemoteVideoStats();
    public RemoteAudioStats audioStats = new RemoteAudioStats();
}
