package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 40: whether the pod may use the local keyboard.
 */
public class KeyBoardEnableEvent {
    public boolean enable;

    /**
     * Stored as given; false tells the pod not to use the local keyboard.
     */
    public KeyBoardEnableEvent(boolean enable) {
        this.enable = enable;
    }
}
