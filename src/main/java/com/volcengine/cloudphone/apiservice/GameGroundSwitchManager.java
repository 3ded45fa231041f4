package com.volcengine.cloudphone.apiservice;

/**
 * Switching the pod's game between foreground and background (handled from the pod's messages).
 */
public interface GameGroundSwitchManager {
}
