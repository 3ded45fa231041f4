/*
 * Mutable record of one touch delay match: the largest and smallest delay in milliseconds, and how
 * many check ids arrived or were lost. A value of -1 means the field was not filled in.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

public class TouchDelayResult {
    public int maxDelayMS = -1;
    public int minDelayMS = -1;
    public int eventCount = -1;
    public int lossCount = -1;

    @Override
    public String toString() {
        return "TouchDelayResult{" +
                "max_delay=" + maxDelayMS +
                ", min_delay=" + minDelayMS +
                ", event_count=" + eventCount +
                ", loss_count=" + lossCount +
                '}';
    }
}
