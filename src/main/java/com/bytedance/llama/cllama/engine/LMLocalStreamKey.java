package com.bytedance.llama.cllama.engine;

/**
 * Holds the room ID and user ID that joinRoom and leaveRoom take as a local stream key.
 */
public class LMLocalStreamKey {
    public LMLocalStreamKey(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }
    public String roomId;
    public String userId;
}
