// Stand-in for the RTC SDK (com.ss.bytertc, not served here): receive statistics of one remote stream.
package com.ss.bytertc.engine.type;

public class RemoteStreamStats {
    public String uid;
    public final RemoteVideoStats videoStats = new RemoteVideoStats();
    public final RemoteAudioStats audioStats = new RemoteAudioStats();

    public static class RemoteVideoStats {
        public int width;
        public int height;
        public int rtt;
        public float videoLossRate;
        public float receivedKBitrate;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int stallCount;
        public int stallDuration;
        public float frozenRate;
        public int e2eDelay;
        public int codecType;
    }

    public static class RemoteAudioStats {
        public float receivedKBitrate;
        public int rtt;
        public float audioLossRate;
        public int stallCount;
        public int stallDuration;
    }
}
