package com.bytedance.llama.cllama.engine;

/**
 * Room statistics handed to onRoomStats and onLeaveRoom; no field is read yet.
 */
public class LMRoomStats {
}
