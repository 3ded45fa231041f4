package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 34: pause or resume a stream of the pod for a user.
 */
public class PodControlEvent {
    public int type;
    public int status;
    public String uid;

    /**
     * type, status and uid are stored unchecked; uid names the user whose stream is paused or
     * resumed.
     */
    public PodControlEvent(int type, int status, String uid) {
        this.type = type;
        this.status = status;
        this.uid = uid;
    }
}
