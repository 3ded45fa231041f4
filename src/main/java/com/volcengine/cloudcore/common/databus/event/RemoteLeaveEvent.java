package com.volcengine.cloudcore.common.databus.event;

/**
 * A remote user left the room. Event name "remoteOffline".
 */
public class RemoteLeaveEvent extends BaseEvent {
    public final String uid;
    public final int reason;

    /**
     * Named "remoteOffline", not "remoteLeave"; subscribers must use this name.
     */
    public RemoteLeaveEvent(String uid, int reason) {
        super("remoteOffline");
        this.uid = uid;
        this.reason = reason;
    }
}
