/*
 * Event name strings for the virtual keyboard being shown and hidden.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview.monitor;

/**
 * @Description 监听常量类
 */

public interface Constant {
    String event_show = "event_virtualKeyboardShow";
    String event_hide = "event_virtualKeyboardHide";
}
