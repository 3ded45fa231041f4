/*
 * Holds one pointer's touch sample (position, action, pointer ids, pressure) as a reusable object
 * kept in ModelPool's per-class pool. Callers take one with obtain, fill it with set, and hand it
 * back with recycle.
 */
package com.volcengine.cloudcore.common.bean.message.model.event;

import com.volcengine.cloudcore.common.bean.model.model.ModelPool;

public class BriefMotionEvent implements ModelPool.PoolModel{
    public float x;
    public float y;
    public int action;
    public int pointerId;
    public int actionPointerId;
    public float radius;
    public float pressure;

    /**
     * Fills every field except radius and returns this, so it can be chained straight after
     * obtain().
     */
    public BriefMotionEvent set(float x, float y, int action, int pointerId, int actionPointerId, float pressure) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.pointerId = pointerId;
        this.actionPointerId = actionPointerId;
        this.pressure = pressure;
        return this;
    }

    @Override
    public void reset() {
        x = y = 0;
        action = 0;
        pointerId = 0;
        pressure = 0f;
    }

    /**
     * If reflective access fails, returns a plain new instance that did not come from the pool; an
     * instantiation failure is rethrown unchecked.
     */
    public static BriefMotionEvent obtain() {
        try {
            return ModelPool.obtain(BriefMotionEvent.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return new BriefMotionEvent();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pool resets this object and may give the same instance to a later obtain(), so the
     * caller must not use it after recycling.
     */
    public void recycle() {
        ModelPool.recycleModel(this);
    }

    @Override
    public String toString() {
        return "BriefMotionEvent{" +
                "x=" + x +
                ", y=" + y +
                ", action=" + action +
                ", pointerId=" + pointerId +
                ", actionPointerId=" + actionPointerId +
                ", radius=" + radius +
                ", pressure=" + pressure +
                '}';
    }
}
