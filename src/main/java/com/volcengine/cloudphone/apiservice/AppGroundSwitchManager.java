package com.volcengine.cloudphone.apiservice;

/**
 * Switching the pod's app between foreground and background (handled from the pod's messages).
 */
public interface AppGroundSwitchManager {
}
