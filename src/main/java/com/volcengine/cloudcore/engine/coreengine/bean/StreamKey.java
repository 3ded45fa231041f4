package com.volcengine.cloudcore.engine.coreengine.bean;

/**
 * Names one remote stream: the room, the user and whether it is the screen stream.
 */
public class StreamKey {
    /**
     * No equals or hashCode: keys compare by identity, even when their fields are equal.
     */
    public String roomId;
    public String userId;
    public boolean isScreen;
}
