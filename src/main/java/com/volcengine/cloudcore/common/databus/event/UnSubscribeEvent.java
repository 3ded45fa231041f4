package com.volcengine.cloudcore.common.databus.event;

/**
 * A remote stream was unsubscribed. Event name "unSubscribe".
 */
public class UnSubscribeEvent extends BaseEvent {
    public final String uid;
    public final boolean isScreen;

    /**
     * isScreen tells a screen stream from another one; both kinds go under the name "unSubscribe".
     */
    public UnSubscribeEvent(String uid, boolean isScreen) {
        super("unSubscribe");
        this.uid = uid;
        this.isScreen = isScreen;
    }
}
