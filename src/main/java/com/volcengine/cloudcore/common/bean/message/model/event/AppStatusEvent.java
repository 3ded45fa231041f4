package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 22: the app went to the background or came back (reason).
 */
public class AppStatusEvent {
    public int reason;

    /**
     * reason is sent as given, with no range check here.
     */
    public AppStatusEvent(int reason) {
        this.reason = reason;
    }
}
