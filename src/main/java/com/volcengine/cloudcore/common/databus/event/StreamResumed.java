package com.volcengine.cloudcore.common.databus.event;

/**
 * The pod's stream resumed. Event name "streamResumed".
 */
public class StreamResumed extends BaseEvent {
    public final String uid;

    /**
     * The class name has no Event suffix, but the event name "streamResumed" pairs with
     * "streamPaused".
     */
    public StreamResumed(String uid) {
        super("streamResumed");
        this.uid = uid;
    }
}
