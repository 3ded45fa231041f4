package com.britevel.cloudapp.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.britevel.cloudapp.DartSide;
import com.britevel.cloudapp.R;
import com.britevel.cloudapp.vegame.CloudGameClient;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.keyboard.VeVirtualKeyboard;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevel;
import standin.cloud.Pod;

/** The game view, as the Dart side creates it and calls it on the started app, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameWidgetViewTest {
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // A new DartSide builds a new activity, so each test gets its own engine and channels.
        dart = new DartSide();
        dart.version("initializeSDKs");
    }

    @After
    public void tearDown() {
        CloudGameClient.getInstance().stopGame();
    }

    @Test
    public void startWithConfigPlaysToTheFirstFrameSendsTheStartMessageAndShowsTheGamepad() {
        Pod pod = dart.play(1);
        // The start message from the creation params reaches the pod asynchronously, so it is
        // awaited, not asserted at once.
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"start\"}"), "the start message");
        assertEquals(View.VISIBLE, inputView(R.id.flvirtualGamepad).getVisibility());
        // A method the view does not handle replies notImplemented, which Reply records as
        // NOT_IMPLEMENTED.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.view("fly", Map.of()));
    }

    @Test
    public void aStartTheServerRefusesRaisesOnError() {
        dart.createGameView(Map.of("message", "{}", "enableHandle", 0));
        // The call leaves out gameId; it still returns true, because it only requests the start,
        // and the refusal comes later as an on_error event.
        assertEquals("the start is only requested", true,
                dart.view("startWithConfig", Map.of("ak", "ak", "sk", "sk", "token", "token", "userId", "user-1")));
        String error = dart.awaitEvent("on_error");
        assertTrue(error, error.contains("\"err_code\":"));
        // A refused start must never produce a first frame.
        assertFalse(dart.events.toString(), dart.events.toString().contains("first_frame_arrived"));
    }

    @Test
    public void messagesReachThePodAndThePodsCommandsComeBackAsEvents() {
        Pod pod = dart.play(0);
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"start\"}"), "the channel is up");
        assertEquals(true, dart.view("sendMessage", Map.of("message", "{\"cmd\":\"jump\"}")));
        // An empty message is accepted by the call but never sent; podTexts below holds no empty
        // entry.
        assertEquals(true, dart.view("sendMessage", Map.of("message", "")));
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"jump\"}"), "the pod gets the message");
        // The two events are the echoes of the start message and of the jump message.
        assertEquals("sent messages are echoed, empty ones dropped", 2, dart.events.size());

        // Plain text from the pod is not a command, so only the JSON command is handed on as an
        // event.
        pod.sendToClient("no command");
        pod.sendToClient("{\"cmd\":\"score\"}");
        assertEquals("{\"cmd\":\"score\"}", dart.awaitEvent("score"));
        assertFalse("only commands are handed on", dart.events.contains("no command"));
        // podTexts holds only what the app sent, in order; the pod's own outgoing texts do not
        // appear.
        assertEquals(List.of("{\"cmd\":\"start\"}", "{\"cmd\":\"jump\"}"), GameSession.podTexts(pod));
    }

    @Test
    public void keyboardAndGamepadStatesShowOneInputAtATime() {
        dart.play(0);
        View gamepad = inputView(R.id.flvirtualGamepad);
        // Each enable hides the other input: the keyboard hides the gamepad, and the gamepad hides
        // the keyboard.
        dart.view("setGamepadState", Map.of("enable", true));
        assertEquals(View.VISIBLE, gamepad.getVisibility());
        dart.view("setKeyboardState", Map.of("enable", true));
        assertTrue(VeVirtualKeyboard.getInstance().isVisible());
        assertEquals(View.GONE, gamepad.getVisibility());
        dart.view("setGamepadState", Map.of("enable", true));
        assertFalse(VeVirtualKeyboard.getInstance().isVisible());
        assertEquals(View.VISIBLE, gamepad.getVisibility());
        dart.view("setGamepadState", Map.of("enable", false));
        assertEquals(View.GONE, gamepad.getVisibility());
    }

    @Test
    public void aVideoStreamProfileSwitchReachesThePod() {
        Pod pod = dart.play(0);
        // The id given to the view must arrive at the pod as the level of an AVVideoFormatLevel
        // message.
        assertEquals(true, dart.view("switchVideoStreamProfileId", Map.of("id", 3)));
        GameSession.await(() -> !pod.receivedOf(AVVideoFormatLevel.class).isEmpty(), "the switch");
        assertEquals(3, pod.receivedOf(AVVideoFormatLevel.class).get(0).getLevel());
    }

    @Test
    public void disposeEndsTheSessionAndTheViewsChannels() {
        Pod pod = dart.play(0);
        assertEquals(true, dart.view("dispose", Map.of()));
        GameSession.await(pod::ended, "the pod hears the session close");
        // Dispose removes the game layout from the activity as well as ending the session.
        assertNull("the layout is removed", dart.activity.get().findViewById(R.id.frameLayout));
        // After dispose, the view's method channel no longer answers, so calls fall through to
        // notImplemented.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.view("sendMessage", Map.of("message", "{\"cmd\":\"late\"}")));
    }

    @Test
    public void thePodEndingTheSessionRaisesOnExit() {
        Pod pod = dart.play(0);
        pod.endSession(1);
        // The test passes only if an on_exit event arrives while GameSession.await is waiting.
        dart.awaitEvent("on_exit");
    }

    /**
     * Returns the first child of the container, which the tests take to be the input view placed
     * in it.
     */
    private View inputView(int containerId) {
        return ((ViewGroup) dart.activity.get().findViewById(containerId)).getChildAt(0);
    }
}
