/*
 * Test harness for the other test classes here: it builds a resumed Robolectric Activity whose
 * content view is a single FrameLayout. It creates a suite or gamepad inside that container, wired
 * to the Host itself as both sending services, and records each call as a text line in sent. Tests
 * find widgets by id in the key layer, feed synthetic touches and compare sent with an expected
 * list. keys() only looks at the container's first child, so lookups see the first view created on
 * a Host.
 */
package com.volcengine.vegame.virtualinputsuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.vegame.virtualinputsuite.core.widget.KeyWidget;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A window with a container for the suite, and an IODeviceManager / GamePadService that write down what they are sent. */
public class Host implements IODeviceManager, GamePadService {
    /**
     * Each line is the method's short tag followed by its arguments, in call order; tests clear it
     * between phases.
     */
    final List<String> sent = new ArrayList<>();
    /**
     * setup() takes the Activity through create, start and resume, so views laid out in it get
     * real sizes.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout container = new FrameLayout(activity);

    public Host() {
        activity.setContentView(container);
        // Runs pending main-looper work so the container is measured and laid out before use.
        idle();
    }

    /** As the app starts them: a saved config, if any, then shown. */
    VirtualInputSuite suite(String config) {
        VirtualInputSuite suite = VirtualInputSuiteKt.createVirtualInputSuite(container);
        // The service is set before start, so the first events already reach this Host.
        suite.setService(this);
        return start(suite, config);
    }

    VirtualGamepad gamepad(String config) {
        VirtualGamepad gamepad = VirtualInputSuiteKt.createVirtualGamepad(container);
        gamepad.setService(this);
        return start(gamepad, config);
    }

    private static <T extends BaseVirtualService> T start(T service, String config) {
        // An empty string skips setConfig and keeps the built-in layout, which is how gamepad("")
        // gets the default buttons.
        if (!config.isEmpty()) service.setConfig(config);
        service.show();
        // Idling after show lets posted work finish so widgets have sizes before tests read
        // getWidth.
        idle();
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The suite view's key layer. */
    ViewGroup keys() {
        // Relies on the suite or gamepad view being the container's first child and on its key
        // layer being that view's first child.
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    public View widget(int id) {
        ViewGroup keys = keys();
        // Only direct children are scanned, in layer order. The first widget whose bound key has
        // the id wins, and null means none has it.
        for (int i = 0; i < keys.getChildCount(); i++) {
            View v = keys.getChildAt(i);
            if (v instanceof KeyWidget && ((KeyWidget) v).getBindKey().getId() == id) {
                return v;
            }
        }
        return null;
    }

    /** A key of an on-screen keyboard under root, by its label. */
    public static View keyboardKey(View root, String text) {
        // Depth-first: the root itself is checked before its children, and the first match in
        // child order is returned.
        if (root instanceof KeycodeView && text.equals(((KeycodeView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = keyboardKey(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void touch(View v, int action, float x, float y) {
        // Down and event times are 0. x and y are in v's own coordinates because the event is
        // dispatched straight to v, not routed through its parents.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event returns to the pool, so a handler that kept it after dispatch would see reused
        // data.
        e.recycle();
    }

    public static void tap(View v) {
        // Both events are at 1,1, just inside the top-left corner, so the finger never moves.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    @Override public void sendKeyboardKey(int keyCode, int action) { sent.add("key " + keyCode + " " + action); }
    @Override public void sendInputMouseKey(int button, int state) { sent.add("mouseKey " + button + " " + state); }
    @Override public void sendInputMouseWheel(int wheel, int horizontal) { sent.add("wheel " + wheel + " " + horizontal); }
    @Override public void sendInputMouseMove(int absX, int absY, int dx, int dy) { sent.add("move " + absX + " " + absY + " " + dx + " " + dy); }
    @Override public void sendInputCursorPos(float x, float y) { sent.add("cursor " + x + " " + y); }
    @Override public void sendGamePadRockerEvent(int id, float lX, float lY, float rX, float rY, float lT, float rT) {
        sent.add("sticks " + id + " " + lX + " " + lY + " " + rX + " " + rY + " " + lT + " " + rT);
    }
    /**
     * Gamepad button events are tagged pad: device id, action (0 on press, 1 on release in these
     * tests), then key code.
     */
    @Override public void sendKeyEvent(int id, int action, int keyCode) { sent.add("pad " + id + " " + action + " " + keyCode); }
}
