package com.volcengine.cloudcore.engine.bytertcengine;

/**
 * The observer of the local encoded video, registered with the RTC engine and started and stopped
 * with the room. Nothing in this SDK consumes the encoded frames, so it has no frame callback and
 * start and stop keep no state.
 */
public class EncodedVideoFrameObserver {

    /**
     * Start and stop do nothing, so they may be called any number of times in any order.
     */
    public void start() {
    }

    public void stop() {
    }
}
