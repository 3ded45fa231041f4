package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.common.mode.StreamType;

/**
 * A remote user published a stream. Event name "userPublishStream".
 */
public class UserPublishStreamEvent extends BaseEvent {
    public final String uid;
    public final StreamType type;

    /**
     * Counterpart of "userUnPublishStream"; uid and type are stored as given.
     */
    public UserPublishStreamEvent(String uid, StreamType type) {
        super("userPublishStream");
        this.uid = uid;
        this.type = type;
    }
}
