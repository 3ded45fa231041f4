/*
 * Reports a remote user's new video width, height and rotation under the fixed name
 * "remoteVideoSizeChanged". Unlike StreamStatusEvent, this constructor takes width before height.
 */
package com.volcengine.cloudcore.common.databus.event;

/**
 * A remote video changed size or rotation. Event name "remoteVideoSizeChanged".
 */
public class StreamVideoSizeChangeEvent extends BaseEvent {
    public final String uid;
    public final int width;
    public final int height;
    public final int videoRotation;

    public StreamVideoSizeChangeEvent(String uid, int width, int height, int videoRotation) {
        super("remoteVideoSizeChanged");
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.videoRotation = videoRotation;
    }
}
