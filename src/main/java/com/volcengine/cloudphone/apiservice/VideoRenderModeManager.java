package com.volcengine.cloudphone.apiservice;

/**
 * How the pod's video is rendered in its view.
 */
public interface VideoRenderModeManager {
    /** 0 fits the video in the view, other modes fill the view; 0 on success. */
    int updateVideoRenderMode(int mode);
}
