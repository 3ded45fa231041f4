package com.bytedance.llama.cllama.engine;

/**
 * Names a remote stream by room ID and user ID, the key that subscribeStream and other LMEngine
 * calls take.
 */
public class LMRemoteStreamKey {
    public String roomId;
    public String userId;

    public LMRemoteStreamKey(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }
}
