/*
 * Sends gamepad input to the pod over the data channel and keeps, for each device, the last scaled
 * stick and trigger values. A stick call rescales and stores all six axes, then sends them with
 * key and action both -1. A key call sends the key with the stored axes, which are all zero for a
 * device not seen before.
 */
package com.volcengine.cloudcore.service.gamepad;

import android.util.SparseArray;

import com.volcengine.cloudcore.common.bean.event.BriefSimulationEvent;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.gamepad.GamePadService;

/**
 * Gamepads on the data channel. Each device's last stick and trigger state is kept, so a button
 * event carries the sticks as they are and a stick event the buttons as they are. Sticks go out
 * on a -32767..32767 scale, triggers on 0..255.
 */
public class GamePadServiceImpl extends AbsService implements GamePadService {

    private static final int STICK_MAX = 32767;
    private static final int TRIGGER_MAX = 255;

    /**
     * Keyed by device id, each array holds six axes in this order: left x, left y, right x, right
     * y, left trigger, right trigger. Each array is updated in place.
     */
    private final SparseArray<int[]> mAxes = new SparseArray<>();

    @Override
    public void release() {
        // After release, a device's next event starts again from zero axes.
        mAxes.clear();
        super.release();
    }

    @Override
    public void sendGamePadRockerEvent(int deviceId, float leftX, float leftY, float rightX, float rightY,
                                       float leftTrigger, float rightTrigger) {
        int[] axes = axesOf(deviceId);
        axes[0] = scale(leftX, STICK_MAX);
        axes[1] = scale(leftY, STICK_MAX);
        axes[2] = scale(rightX, STICK_MAX);
        axes[3] = scale(rightY, STICK_MAX);
        axes[4] = scale(leftTrigger, TRIGGER_MAX);
        axes[5] = scale(rightTrigger, TRIGGER_MAX);
        send(deviceId, -1, -1, axes);
    }

    @Override
    public void sendKeyEvent(int deviceId, int action, int keyCode) {
        send(deviceId, keyCode, action, axesOf(deviceId));
    }

    private void send(int deviceId, int key, int action, int[] axes) {
        DataChannel dataChannel = getDataChannel();
        // Without a data channel the event is dropped, though a stick call has already stored its
        // new axes.
        if (dataChannel == null) return;
        BriefSimulationEvent event = new BriefSimulationEvent();
        event.key = key;
        event.action = action;
        event.left_x = axes[0];
        event.left_y = axes[1];
        event.right_x = axes[2];
        event.right_y = axes[3];
        event.left_t = axes[4];
        event.right_t = axes[5];
        dataChannel.sendGamePad(getPodUid(), deviceId, event);
    }

    private int[] axesOf(int deviceId) {
        int[] axes = mAxes.get(deviceId);
        if (axes == null) {
            axes = new int[6];
            mAxes.put(deviceId, axes);
        }
        return axes;
    }

    private static int scale(float value, int max) {
        float clamped = Math.max(-1f, Math.min(1f, value));
        // For example, a stick value of 0.5 gives 16384 (16383.5 rounded up), 1.7 is clamped to 1
        // and gives 32767, and a trigger value of 0.5 gives 128.
        return Math.round(clamped * max);
    }
}
