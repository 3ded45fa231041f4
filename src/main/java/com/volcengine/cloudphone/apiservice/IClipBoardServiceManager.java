package com.volcengine.cloudphone.apiservice;

/**
 * The clipboard shared with the pod (handled from the pod's messages).
 */
public interface IClipBoardServiceManager {
}
