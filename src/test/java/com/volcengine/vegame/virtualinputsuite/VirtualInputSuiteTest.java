/*
 * Exercises the suite and gamepad as a user would outside edit mode: showing and hiding, touches
 * on keys, rockers, sticks and the video layer, and the gyroscope. Each case is checked against
 * the text lines the Host records. The static key and config helpers build the JSON layout that
 * setConfig loads, and the other test classes reuse them.
 */
package com.volcengine.vegame.virtualinputsuite;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.volcengine.common.mountservice.MountServiceManager;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualInputSuiteTest {

    /**
     * Builds one key object: size fills both with and height, and desc is always empty.
     */
    static String key(int id, int type, String keys, int size, int x, int y) {
        return "{\"id\":" + id + ",\"type\":" + type + ",\"keys\":[" + keys + "],\"with\":" + size + ",\"height\":" + size
                + ",\"coordinateX\":" + x + ",\"coordinateY\":" + y + ",\"desc\":\"\"}";
    }

    static String config(String... keys) {
        // The rocker and export tests count on rocker sensitivity 20 and sensor sensitivity 10.
        // With no keys, data is an empty array.
        return "{\"type\":0,\"alpha\":100,\"rockerSensitivity\":20,\"sensorSensitivity\":10,\"data\":[" + String.join(",", keys) + "]}";
    }

    @Test
    public void showHideAndRelease() {
        Host host = new Host();
        // Each factory adds its view to the container, so the suite is child 0 and the gamepad
        // child 1.
        VirtualInputSuite suite = VirtualInputSuiteKt.createVirtualInputSuite(host.container);
        VirtualGamepad gamepad = VirtualInputSuiteKt.createVirtualGamepad(host.container);
        View suiteView = host.container.getChildAt(0);
        View gamepadView = host.container.getChildAt(1);
        // The suite view is GONE after creation, before show is called.
        assertEquals(View.GONE, suiteView.getVisibility());
        gamepad.show();
        Host.idle();
        assertEquals(View.VISIBLE, gamepadView.getVisibility());
        // Showing the gamepad leaves the suite hidden.
        assertEquals(View.GONE, suiteView.getVisibility());
        gamepad.hide();
        suite.show();
        assertEquals(View.GONE, gamepadView.getVisibility());
        assertEquals(View.VISIBLE, suiteView.getVisibility());
        suite.release();
        gamepad.release();
        // release removes each view from the container.
        assertEquals(0, host.container.getChildCount());
    }

    @Test
    public void keysMouseAndRockersReachTheIODeviceManager() {
        Host host = new Host();
        host.suite(config(
                key(65, 0, "65", 40, 10, 10),
                key(12001, 1, "17,67", 40, 60, 10),
                key(10000, 7, "10000", 40, 110, 10),
                key(10003, 9, "10003", 40, 160, 10),
                key(10005, 3, "", 120, 10, 100),
                key(11016, 18, "", 120, 200, 100)));

        // a touch on the screen, through the suite's layers, to the key at 10,10
        View single = host.widget(65);
        // single's left and top are in the key layer's coordinates. Touching the container there
        // hits the key only while the suite view and its key layer start at the container's
        // origin.
        Host.touch(host.container, ACTION_DOWN, single.getLeft() + 5, single.getTop() + 5);
        Host.touch(host.container, ACTION_UP, single.getLeft() + 5, single.getTop() + 5);
        View combo = host.widget(12001);
        Host.touch(combo, ACTION_DOWN, 5, 5);
        Host.touch(combo, ACTION_UP, 5, 5);
        Host.tap(host.widget(10000));
        Host.tap(host.widget(10003));
        // The combination sends its downs in key order, then its ups. Widget 10000 gives mouse
        // flag 1. Widget 10003 gives two wheel steps of 5 for one tap, with no step set.
        assertEquals(Arrays.asList("key 65 0", "key 65 1", "key 17 0", "key 67 0", "key 17 1", "key 67 1",
                "mouseKey 1 0", "mouseKey 1 1", "wheel 5 0", "wheel 5 0"), host.sent);

        // the WASD rocker pushed left holds A, then lets it go
        host.sent.clear();
        View wasd = host.widget(10005);
        float c = wasd.getWidth() / 2f;
        Host.touch(wasd, ACTION_DOWN, c, c);
        // x = 1 is the rocker's left edge on the centre line, which is full left, so only A is
        // pressed.
        Host.touch(wasd, ACTION_MOVE, 1, c);
        Host.touch(wasd, ACTION_UP, 1, c);
        assertEquals(Arrays.asList("key 65 0", "key 65 1"), host.sent);

        // the mouse rocker half way to the right moves the mouse right by half the sensitivity (20)
        host.sent.clear();
        View mouse = host.widget(11016);
        float r = mouse.getWidth() / 2f;
        Host.touch(mouse, ACTION_DOWN, r, r);
        // Half the radius to the right gives 20 * 0.5 = 10 px on x. The down at the centre and the
        // up send nothing.
        Host.touch(mouse, ACTION_MOVE, r * 1.5f, r);
        Host.touch(mouse, ACTION_UP, r * 1.5f, r);
        assertEquals(Arrays.asList("move 0 0 10 0"), host.sent);
    }

    @Test
    public void aReloadedConfigShowsRawNamesAndItsKeysReachTheSdk() {
        Host host = new Host();
        VirtualInputSuite suite = host.suite(config(key(65, 0, "65", 40, 10, 10)));
        // A second setConfig on a shown suite replaces its layout, and the new key 66 gets a
        // widget that sends.
        suite.setConfig(config(key(66, 0, "66", 40, 10, 10)));
        suite.showRawName(true);
        Host.tap(host.widget(66));
        assertEquals(Arrays.asList("key 66 0", "key 66 1"), host.sent);
    }

    @Test
    public void aHeldDirectionIsReleasedWhereverTheFingerLifts() {
        Host host = new Host();
        host.suite(config(key(10008, 4, "", 120, 10, 10), key(10005, 3, "", 120, 300, 10)));
        // the cross keys pressed on the left arm and lifted over the right one
        View cross = host.widget(10008);
        float c = cross.getWidth() / 2f;
        Host.touch(cross, ACTION_DOWN, 2, c);
        // Lifted over the right arm, only the held left key (37) is released; the right arm is
        // never pressed.
        Host.touch(cross, ACTION_UP, 2 * c - 2, c);
        // the WASD rocker pushed left and lifted on its right side
        View wasd = host.widget(10005);
        float r = wasd.getWidth() / 2f;
        Host.touch(wasd, ACTION_DOWN, r, r);
        Host.touch(wasd, ACTION_MOVE, 1, r);
        // A, held by pushing left, is released on lift even though the finger is on the right
        // side, and no other key is pressed.
        Host.touch(wasd, ACTION_UP, 2 * r - 1, r);
        assertEquals(Arrays.asList("key 37 0", "key 37 1", "key 65 0", "key 65 1"), host.sent);
    }

    @Test
    public void gamepadButtonsTriggersAndSticksReachTheGamePadService() {
        Host host = new Host();
        // An empty config gives the built-in gamepad layout with the fixed ids used below.
        host.gamepad("");

        Host.tap(host.widget(11003)); // A
        // The trigger goes out as an axis event: lT 1.0 on down, back to 0.0 on up.
        Host.tap(host.widget(11007)); // LT
        View stick = host.widget(11012); // left stick
        float r = stick.getWidth() / 2f;
        Host.touch(stick, ACTION_DOWN, r, r);
        // At the right edge, one radius from the centre, lX is 1.0. The down at the centre sends
        // nothing, and the up resets all axes.
        Host.touch(stick, ACTION_MOVE, 2 * r, r);
        Host.touch(stick, ACTION_UP, 2 * r, r);
        assertEquals(Arrays.asList(
                "pad 99612138 0 96", "pad 99612138 1 96",
                "sticks 99612138 0.0 0.0 0.0 0.0 1.0 0.0", "sticks 99612138 0.0 0.0 0.0 0.0 0.0 0.0",
                "sticks 99612138 1.0 0.0 0.0 0.0 0.0 0.0", "sticks 99612138 0.0 0.0 0.0 0.0 0.0 0.0"), host.sent);
    }

    @Test
    public void gyroscopeTurnsIntoMouseMoves() {
        Host host = new Host();
        VirtualInputSuite suite = host.suite(config());
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Registered with the shadow SensorManager so the suite finds a gyroscope when it is
        // enabled.
        shadowOf(sensors).addSensor(gyroscope);

        // 1000 becomes a factor of 1000 * 0.1 = 100 in the expected move below.
        suite.setGyroscopeMouseSensitivity(1000);
        suite.enableGyroscopeMouse(true);
        // the first event centres the cursor; turns under 0.0008 rad add up until they pass it
        long t = 1_000_000_000L;
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setTimestamp(t + i * 100_000_000L).setValues(new float[] {-0.005f, 0f, 0f}).build());
            // After the second event only 0.0005 rad has built up, below 0.0008, so nothing but
            // the centring has been sent.
            if (i == 1) assertEquals(Arrays.asList("cursor 0.5 0.5"), host.sent);
        }
        // Disabling unregisters the listener, which the last assert checks.
        suite.enableGyroscopeMouse(false);
        // 2 x 0.1 s at 0.005 rad/s: 0.001 / pi of the screen width, times sensitivity / 10
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Arrays.asList("cursor 0.5 0.5",
                "move 0 0 " + (int) ((0.005f * 0.1 + 0.005f * 0.1) / 3.1415926 * width * (1000 * 0.1)) + " 0"), host.sent);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void touchesOnTheVideoReachTheTouchListenerScaledToTheStream() {
        Host host = new Host();
        VirtualInputSuite suite = host.suite(config());
        List<String> touches = new ArrayList<>();
        suite.setProxyTouchListener((events, old) -> {
            for (BriefMotionEvent e : events) touches.add(e.action + " " + e.x + " " + e.y);
        });
        suite.enableTouchConvertMouse(true);
        // The size is sticky, so it reaches the video view whenever that view registers; idle lets
        // the view resize.
        MountServiceManager.getInstance().eventChannel.postSticky("VideoStreamSize", new Point(400, 200));
        Host.idle();
        // The video layer is the last child of the key layer.
        View video = host.keys().getChildAt(host.keys().getChildCount() - 1);
        assertEquals(400, video.getWidth());
        assertEquals(200, video.getHeight());
        Host.touch(video, ACTION_DOWN, 100, 50);
        Host.touch(video, ACTION_UP, 300, 150);
        // Actions are MotionEvent's 0 for down and 1 for up. Positions are divided by the 400 x
        // 200 size: 100 / 400 = 0.25 and 300 / 400 = 0.75.
        assertEquals(Arrays.asList("0 0.25 0.25", "1 0.75 0.75"), touches);
        // release drops the sticky size so later tests sharing the singleton channel don't receive
        // it.
        MountServiceManager.getInstance().release();
    }
}
