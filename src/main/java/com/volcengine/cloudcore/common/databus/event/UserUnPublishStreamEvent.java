package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.common.mode.StreamType;

/**
 * A remote user stopped publishing a stream. Event name "userUnPublishStream".
 */
public class UserUnPublishStreamEvent extends BaseEvent {
    public final String uid;
    public final StreamType type;

    /**
     * Counterpart of "userPublishStream"; uid and type are stored unchecked.
     */
    public UserUnPublishStreamEvent(String uid, StreamType type) {
        super("userUnPublishStream");
        this.uid = uid;
        this.type = type;
    }
}
