package com.volcengine.cloudcore.common.databus.event;

/**
 * An SEI message came with a remote video. Event name "SEIMessage".
 */
public class SEIMessageEvent extends BaseEvent {
    public final String uid;
    public final byte[] data;

    /**
     * data is kept by reference, so later changes to the caller's array show in the event.
     */
    public SEIMessageEvent(String uid, byte[] data) {
        super("SEIMessage");
        this.uid = uid;
        this.data = data;
    }
}
