package com.volcengine.cloudcore.common.bean.event;

/**
 * JSON event 10: one gamepad state: a button (-1 for none), both sticks and both triggers.
 */
public class BriefSimulationEvent {
    /**
     * key is -1 when no button is pressed; the sticks and triggers are still sent.
     */
    public int key;
    public int action;
    public int left_x;
    public int left_y;
    public int right_x;
    public int right_y;
    public int left_t;
    public int right_t;
}
