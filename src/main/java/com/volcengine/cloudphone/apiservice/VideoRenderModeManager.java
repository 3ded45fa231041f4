package com.volcengine.cloudphone.apiservice;

/**
 * How the pod's video is rendered in its view.
 */
public interface VideoRenderModeManager {
}
