package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 24: get or set the pod's auto-recycle time in seconds.
 */
public class AutoRecycleTimeEvent {
    public int action;
    public int duration;

    /**
     * Both values are sent as given, with no check on action or duration.
     */
    public AutoRecycleTimeEvent(int action, int duration) {
        this.action = action;
        this.duration = duration;
    }
}
