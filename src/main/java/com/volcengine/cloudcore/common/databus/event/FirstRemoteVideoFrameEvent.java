package com.volcengine.cloudcore.common.databus.event;

/**
 * The first frame of a remote video was decoded. Event name "firstRemoteVideoFrame".
 */
public class FirstRemoteVideoFrameEvent extends BaseEvent {
    public final String uid;
    public final int width;
    public final int height;

    /**
     * Arguments run uid, width, height, the same order as the render event.
     */
    public FirstRemoteVideoFrameEvent(String uid, int width, int height) {
        super("firstRemoteVideoFrame");
        this.uid = uid;
        this.width = width;
        this.height = height;
    }
}
