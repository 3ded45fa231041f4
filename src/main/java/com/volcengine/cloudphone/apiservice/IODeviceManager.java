package com.volcengine.cloudphone.apiservice;

/**
 * Keyboard and mouse input sent to the pod.
 */
public interface IODeviceManager {

    /**
     * @param keyCode a Windows virtual-key code, e.g. 65 for A
     * @param action  0 press, 1 release
     */
    void sendKeyboardKey(int keyCode, int action);

    /**
     * @param button 1 left, 2 right, 4 middle
     * @param state  0 press, 1 release
     */
    void sendInputMouseKey(int button, int state);

    /**
     * @param wheel  vertical wheel steps, positive up
     * @param hWheel horizontal wheel steps
     */
    void sendInputMouseWheel(int wheel, int hWheel);

    /**
     * Moves the cursor: to (absX, absY) on a 0..65535 grid, or by (deltaX, deltaY) pixels.
     */
    void sendInputMouseMove(int absX, int absY, int deltaX, int deltaY);

    /**
     * Places the cursor at a point given as fractions of the screen, e.g. (0.5, 0.5) for the centre.
     */
    void sendInputCursorPos(float x, float y);
}
