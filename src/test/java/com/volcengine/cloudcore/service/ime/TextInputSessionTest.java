/*
 * Checks the local edit field that mirrors the pod's input field. The pod drives it with
 * IMEControl messages (start, show, destroy); the EditText takes the pod's text, hint, input type
 * and cursor. What is typed, an editor action, sendInputText and hides the user makes reach the
 * pod as IMEData. setUp starts a session with the local keyboard on and registers Heard, which
 * logs show and hide commands into heard. imeData turns the pod's IMEData into short strings the
 * tests compare.
 */
package com.volcengine.cloudcore.service.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.protobuf.Int32Value;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.LocalInputManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgIme.IMEControl;
import cg.protocol.CgProtocolMsgIme.IMEControl.IMEControlType;
import cg.protocol.CgProtocolMsgIme.IMEData;
import cg.protocol.CgProtocolMsgIme.MsgIMEType;
import standin.cloud.Pod;

/**
 * The pod's input field mirrored in the session's local edit field, and what is typed there sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputSessionTest {

    private Pod pod;
    private LocalInputManager ime;
    /**
     * Filled from Heard's callbacks and polled by await, hence a copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        // enableLocalKeyboard(true) makes the session mirror the pod's input field locally.
        pod = GameSession.play(GameSession.config("game-1", new Stream()).enableLocalKeyboard(true), new Player());
        ime = GameSession.manager().getInputMethodManager();
        ime.setRemoteInputCallBack(new Heard());
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void theEditFieldFollowsThePodsInputAndWhatIsTypedReachesIt() throws Exception {
        EditText edit = ime.getEditText();
        // An e-mail text type, so the check below shows the pod's input type copied exactly.
        int emailType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // IMEStart carries the field's type, action, hint and text; IMEShow then repeats the text
        // with the cursor at 2, after "ab".
        control(IMEControl.newBuilder().setType(IMEControlType.IMEStart).setInputType(Int32Value.of(emailType))
                .setImeOptions(Int32Value.of(EditorInfo.IME_ACTION_SEND)).setHintText("e-mail").setCurrentText("ab"));
        control(IMEControl.newBuilder().setType(IMEControlType.IMEShow).setCurrentText("ab")
                .setSelectionStart(Int32Value.of(2)).setSelectionEnd(Int32Value.of(2)));
        GameSession.await(() -> heard.contains("show"), "the pod's show");
        assertEquals("ab", edit.getText().toString());
        assertEquals("e-mail", edit.getHint().toString());
        assertEquals(emailType, edit.getInputType());
        assertEquals(2, edit.getSelectionEnd());

        // Appending c moves the cursor to 3, so the pod gets "abc 3-3"; the SEND action (4) then
        // sends an entry with the action added.
        edit.getText().append("c");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The pod has not yet enabled text input, so sendInputText refuses with -2.
        assertEquals("no text before the pod allows it", -2, ime.sendInputText("hello"));
        // JSON message 43 with enable true turns text input on; after it sendInputText returns 0.
        pod.sendJson(43, new JSONObject().put("enable", true));
        GameSession.await(ime::isTextInputEnable, "the pod's text input on");
        assertEquals(0, ime.sendInputText("hello"));

        // In order: the typed text, the same with the action, then "hello", which carries no
        // selection.
        List<String> expected = Arrays.asList("abc 3-3", "abc 3-3 action 4", "hello");
        GameSession.await(() -> imeData().size() >= expected.size(), "the text at the pod");
        assertEquals(expected, imeData());

        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The pod's show raised the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Switching the keyboard off lowers the soft keyboard at once and asks the pod, whose
        // reply then turns getKeyboardEnable false.
        assertEquals(0, ime.setKeyBoardEnable(false));
        assertFalse("the keyboard goes down with the switch", shadowOf(imm).isSoftInputVisible());
        GameSession.await(() -> !ime.getKeyboardEnable(), "the pod's answer to the switch");
        // The first IMEControl the pod received is this switch, with isAllow false.
        assertFalse(pod.receivedOf(IMEControl.class).get(0).getIsAllow().getValue());

        control(IMEControl.newBuilder().setType(IMEControlType.IMEDestroy));
        GameSession.await(() -> heard.contains("hide"), "the pod's hide");
    }

    @Test
    public void aHideThePodAsksForIsNotToldBackButOneMadeHereIs() {
        EditText edit = ime.getEditText();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        control(IMEControl.newBuilder().setType(IMEControlType.IMEStart).setCurrentText(""));
        control(IMEControl.newBuilder().setType(IMEControlType.IMEShow));
        GameSession.await(() -> heard.contains("show"), "the pod's show");
        // The test raises the device keyboard itself, as a real keyboard would shrink the window
        // after a show.
        keyboard(edit, true);

        control(IMEControl.newBuilder().setType(IMEControlType.IMEDestroy));
        GameSession.await(() -> heard.contains("hide"), "the pod's hide");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // The keyboard goes down after a hide the pod asked for, and nothing is sent back for it.
        keyboard(edit, false);

        // the user puts the keyboard away
        keyboard(edit, true);
        // Down again with no command from the pod, so this hide is the user's and must reach the
        // pod.
        keyboard(edit, false);
        GameSession.await(() -> !imeData().isEmpty(), "the hide at the pod");
        // A single entry: the user's hide, with the pod-ordered one absent.
        assertEquals(Arrays.asList("hidden"), imeData());
    }

    /** The device's keyboard comes up over the window, or goes down: the window's visible height changes. */
    private static void keyboard(EditText edit, boolean up) {
        Display display = ShadowDisplay.getDefaultDisplay();
        // Shrinking the display by 200 acts as a keyboard taking that much of the window; growing
        // it back acts as the keyboard going down.
        shadowOf(display).setHeight(up ? display.getHeight() - 200 : display.getHeight() + 200);
        // The global-layout dispatch makes the change in visible height noticed.
        edit.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private void control(IMEControl.Builder control) {
        // Sends the control as a protobuf under the IME message type and its control subtype.
        pod.sendPb(MsgType.MsgIME_VALUE, MsgIMEType.MsgIMEControl_VALUE, control.build());
    }

    /** The text messages the pod got, in short (the protocol version alone left out). */
    private List<String> imeData() {
        List<String> out = new ArrayList<>();
        for (IMEData d : pod.receivedOf(IMEData.class)) {
            // A message with empty text and no visibility is skipped, so only text and visibility
            // changes show.
            if (d.getCharSequence().isEmpty() && !d.hasVisibility()) continue;
            String s = d.getCharSequence();
            // For text "abc" with selection 3 to 3 this gives "abc 3-3".
            if (d.hasSelectionStart()) s += " " + d.getSelectionStart().getValue() + "-" + d.getSelectionEnd().getValue();
            // Action 0 is left out; SEND adds " action 4".
            if (d.hasActionId() && d.getActionId().getValue() != 0) s += " action " + d.getActionId().getValue();
            // Visibility is appended with no space, so a hide with empty text reads "hidden".
            if (d.hasVisibility()) s += d.getVisibility().getValue() ? "shown" : "hidden";
            out.add(s);
        }
        return out;
    }

    /**
     * Only show and hide are recorded; the other callbacks do nothing.
     */
    private class Heard implements LocalInputManager.RemoteInputCallBack {
        @Override
        public void onKeyboardTypeChanged(int code, int type, String msg) {
        }

        @Override
        public void onGetKeyboardTypeResult(int type) {
        }

        @Override
        public void onPrepare(String hintText, int inputType) {
        }

        @Override
        public void onTextChange(String text) {
        }

        @Override
        public void onCommandShow() {
            heard.add("show");
        }

        @Override
        public void onCommandHide() {
            heard.add("hide");
        }

        @Override
        public void onRemoteKeyBoardEnabled(boolean enable) {
        }

        @Override
        public void onTextInputEnableStateChanged(boolean enable) {
        }
    }
}
