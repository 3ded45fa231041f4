// Stand-in for the network probe engine's result type (com.bytedance.networkProbeEngine, not served here): one probed server.
package com.bytedance.networkProbeEngine;

public class NetworkStats {

    /** The server that was probed. */
    public static class PeerAddr {
        public String ip;
        public int port;
        public String dc_name;
    }

    public PeerAddr peerAddr = new PeerAddr();
    /** 0 reached, anything else not. */
    public int state;
    public long durationMs;
    public int rttMs;
    public int downBwKbit;
    public int downJitterMs;
    public float downLossPct;
    public int upBwKbit;
    public int upJitterMs;
    public float upLossPct;
    public int qos;
}
