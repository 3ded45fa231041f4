package com.volcengine.cloudcore.common.databus.event;

/**
 * The first frame of a remote audio arrived. Event name "firstRemoteAudioFrame".
 */
public class FirstRemoteAudioFrameEvent extends BaseEvent {
    public final String uid;

    /**
     * uid is stored unchecked; it names the remote user whose audio arrived.
     */
    public FirstRemoteAudioFrameEvent(String uid) {
        super("firstRemoteAudioFrame");
        this.uid = uid;
    }
}
