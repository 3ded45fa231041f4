package com.volcengine.cloudcore.engine.bytertcengine;

/**
 * The observer of the local encoded video, registered with the RTC engine; it observes while the
 * client is in the room: started when the room is joined, stopped when it is left.
 */
public class EncodedVideoFrameObserver {

    private volatile boolean mStarted;

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }
}
