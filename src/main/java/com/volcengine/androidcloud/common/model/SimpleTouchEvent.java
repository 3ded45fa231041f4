package com.volcengine.androidcloud.common.model;

/**
 * A touch as the app sees it when touches are intercepted: position as fractions of the stream, pointer and action.
 */
public class SimpleTouchEvent {
    public float x;
    public float y;
    public int pointerId;
    public int action;

    /**
     * Returns this, so one instance can be refilled and passed on in a single expression.
     */
    public SimpleTouchEvent set(float x, float y, int pointerId, int action) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.action = action;
        return this;
    }

    @Override
    public String toString() {
        return "SimpleTouchEvent{x=" + x + ", y=" + y + ", pointerId=" + pointerId + ", action=" + action + "}";
    }
}
