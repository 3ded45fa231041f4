package com.volcengine.cloudcore.common.databus.event;

/**
 * The engine subscribed or unsubscribed a stream. Event name "sdkSubscribeStream".
 */
public class SDKSubscribeStream extends BaseEvent {
    public final String uid;
    public final int streamType;
    public final boolean isSub;

    /**
     * One event serves both directions: isSub is true for a subscribe and false for an
     * unsubscribe.
     */
    public SDKSubscribeStream(String uid, int streamType, boolean isSub) {
        super("sdkSubscribeStream");
        this.uid = uid;
        this.streamType = streamType;
        this.isSub = isSub;
    }
}
