/*
 * Announces that the stream of user uid was subscribed, carrying the subscription details as a
 * SimpleStreamSubscribeInfo under the fixed name "streamSubscribed".
 */
package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.engine.coreengine.bean.SimpleStreamSubscribeInfo;

/**
 * A remote stream was subscribed. Event name "streamSubscribed".
 */
public class StreamSubscribedEvent extends BaseEvent {
    public final String uid;
    public final SimpleStreamSubscribeInfo info;

    public StreamSubscribedEvent(String uid, SimpleStreamSubscribeInfo info) {
        super("streamSubscribed");
        this.uid = uid;
        this.info = info;
    }
}
