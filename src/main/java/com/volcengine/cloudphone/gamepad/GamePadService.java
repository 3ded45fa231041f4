package com.volcengine.cloudphone.gamepad;

/**
 * Gamepad input sent to the pod for a virtual device.
 */
public interface GamePadService {

    /**
     * The full state of both sticks (-1..1 on each axis, up positive) and both triggers (0..1).
     */
    void sendGamePadRockerEvent(int deviceId, float leftX, float leftY, float rightX, float rightY,
                                float leftTrigger, float rightTrigger);

    /**
     * @param action  a MotionEvent action: ACTION_DOWN or ACTION_UP
     * @param keyCode an Android KeyEvent code, e.g. KEYCODE_BUTTON_A
     */
    void sendKeyEvent(int deviceId, int action, int keyCode);
}
