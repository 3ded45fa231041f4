package com.volcengine.cloudcore.service.Iodevice;

import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.apiservice.IODeviceManager;

/**
 * Keyboard and mouse of the pod, over the data channel. Nothing is sent outside a session.
 */
public class IODeviceManagerImpl extends AbsService implements IODeviceManager {

    /** The grid absolute positions are given on. */
    private static final int GRID = 65535;

    @Override
    public void sendKeyboardKey(int keyCode, int action) {
        // Read once into a local, so a release between check and send cannot null it; outside a
        // session the input is dropped, as in each method here.
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendKeyBoardKey(keyCode, action);
        }
    }

    @Override
    public void sendInputMouseKey(int button, int state) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendInputMouseKey(button, state);
        }
    }

    @Override
    public void sendInputMouseWheel(int wheel, int horizontal) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendInputMouseWheel(wheel, horizontal);
        }
    }

    @Override
    public void sendInputMouseMove(int absX, int absY, int deltaX, int deltaY) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendInputMouseMove(absX, absY, deltaX, deltaY);
        }
    }

    /**
     * The fractions are put on the same 0..65535 grid as absolute mouse moves.
     */
    @Override
    public void sendInputCursorPos(float x, float y) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            // For example x = 0.5 gives Math.round(32767.5) = 32768 and y = 1 gives 65535; values
            // outside 0 to 1 are passed on unclamped.
            dataChannel.sendInputCursorPos(GRID, GRID, Math.round(x * GRID), Math.round(y * GRID));
        }
    }
}
