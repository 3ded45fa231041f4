/*
 * Starts a cloud game through the CloudGameClient singleton on a Robolectric activity laid out
 * from activity_main, then checks the virtual input views the client places into the layout's
 * frames. The test waits until the callback's onGamePlaySuccess sets playing before touching any
 * input. Showing the input suite hides the gamepad, and each editor, saved by clicking its ll_save
 * button, reports one onVirtualConfigChanged call carrying only its own config with the other slot
 * null. tearDown stops the game on the shared instance so the next test does not inherit a running
 * game.
 */
package com.britevel.cloudapp.vegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.britevel.cloudapp.R;
import com.volcengine.cloudgame.GameSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CloudGameClient as a caller of its own uses it: the virtual input suite's switch and both editors. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameClientTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, because the client is a process-wide singleton.
        CloudGameClient.getInstance().stopGame();
    }

    @Test
    public void theSuiteShowsAloneAndEachEditorHandsItsSavedConfigToTheCaller() throws Exception {
        GameSession.prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        CloudGameClient client = CloudGameClient.getInstance();
        client.init(activity.getApplication(), false);
        Caller caller = new Caller();
        // Views in order: the video frame, then the suite, gamepad and keyboard frames; the
        // builder supplies the credentials, user and game ids.
        client.startGame(activity, activity.findViewById(R.id.frameLayout), activity.findViewById(R.id.flvirtualInputSuite),
                activity.findViewById(R.id.flvirtualGamepad), activity.findViewById(R.id.flvirtualkeyboard), "{}",
                new CloudGameConfig.Builder().volcano_ak("ak").volcano_sk("sk").volcano_token("token")
                        .userId("user-1").volcano_gameId("game-1").build(), caller);
        // Blocks until onGamePlaySuccess has fired; playing is volatile because that callback may
        // come on another thread.
        GameSession.await(() -> caller.playing, "first frame");

        // The client puts each input view in as the first child of its frame.
        ViewGroup suite = (ViewGroup) activity.<FrameLayout>findViewById(R.id.flvirtualInputSuite).getChildAt(0);
        ViewGroup gamepad = (ViewGroup) activity.<FrameLayout>findViewById(R.id.flvirtualGamepad).getChildAt(0);
        // The gamepad goes on first and the suite second, so the following assertions show that
        // showing the suite hides the gamepad.
        client.switchVirtualGamepadVisible(true);
        client.switchVirtualInputSuiteVisible(true);
        assertEquals(View.VISIBLE, suite.getVisibility());
        assertEquals(View.GONE, gamepad.getVisibility());

        // Editing then saving the suite adds one entry to configs.
        client.editVirtualInputSuite();
        save(suite);
        // The gamepad is shown again before its editor opens, since showing the suite just hid it.
        client.switchVirtualGamepadVisible(true);
        client.editVirtualGamepad();
        save(gamepad);
        assertEquals(2, caller.configs.size());
        // First entry: the suite's config only, gamepad slot null.
        assertNotNull(caller.configs.get(0)[0]);
        assertEquals(null, caller.configs.get(0)[1]);
        // Second entry: the gamepad's config only, suite slot null.
        assertEquals(null, caller.configs.get(1)[0]);
        assertNotNull(caller.configs.get(1)[1]);

        client.switchVirtualInputSuiteVisible(false);
        assertEquals(View.GONE, suite.getVisibility());
    }

    /**
     * Runs queued main-looper work first, then clicks the editor's save button, looked up by its
     * id in the vegame library's resources.
     */
    private static void save(ViewGroup input) {
        shadowOf(Looper.getMainLooper()).idle();
        input.findViewById(com.volcengine.vegame.R.id.ll_save).performClick();
    }

    private static final class Caller implements CloudGameCallback {
        /**
         * Written from the game callback and polled by the test thread.
         */
        volatile boolean playing;
        final List<String[]> configs = new ArrayList<>();

        @Override
        public void onGamePlaySuccess(String volcGameId, String reservedId, String sessionId, String deviceId) {
            playing = true;
        }

        @Override
        public void onGamePlayError(int code, String error) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onExit() {
        }

        @Override
        public void onDetectDelay(long delay) {
        }

        @Override
        public void onVirtualConfigChanged(String virtualInputSuiteConfig, String virtualGamepadConfig) {
            // Keeps each pair in call order, so index 0 is the first save.
            configs.add(new String[]{virtualInputSuiteConfig, virtualGamepadConfig});
        }
    }
}
