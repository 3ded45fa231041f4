package com.volcengine.cloudcore.common.databus.event;

/**
 * The pod's stream was paused. Event name "streamPaused".
 */
public class StreamPauseEvent extends BaseEvent {
    public final String uid;

    /**
     * uid is stored unchecked; the name "streamPaused" pairs with "streamResumed".
     */
    public StreamPauseEvent(String uid) {
        super("streamPaused");
        this.uid = uid;
    }
}
