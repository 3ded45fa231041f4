package com.volcengine.cloudcore.common.databus.event;

/**
 * The pod's stream started playing. Event name "streamStarted".
 */
public class StreamStartEvent extends BaseEvent {
    public final String uid;

    /**
     * uid is stored unchecked under the name "streamStarted".
     */
    public StreamStartEvent(String uid) {
        super("streamStarted");
        this.uid = uid;
    }
}
