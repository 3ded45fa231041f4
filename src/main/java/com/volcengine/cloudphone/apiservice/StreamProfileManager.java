package com.volcengine.cloudphone.apiservice;

/**
 * The stream profile (clarity) of the pod's video.
 */
public interface StreamProfileManager {
    /**
     * The outcome arrives in the StreamProfileChangeCallBack set below.
     */
    int switchVideoStreamProfileId(int profileId);

    void setStreamProfileChangeListener(StreamProfileChangeCallBack callBack);
}
