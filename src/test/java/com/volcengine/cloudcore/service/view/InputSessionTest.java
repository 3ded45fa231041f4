/*
 * Drives each input path of a played game session and checks the protocol messages the pod
 * records. The paths are touch and key calls on the session manager, touches dispatched to the
 * video's container, keyboard, mouse and gamepad calls on the engine's services, and taps on the
 * virtual input suite's widgets. Each test starts a session with GameSession.play and sends its
 * inputs. It then idles the main looper until the pod holds at least as many messages as expected,
 * and compares them as short strings built by inputs(). setUp and tearDown bracket every test, so
 * each starts its own session.
 */
package com.volcengine.cloudcore.service.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.MessageLite;
import com.volcengine.androidcloud.common.model.SimpleTouchEvent;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.TouchEventService;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.vegame.virtualinputsuite.Host;
import com.volcengine.vegame.virtualinputsuite.VirtualGamepad;
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuite;
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuiteKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cg.protocol.CgProtocolMsgIo.InputCursorPos;
import cg.protocol.CgProtocolMsgIo.InputGCGamepad;
import cg.protocol.CgProtocolMsgIo.InputKeyARM;
import cg.protocol.CgProtocolMsgIo.InputKeyboard;
import cg.protocol.CgProtocolMsgIo.InputMouseKey;
import cg.protocol.CgProtocolMsgIo.InputMouseMoveV2;
import cg.protocol.CgProtocolMsgIo.InputMouseWheel;
import cg.protocol.CgProtocolMsgIo.InputTouchARM;
import cg.protocol.CgProtocolMsgIo.InputTouchARMArray;
import standin.cloud.Pod;

/**
 * Touches, keys, keyboard, mouse and gamepad input of a game session, as the pod stand-in gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class InputSessionTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        // Stops the session so the next test's play starts from a prepared, idle engine.
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void touchesAndKeysReachThePod() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();

        // Takes coordinates already scaled to the video, so 0.25 and 0.5 arrive unchanged as
        // "touch 0 0.25 0.50".
        manager.getTouchEventService().sendMotionEvent(MotionEvent.ACTION_DOWN, 0.25f, 0.5f);
        // a finger on the video, a quarter across and half way down
        ViewGroup container = manager.getConfig().requireContainer();
        View video = container.getChildAt(0);
        // Host.touch takes the container's pixel coordinates, so the video's left and top offsets
        // are added. The SDK maps the point back onto the video and yields the same 0.25 and 0.50
        // as the direct call above.
        Host.touch(container, MotionEvent.ACTION_DOWN, video.getLeft() + video.getWidth() / 4f,
                video.getTop() + video.getHeight() / 2f);
        // The one-argument form yields a down and an up for KEYCODE_BACK (4), the "key 0 4" and
        // "key 1 4" lines. The two-argument form below sends only the given action.
        manager.sendKeyEvent(KeyEvent.KEYCODE_BACK);
        manager.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        List<String> expected = Arrays.asList("touch 0 0.25 0.50", "touch 0 0.25 0.50",
                "key 0 4", "key 1 4", "key 0 24");
        // Waiting for "at least" and then comparing exactly also fails the test on any extra
        // message that arrived by then.
        GameSession.await(() -> inputs(pod).size() >= expected.size(), "touches and keys at the pod");
        assertEquals(expected, inputs(pod));
    }

    @Test
    public void interceptedTouchesGoToTheAppNotThePod() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        TouchEventService touches = GameSession.manager().getTouchEventService();
        List<String> toApp = new ArrayList<>();
        // The listener runs only for intercepted touches and gets them scaled to the video, the
        // same way the pod would.
        touches.setSimpleTouchEventListener(events -> {
            for (SimpleTouchEvent e : events) toApp.add(e.action + " " + xy(e.x, e.y));
        });
        ViewGroup container = GameSession.manager().getConfig().requireContainer();
        View video = container.getChildAt(0);
        float x = video.getLeft() + video.getWidth() / 2f;
        float y = video.getTop() + video.getHeight() / 4f;

        // While interception is on, the down goes to the listener synchronously, which is why the
        // next line asserts without waiting. It never reaches the pod.
        touches.setInterceptSendTouchEvent(true);
        Host.touch(container, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(Arrays.asList("0 0.50 0.25"), toApp);
        touches.setInterceptSendTouchEvent(false);
        // With interception off, this up goes to the pod. The later checks show the pod got only
        // this touch and the listener was not called again.
        Host.touch(container, MotionEvent.ACTION_UP, x, y);
        GameSession.await(() -> !inputs(pod).isEmpty(), "the touch let through");
        assertEquals(Arrays.asList("touch 1 0.50 0.25"), inputs(pod));
        assertEquals(1, toApp.size());
    }

    @Test
    public void keyboardMouseAndGamepadReachThePod() {
        Pod pod = GameSession.play(new Player(), new Stream());
        IODeviceManager io = VeGameEngine.getInstance().getIODeviceManager();
        GamePadService pad = VeGameEngine.getInstance().getGamePadService();

        // The expected lines show the state argument 0 arriving as true and 1 arriving as false,
        // for both the keyboard key and the mouse key.
        io.sendKeyboardKey(65, 0);
        io.sendInputMouseKey(2, 1);
        io.sendInputMouseWheel(-3, 1);
        io.sendInputMouseMove(100, 200, 3, -4);
        // The expected "cursor" line carries these fractions as 32768 and 16384 against a width
        // and height of 65535.
        io.sendInputCursorPos(0.5f, 0.25f);
        // Each pad message carries the whole pad state. This press gives buttons 1 with all sticks
        // at 0. The rocker event keeps buttons 1 and adds sticks 32767 and -16383 and trigger 128.
        // The release clears buttons but keeps the stick values.
        pad.sendKeyEvent(1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        pad.sendGamePadRockerEvent(1, 1f, -0.5f, 0f, 0f, 0.5f, 0f);
        pad.sendKeyEvent(1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);

        List<String> expected = Arrays.asList("keyboard 65 true", "mouseKey 2 false", "wheel -3 1",
                "move 100 200 3 -4", "cursor 65535 65535 32768 16384",
                "pad 1 buttons 1 sticks 0 0 0 0 0 0", "pad 1 buttons 1 sticks 32767 -16383 0 0 128 0",
                "pad 1 buttons 0 sticks 32767 -16383 0 0 128 0");
        GameSession.await(() -> inputs(pod).size() >= expected.size(), "keyboard, mouse and gamepad at the pod");
        assertEquals(expected, inputs(pod));
    }

    @Test
    public void theVirtualInputSuitesPressesReachThePodThroughTheSessionsServices() {
        Pod pod = GameSession.play(new Player(), new Stream());
        // as the app hands them the session's services once it plays
        Host suiteWindow = new Host();
        VirtualInputSuite suite = VirtualInputSuiteKt.createVirtualInputSuite(suiteWindow.container);
        suite.setService(VeGameEngine.getInstance().getIODeviceManager());
        // One key widget with id 65 that sends key 65. Its id is what suiteWindow.widget(65) finds
        // below.
        suite.setConfig("{\"type\":0,\"alpha\":100,\"rockerSensitivity\":20,\"sensorSensitivity\":10,\"data\":["
                + "{\"id\":65,\"type\":0,\"keys\":[65],\"with\":40,\"height\":40,\"coordinateX\":10,\"coordinateY\":10,"
                + "\"desc\":\"\"}]}");
        suite.show();
        Host gamepadWindow = new Host();
        VirtualGamepad gamepad = VirtualInputSuiteKt.createVirtualGamepad(gamepadWindow.container);
        gamepad.setService(VeGameEngine.getInstance().getGamePadService());
        gamepad.show();
        // The condition holds at once, so this only idles the main looper, letting both suites lay
        // out their widgets before they are tapped.
        GameSession.await(() -> true, "the suites laid out");

        // A tap is a down and an up, so the suite sends keyboard 65 pressed then released.
        Host.tap(suiteWindow.widget(65));
        Host.tap(gamepadWindow.widget(11003)); // A

        List<String> expected = Arrays.asList("keyboard 65 true", "keyboard 65 false",
                "pad 99612138 buttons 1 sticks 0 0 0 0 0 0", "pad 99612138 buttons 0 sticks 0 0 0 0 0 0");
        GameSession.await(() -> inputs(pod).size() >= expected.size(), "the suite's presses at the pod");
        assertEquals(expected, inputs(pod));
    }

    private static String xy(float x, float y) {
        // Locale.ROOT keeps the decimal point a dot whatever the machine's default locale, so the
        // strings match the expected lists.
        return String.format(Locale.ROOT, "%.2f %.2f", x, y);
    }

    /** The input messages the pod got, in order, in short. */
    private static List<String> inputs(Pod pod) {
        List<String> out = new ArrayList<>();
        // Walks every message the pod received, in arrival order. Types not listed below are
        // skipped, so other traffic does not disturb the comparisons.
        for (MessageLite m : pod.receivedOf(MessageLite.class)) {
            if (m instanceof InputTouchARMArray) {
                // One touch array message can hold several touches, and each becomes its own line.
                for (InputTouchARM t : ((InputTouchARMArray) m).getTouchesList()) {
                    out.add("touch " + t.getAction() + " " + xy(t.getX(), t.getY()));
                }
            } else if (m instanceof InputKeyARM) {
                out.add("key " + ((InputKeyARM) m).getAction() + " " + ((InputKeyARM) m).getKeyCode());
            } else if (m instanceof InputKeyboard) {
                out.add("keyboard " + ((InputKeyboard) m).getKeyValue() + " " + ((InputKeyboard) m).getState());
            } else if (m instanceof InputMouseKey) {
                out.add("mouseKey " + ((InputMouseKey) m).getKeyValue() + " " + ((InputMouseKey) m).getState());
            } else if (m instanceof InputMouseWheel) {
                out.add("wheel " + ((InputMouseWheel) m).getWheel() + " " + ((InputMouseWheel) m).getHwheel());
            } else if (m instanceof InputMouseMoveV2) {
                InputMouseMoveV2 v = (InputMouseMoveV2) m;
                out.add("move " + v.getAbsX() + " " + v.getAbsY() + " " + v.getDeltaX() + " " + v.getDeltaY());
            } else if (m instanceof InputCursorPos) {
                InputCursorPos c = (InputCursorPos) m;
                out.add("cursor " + c.getW() + " " + c.getH() + " " + c.getX() + " " + c.getY());
            } else if (m instanceof InputGCGamepad) {
                InputGCGamepad g = (InputGCGamepad) m;
                out.add("pad " + g.getIndex() + " buttons " + g.getButtons() + " sticks " + g.getLx() + " " + g.getLy()
                        + " " + g.getRx() + " " + g.getRy() + " " + g.getLt() + " " + g.getRt());
            }
        }
        return out;
    }
}
