package com.volcengine.cloudcore.common.databus.event;

/**
 * The device's network type changed. Event name "networkTypeChanged".
 */
public class NetworkTypeChangeEvent extends BaseEvent {
    public final int networkType;

    /**
     * networkType is passed through unchecked.
     */
    public NetworkTypeChangeEvent(int networkType) {
        super("networkTypeChanged");
        this.networkType = networkType;
    }
}
