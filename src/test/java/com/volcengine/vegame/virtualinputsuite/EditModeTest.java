/*
 * Drives the suite's and the gamepad's edit modes through their own buttons, touches and on-screen
 * key picker, then parses the string handed to the saving listener with Gson and checks each
 * exported key. Each test then loads that string into a fresh Host. The reloaded suite or gamepad
 * must export the string unchanged, or show and send the edited keys, so the save output and the
 * config loader are checked against each other.
 */
package com.volcengine.vegame.virtualinputsuite;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.bean.export.ExportData;
import com.volcengine.vegame.virtualinputsuite.core.widget.KeyWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    /**
     * Keeps only the most recent onSave string and ignores cancel and reset, so content stays null
     * until the Save button fires.
     */
    static class Saved implements BaseVirtualService.EditListener {
        String content;
        @Override public void onCancel(String config) { }
        @Override public void onReset(String content) { }
        @Override public void onSave(String content) { this.content = content; }
    }

    private static void click(Host host, int id) {
        // findViewById searches the whole container, including the panels the edit mode adds. A
        // missing id gives null, so performClick then throws NullPointerException.
        host.container.findViewById(id).performClick();
    }

    @Test
    public void addMoveResizeRenameDeleteSaveThenLoadTheSavedConfig() {
        Host host = new Host();
        VirtualInputSuite suite = host.suite(VirtualInputSuiteTest.config(
                VirtualInputSuiteTest.key(65, 0, "65", 40, 10, 10),
                VirtualInputSuiteTest.key(10001, 6, "10001", 40, 300, 10)));
        Saved saved = new Saved();
        suite.startEdit(saved);
        // Runs the tasks that startEdit posted to the main looper before the picker is looked up.
        Host.idle();
        View picker = host.container.findViewById(R.id.kb_select);

        // add a single key Q
        click(host, R.id.ll_addSingleBtn);
        Host.tap(Host.keyboardKey(picker, "q"));
        // As the asserts on q show, a new key keeps its code as its id and lands at 432, 200 with
        // size 40, the centre of the 864 x 400 layout the export uses.
        click(host, R.id.ll_seleact_add);
        // add the combination Ctrl+C
        click(host, R.id.ll_addCombBtn);
        Host.tap(Host.keyboardKey(picker, "Ctrl"));
        Host.tap(Host.keyboardKey(picker, "c"));
        // The combination takes the first free id from 12001, and its keys keep the order they
        // were tapped: 162 for Ctrl, then 67.
        click(host, R.id.ll_seleact_add);

        // move A by 50 x 20 px; that selects it
        View a = host.widget(65);
        int left = a.getLeft();
        int top = a.getTop();
        // Down at 5,5 and up at 55,25, in A's own coordinates, drag it by 50 x 20 px. The drag
        // also selects A, and the size and name edits below rely on that selection.
        Host.touch(a, ACTION_DOWN, 5, 5);
        Host.touch(a, ACTION_MOVE, 55, 25);
        Host.touch(a, ACTION_UP, 55, 25);
        Host.idle();
        // resize it to the largest size (twice the default) and rename it
        View size = host.container.findViewById(R.id.progress_size);
        // A down at the right end of the bar sets it to its maximum; the export shows 80, twice
        // the starting 40.
        Host.touch(size, ACTION_DOWN, size.getWidth(), 5);
        ((EditText) host.container.findViewById(R.id.et_key_name)).setText("Jump");
        // select and delete the right mouse button
        View right = host.widget(10001);
        Host.touch(right, ACTION_DOWN, 5, 5);
        Host.touch(right, ACTION_UP, 5, 5);
        click(host, R.id.btn_select_delete);
        // Deleting removes the widget from the key layer, so the lookup gives null.
        assertNull(host.widget(10001));
        click(host, R.id.ll_save);

        // The export maps view pixels onto 864 x 400 and truncates: with a 1728-px-wide view and a
        // left of 10, X becomes (int) ((10 + 50) * 0.5) = 30.
        int width = host.container.getChildAt(0).getWidth();
        int height = host.container.getChildAt(0).getHeight();
        ExportData data = new Gson().fromJson(saved.content, ExportData.class);
        // The kept keys come first, then the added ones in the order they were added; the deleted
        // right button is gone.
        assertEquals(3, data.data.size());
        ExportData.ExportKey moved = data.data.get(0);
        assertEquals(65, moved.id);
        assertEquals("Jump", moved.desc);
        assertEquals(80, moved.with);
        assertEquals(80, moved.height);
        assertEquals((int) ((left + 50) * 864f / width), moved.coordinateX);
        assertEquals((int) ((top + 20) * 400f / height), moved.coordinateY);
        ExportData.ExportKey q = data.data.get(1);
        assertEquals(Arrays.asList(81, 0, 81, 40, 432, 200), Arrays.asList(q.id, q.type, q.keys.get(0), q.with, q.coordinateX, q.coordinateY));
        ExportData.ExportKey combo = data.data.get(2);
        assertEquals(12001, combo.id);
        assertEquals(1, combo.type);
        assertEquals(Arrays.asList(162, 67), combo.keys);
        // Default name the editor gives the first combination.
        assertEquals("组合键1", combo.desc);
        // After saving, exporting from the suite gives the exact string the listener got.
        assertEquals(saved.content, suite.exportConfig());

        // the saved config shows the same keys again
        Host other = new Host();
        VirtualInputSuite reloaded = other.suite(saved.content);
        assertEquals(saved.content, reloaded.exportConfig());
        KeyWidget jump = (KeyWidget) other.widget(65);
        assertEquals("Jump", ((android.widget.TextView) jump).getText().toString());
        Host.tap(other.widget(12001));
        // One tap of the combination presses both keys in order, then releases them in the same
        // order.
        assertEquals(Arrays.asList("key 162 0", "key 67 0", "key 162 1", "key 67 1"), other.sent);
    }

    @Test
    public void gamepadShoulderAddedFromThePaletteSendsItsButtonAndReloadsAsAShoulder() {
        Host host = new Host();
        VirtualGamepad gamepad = host.gamepad("");
        Saved saved = new Saved();
        gamepad.startEdit(saved);
        // delete the default LB, then add LB again from the palette
        View lb = host.widget(11008);
        // In edit mode a down alone selects the widget, which is enough for the delete button.
        Host.touch(lb, ACTION_DOWN, 5, 5);
        click(host, R.id.btn_select_delete);
        click(host, R.id.ll_addSingleBtn);
        click(host, R.id.btn_LB);
        click(host, R.id.ll_seleact_add);
        click(host, R.id.ll_save);

        ExportData data = new Gson().fromJson(saved.content, ExportData.class);
        ExportData.ExportKey added = data.data.get(data.data.size() - 1);
        // LB added from the palette takes back the fixed id 11008, with type 13 and button 102.
        assertEquals(Arrays.asList(11008, 13, 102), Arrays.asList(added.id, added.type, added.keys.get(0)));

        Host other = new Host();
        other.gamepad(saved.content);
        // Reloading maps type 13 back to the left shoulder; 11009 is the default right shoulder,
        // which this test never touched.
        assertEquals("GamePadShoulderL", ((KeyWidget) other.widget(11008)).getBindKey().getType().name());
        assertEquals("GamePadShoulderR", ((KeyWidget) other.widget(11009)).getBindKey().getType().name());
        Host.tap(other.widget(11008));
        assertEquals(Arrays.asList("pad 99612138 0 102", "pad 99612138 1 102"), other.sent);
    }
}
