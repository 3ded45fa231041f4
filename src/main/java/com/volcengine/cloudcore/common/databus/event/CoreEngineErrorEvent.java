package com.volcengine.cloudcore.common.databus.event;

/**
 * The engine reported an error. Event name "coreEngineError".
 */
public class CoreEngineErrorEvent extends BaseEvent {
    public final int code;
    public final String msg;

    /**
     * No check is made, so a null msg passes through.
     */
    public CoreEngineErrorEvent(int code, String msg) {
        super("coreEngineError");
        this.code = code;
        this.msg = msg;
    }
}
