// Stand-in for the RTC SDK (com.ss.bytertc, not served here): which stream of a user: main or screen.
package com.ss.bytertc.engine.data;

public enum StreamIndex {
    STREAM_INDEX_MAIN, STREAM_INDEX_SCREEN
}
