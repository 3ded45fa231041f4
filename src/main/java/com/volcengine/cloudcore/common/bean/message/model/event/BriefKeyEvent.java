/*
 * Builds pooled key events: obtain takes a pooled instance or a new one and sets both fields, and
 * reset zeroes them for reuse.
 */
package com.volcengine.cloudcore.common.bean.message.model.event;

import com.volcengine.cloudcore.common.bean.model.model.ModelPool;

/**
 * JSON event 1: a key press (action) of an Android key code. Pooled.
 */
public class BriefKeyEvent implements ModelPool.PoolModel {
    public int action;
    public int keycode;

    public static BriefKeyEvent obtain(int action, int keyCode) {
        BriefKeyEvent event;
        try {
            event = ModelPool.obtain(BriefKeyEvent.class);
        } catch (InstantiationException | IllegalAccessException e) {
            // Falls back to a fresh event when the pool cannot instantiate one.
            event = new BriefKeyEvent();
        }
        event.action = action;
        event.keycode = keyCode;
        return event;
    }

    @Override
    public void reset() {
        action = 0;
        keycode = 0;
    }
}
