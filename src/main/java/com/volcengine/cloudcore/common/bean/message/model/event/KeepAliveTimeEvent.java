package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 23: how long the pod keeps a session with no user.
 */
public class KeepAliveTimeEvent {
    public int alive;
    public long time;

    /**
     * Both values are stored unchecked, so a zero or negative time passes through.
     */
    public KeepAliveTimeEvent(int alive, long time) {
        this.alive = alive;
        this.time = time;
    }
}
