package com.volcengine.cloudcore.common.databus.event;

/**
 * A remote video started or stopped playing frames. Event name "videoFramePlayStateChanged".
 */
public class VideoFramePlayStateChangedEvent extends BaseEvent {
    public final String uid;
    public final int state;

    /**
     * state is a raw int passed through; no value is checked here.
     */
    public VideoFramePlayStateChangedEvent(String uid, int state) {
        super("videoFramePlayStateChanged");
        this.uid = uid;
        this.state = state;
    }
}
