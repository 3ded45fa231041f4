package com.volcengine.cloudcore.common.databus.event;

/**
 * The first frame of a remote video was rendered. Event name "firstRemoteVideoRenderFrame".
 */
public class FirstRemoteVideoFrameRenderEvent extends BaseEvent {
    public final String uid;
    public final int width;
    public final int height;

    /**
     * The name is "firstRemoteVideoRenderFrame", with its words in a different order from the
     * class name; subscribers must use this literal.
     */
    public FirstRemoteVideoFrameRenderEvent(String uid, int width, int height) {
        super("firstRemoteVideoRenderFrame");
        this.uid = uid;
        this.width = width;
        this.height = height;
    }
}
