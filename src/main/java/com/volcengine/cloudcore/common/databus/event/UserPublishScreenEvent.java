package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.common.mode.StreamType;

/**
 * A remote user published a screen stream. Event name "userPublishScreen".
 */
public class UserPublishScreenEvent extends BaseEvent {
    public final String uid;
    public final StreamType type;

    /**
     * Carries a StreamType even though the event name already marks a screen stream; the type is
     * stored unchecked.
     */
    public UserPublishScreenEvent(String uid, StreamType type) {
        super("userPublishScreen");
        this.uid = uid;
        this.type = type;
    }
}
