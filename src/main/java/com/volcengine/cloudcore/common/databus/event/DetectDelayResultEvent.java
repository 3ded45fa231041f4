/*
 * Carries the outcome of one touch-delay probe under the fixed name "detectDelayResult". All five
 * values are set once in the constructor and cannot change afterwards.
 */
package com.volcengine.cloudcore.common.databus.event;

/**
 * Result of a touch-delay probe. Event name "detectDelayResult".
 */
public class DetectDelayResultEvent extends BaseEvent {
    public final boolean success;
    public final long ts;
    public final long delayInMs;
    public final int upLink;
    public final int downLink;

    public DetectDelayResultEvent(boolean success, long ts, long delayInMs, int upLink, int downLink) {
        super("detectDelayResult");
        this.success = success;
        this.ts = ts;
        this.delayInMs = delayInMs;
        this.upLink = upLink;
        this.downLink = downLink;
    }
}
