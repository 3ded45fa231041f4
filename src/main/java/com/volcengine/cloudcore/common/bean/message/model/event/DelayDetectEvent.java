package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 255: a touch-delay probe.
 */
public class DelayDetectEvent {
    /**
     * Stored as given; a null id is not rejected.
     */
    public String check_id;

    public DelayDetectEvent(String check_id) {
        this.check_id = check_id;
    }
}
