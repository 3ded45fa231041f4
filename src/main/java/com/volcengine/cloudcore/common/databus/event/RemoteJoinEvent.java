package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.engine.coreengine.bean.SimpleUserInfo;

/**
 * A remote user joined the room. Event name "remoteJoin".
 */
public class RemoteJoinEvent extends BaseEvent {
    public final SimpleUserInfo userInfo;
    public final int elapsed;

    /**
     * userInfo is held by reference, not copied; elapsed is stored unchecked.
     */
    public RemoteJoinEvent(SimpleUserInfo userInfo, int elapsed) {
        super("remoteJoin");
        this.userInfo = userInfo;
        this.elapsed = elapsed;
    }
}
