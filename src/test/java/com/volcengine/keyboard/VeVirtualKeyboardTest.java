/*
 * Exercises the VeVirtualKeyboard singleton inside a Host container. prepare attaches the
 * keyboard, setVisible shows it, touches on its keys reach the listener as a key code and a
 * MotionEvent action, and release detaches it. The second test checks that after a second prepare
 * into another container, the first container is left empty once release runs.
 */
package com.volcengine.keyboard;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VeVirtualKeyboardTest {

    @Test
    public void keyPressesReachTheListenerAndShiftSwitchesLabels() {
        FrameLayout container = new Host().container;
        VeVirtualKeyboard keyboard = VeVirtualKeyboard.getInstance();
        keyboard.prepare(container);
        List<String> events = new ArrayList<>();
        // The listener records each event as the code and the action joined by a space, so the
        // list below shows the order of the calls.
        keyboard.setListener((code, action) -> events.add(code + " " + action));
        assertFalse(keyboard.isVisible());
        keyboard.setVisible(true);
        assertTrue(keyboard.isVisible());

        View one = Host.keyboardKey(container, "1");
        Host.touch(one, ACTION_DOWN, 1, 1);
        Host.touch(one, ACTION_UP, 1, 1);
        Host.touch(Host.keyboardKey(container, "a"), ACTION_DOWN, 1, 1);
        Host.touch(Host.keyboardKey(container, "a"), ACTION_UP, 1, 1);
        // Each press gives a down event (action 0) and then an up event (action 1); key 1 reports
        // code 49, and key a reports code 65.
        assertEquals(Arrays.asList("49 0", "49 1", "65 0", "65 1"), events);

        // while Shift is held the letter keys show their shifted label
        View shift = Host.keyboardKey(container, "Shift");
        // The label view of key a is kept so its text can be read while Shift is held and after it
        // is let go.
        TextView label = Host.keyboardKey(container, "a").findViewById(R.id.tv_code);
        Host.touch(shift, ACTION_DOWN, 1, 1);
        assertEquals("A", label.getText().toString());
        Host.touch(shift, ACTION_UP, 1, 1);
        assertEquals("a", label.getText().toString());
        // Shift reports its own down and up events with code 160, after the earlier key events.
        assertEquals(Arrays.asList("49 0", "49 1", "65 0", "65 1", "160 0", "160 1"), events);

        keyboard.release();
        // release removes the keyboard view, so the container ends up with no children.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void releaseAfterASecondPrepareRemovesTheKeyboardFromItsContainer() {
        FrameLayout first = new Host().container;
        VeVirtualKeyboard keyboard = VeVirtualKeyboard.getInstance();
        // The singleton may still be attached from the other test, so it is released before being
        // prepared twice.
        keyboard.release();
        keyboard.prepare(first);
        keyboard.prepare(new Host().container);
        keyboard.release();
        assertEquals(0, first.getChildCount());
    }
}
