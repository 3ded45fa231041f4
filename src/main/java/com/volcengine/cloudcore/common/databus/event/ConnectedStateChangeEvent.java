package com.volcengine.cloudcore.common.databus.event;

/**
 * The engine's connection state changed. Event name "connectionStateChanged".
 */
public class ConnectedStateChangeEvent extends BaseEvent {
    public final int state;
    public final int reason;

    /**
     * state and reason are passed through as the engine gives them; neither is checked.
     */
    public ConnectedStateChangeEvent(int state, int reason) {
        super("connectionStateChanged");
        this.state = state;
        this.reason = reason;
    }
}
