// Stand-in for the RTC SDK (com.ss.bytertc, not served here): receive totals of a room, reported with the stream stats.
package com.ss.bytertc.engine.type;

public class RTCRoomStats {
    public int rxAudioKBitRate;
    public int rxVideoKBitRate;

    @Override
    public String toString() {
        return "RTCRoomStats{rxAudioKBitRate=" + rxAudioKBitRate + ", rxVideoKBitRate=" + rxVideoKBitRate + "}";
    }
}
