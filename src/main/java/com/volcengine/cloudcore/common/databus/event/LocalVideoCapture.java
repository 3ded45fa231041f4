package com.volcengine.cloudcore.common.databus.event;

/**
 * The first local video frame was captured. Event name "localVideoCapture".
 */
public class LocalVideoCapture extends BaseEvent {
    /**
     * No fields: the event's arrival is the whole message.
     */
    public LocalVideoCapture() {
        super("localVideoCapture");
    }
}
