/*
 * Checks single rules of the suite in isolation: how combination ids are chosen, and how a loaded
 * config is filtered and filled. It also covers how the sticky event channel delivers, how the
 * progress bar clamps drags, and how rockers, direction keys, mouse buttons, gamepad combinations
 * and export behave. Some tests call the helpers directly with hand-built Key and KeyConfig
 * objects; others go through a Host and compare its recorded sent list.
 */
package com.volcengine.vegame.virtualinputsuite;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.volcengine.common.mountservice.MessageChannel;
import com.volcengine.common.mountservice.MountServiceManager;
import com.volcengine.vegame.virtualinputsuite.bean.DataKt;
import com.volcengine.vegame.virtualinputsuite.bean.Key;
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig;
import com.volcengine.vegame.virtualinputsuite.bean.KeyType;
import com.volcengine.vegame.virtualinputsuite.core.ModifyEditViewKt;
import com.volcengine.vegame.virtualinputsuite.core.SDKContext;
import com.volcengine.vegame.virtualinputsuite.core.widget.MouseRockerConverter;
import com.volcengine.vegame.virtualinputsuite.core.widget.RockerView;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.DragProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Key key(int id, KeyType type) {
        // Each key's only code is its own id; the remaining arguments are the same for every key,
        // so keys differ only in id and type.
        return new Key(id, type, Collections.singleton(id), 40, 40, 0, 0, 0, 0, "");
    }

    private static KeyConfig configOf(Key... keys) {
        // 864 x 400 is the reference size the exports use. The key list is a mutable copy of the
        // varargs array.
        return new KeyConfig(864, 400, false, 1f, 100, InputType.INPUT_SUIT, new ArrayList<>(Arrays.asList(keys)));
    }

    @Test
    public void combinationIdsFillGapsAfterTheFixedWidgetIds() {
        // A config holding only a fixed widget id such as 10001 starts combinations at 12001.
        assertEquals(12001, ModifyEditViewKt.getNewComKeyId(configOf(key(10001, KeyType.MOUSE_CLICK_R))));
        // COMBO and GamePadComb ids share one range, so with 12001 and 12002 taken the next is
        // 12003.
        assertEquals(12003, ModifyEditViewKt.getNewComKeyId(configOf(key(12001, KeyType.COMBO), key(12002, KeyType.GamePadComb))));
        // The lowest free id fills a gap whatever the list order: with 12003 and 12001 taken, the
        // result is 12002.
        assertEquals(12002, ModifyEditViewKt.getNewComKeyId(configOf(key(12003, KeyType.COMBO), key(12001, KeyType.COMBO))));
    }

    @Test
    public void loadingKeepsSingleKeysDropsUnknownOnesAndFillsUnsetSensitivities() {
        SDKContext context = new SDKContext(RuntimeEnvironment.getApplication());
        // replace("20", "0") turns rockerSensitivity 20 into 0. No other "20" occurs in this
        // string, because the keys use 40 and 0.
        KeyConfig config = DataKt.createConfig(VirtualInputSuiteTest.config(
                VirtualInputSuiteTest.key(65, 0, "65", 40, 0, 0),
                VirtualInputSuiteTest.key(7, 99, "7", 40, 0, 0)).replace("20", "0").replace("\"sensorSensitivity\":10", "\"sensorSensitivity\":0"),
                1728, 1000, context);
        // Type 99 is unknown and dropped; only the single key 65 stays.
        assertEquals(1, config.getKeyList().size());
        assertEquals(KeyType.SINGLE, config.getKeyList().get(0).getType());
        // 2 matches the width ratio 1728 / 864; the height ratio 1000 / 400 would be 2.5.
        assertEquals(2f, config.getUnitSize(), 0f);
        // Sensitivities stored as 0 are filled in with 100 for the rocker and 50 for the sensor.
        assertEquals(100, context.getRockerSensitivity());
        assertEquals(50, context.getSensorSensitivity());
    }

    @Test
    public void stickyEventsReachLateReceiversUntilTheSessionEnds() {
        MessageChannel channel = MountServiceManager.getInstance().eventChannel;
        List<Object> got = new ArrayList<>();
        // Posted with no receiver yet, the value is kept and handed over on register, so got
        // starts with 1.
        channel.postSticky("RulesTest", 1);
        channel.register("RulesTest", got::add);
        channel.postSticky("RulesTest", 2);
        // release drops the kept values, so the receiver registered after it gets nothing, not 2.
        MountServiceManager.getInstance().release();
        channel.register("RulesTest", value -> got.add("late " + value));
        assertEquals(Arrays.asList(1, 2), got);
    }

    @Test
    public void progressBarReportsOnlyDragsClampedToTheBar() {
        DragProgressView bar = new DragProgressView(RuntimeEnvironment.getApplication());
        // On a 216-px bar, x = 108 is the middle, which is progress 50.
        bar.layout(0, 0, 216, 20);
        List<Integer> got = new ArrayList<>();
        bar.setOnProgressListener(got::add);
        // Progress set from code, not by a drag, so the listener does not see 30.
        bar.setProgress(30);
        // The down left of the bar clamps to 0 and the up at 500 clamps to 100; each of the three
        // touches reports once.
        Host.touch(bar, ACTION_DOWN, -50, 10);
        Host.touch(bar, ACTION_MOVE, 108, 10);
        Host.touch(bar, ACTION_UP, 500, 10);
        assertEquals(Arrays.asList(0, 50, 100), got);
    }

    @Test
    public void mouseRockerSendsNothingInTheDeadZoneOrAfterRelease() {
        Host host = new Host();
        SDKContext context = new SDKContext(RuntimeEnvironment.getApplication());
        context.setIoDeviceManager(host);
        context.setRockerSensitivity(40);
        MouseRockerConverter converter = new MouseRockerConverter(context);
        // While the direction is none the stick is in its dead zone, so the update just off centre
        // sends nothing.
        converter.onRock(0, RockerView.DIRECTION_NONE);
        converter.onRockLocationUpdated(52, 50, 50);
        converter.onRock(0, RockerView.DIRECTION_LEFT_UP);
        // The expected move fits reading the arguments as x, y and radius: (25, 0) is (-25, -50)
        // from the centre (50, 50), and scaling by 40 / 50 gives (-20, -40).
        converter.onRockLocationUpdated(25, 0, 50);
        // State 1 ends the rock, so the same update afterwards sends nothing.
        converter.onRock(1, RockerView.DIRECTION_LEFT_UP);
        converter.onRockLocationUpdated(25, 0, 50);
        assertEquals(Arrays.asList("move 0 0 -20 -40"), host.sent);
    }

    @Test
    public void directionKeysReleaseTheOldDirectionBeforePressingTheNew() {
        Host host = new Host();
        host.suite(VirtualInputSuiteTest.config(VirtualInputSuiteTest.key(10008, 4, "", 120, 10, 10),
                VirtualInputSuiteTest.key(10005, 3, "", 120, 300, 10)));
        View cross = host.widget(10008);
        float c = cross.getWidth() / 2f;
        // Down on the cross's left arm presses 37; moving to the top arm releases 37 before
        // pressing 38.
        Host.touch(cross, ACTION_DOWN, 2, c);
        Host.touch(cross, ACTION_MOVE, c, 2);
        Host.touch(cross, ACTION_UP, c, 2);
        // the WASD rocker going from left to up-left presses only W
        View wasd = host.widget(10005);
        float r = wasd.getWidth() / 2f;
        // Pushing left presses A (65). Moving on to up-left adds W (87) while A stays held, with
        // no release in between; no up is sent, so A is still down at the end.
        Host.touch(wasd, ACTION_DOWN, r, r);
        Host.touch(wasd, ACTION_MOVE, 1, r);
        Host.touch(wasd, ACTION_MOVE, r * 0.3f, r * 0.3f);
        assertEquals(Arrays.asList("key 37 0", "key 37 1", "key 38 0", "key 38 1", "key 65 0", "key 87 0"), host.sent);
    }

    @Test
    public void mouseButtonsMapToTheirFlagsAndTheWheelStepFollowsTheSetting() {
        Host host = new Host();
        VirtualInputSuite suite = host.suite(VirtualInputSuiteTest.config(
                VirtualInputSuiteTest.key(10001, 6, "10001", 40, 10, 10),
                VirtualInputSuiteTest.key(10002, 8, "10002", 40, 60, 10),
                VirtualInputSuiteTest.key(10004, 10, "10004", 40, 110, 10)));
        // Sets the wheel step. Widget 10004 sends it negated, -3, on the down alone.
        suite.setMouseScrollValue(3);
        Host.tap(host.widget(10001));
        Host.tap(host.widget(10002));
        Host.touch(host.widget(10004), ACTION_DOWN, 1, 1);
        // Widget 10001 maps to mouse flag 2 and 10002 to flag 4; each tap gives a down (0) and
        // then an up (1).
        assertEquals(Arrays.asList("mouseKey 2 0", "mouseKey 2 1", "mouseKey 4 0", "mouseKey 4 1", "wheel -3 0"), host.sent);
    }

    @Test
    public void gamepadCombinationSendsEveryButtonAndTheTrigger() {
        Host host = new Host();
        host.gamepad("{\"type\":1,\"alpha\":100,\"data\":["
                + VirtualInputSuiteTest.key(12001, 17, "96,104", 60, 10, 10) + "]}");
        Host.touch(host.widget(12001), ACTION_DOWN, 1, 1);
        // The first code, 96, goes out as a button. 104 comes out as the left trigger at 1.0, the
        // same event the LT widget sends.
        assertEquals(Arrays.asList("pad 99612138 0 96", "sticks 99612138 0.0 0.0 0.0 0.0 1.0 0.0"), host.sent);
    }

    @Test
    public void exportWhileEditingIsEmptyAndTheLiveLayoutOtherwise() {
        Host host = new Host();
        String config = VirtualInputSuiteTest.config(VirtualInputSuiteTest.key(65, 0, "65", 40, 10, 10));
        VirtualInputSuite suite = host.suite(config);
        suite.startEdit(new EditModeTest.Saved());
        // While editing, export gives an empty string.
        assertEquals("", suite.exportConfig());
        host.container.findViewById(com.volcengine.vegame.R.id.ll_save).performClick();
        // After Save, the export holds both the sensitivity loaded with the config and the kept
        // key.
        assertTrue(suite.exportConfig().contains("\"rockerSensitivity\":20"));
        assertTrue(suite.exportConfig().contains("\"id\":65"));
    }
}
