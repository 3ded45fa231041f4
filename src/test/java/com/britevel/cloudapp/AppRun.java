package com.britevel.cloudapp;

import static org.junit.Assert.assertNotNull;

import android.content.res.Configuration;
import android.provider.Settings;

import com.volcengine.cloudgame.GameSession;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app with the Dart side's part read from a file (-Dcalls=FILE), one line each, and prints every reply
 * and event. Lines (JSON arguments optional, "#" starts a comment):
 * <pre>
 * version METHOD [JSON]      a call on the version-helper channel
 * view create JSON           a new game view with these creation params; its events are listened to
 * view METHOD [JSON]         a call on the last game view
 * await TEXT                 wait for an event that contains TEXT
 * activity pause|resume|rotate landscape|rotate portrait
 * pod send TEXT | pod end    the session's pod sends a message to the app, or ends the session
 * </pre>
 * Not a test (its name doesn't end in Test): {@code mvn -q test -Dtest=AppRun -Dcalls=example/calls.txt
 * -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private DartSide dart;
    private int printed;

    @Test
    public void run() throws Exception {
        // The file is required. Without it, the run stops here.
        String calls = System.getProperty("calls");
        assertNotNull("name the calls file: -Dcalls=FILE", calls);
        // the device's id, which the device-identifier stand-in hands on as the OAID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "robolectric-device");
        dart = new DartSide();
        System.out.println("control plane at " + GameSession.server().baseUrl() + ", MainActivity started");
        // Lines run in file order. Each one finishes before the next is read.
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Exceptions and failed assertions are printed, so one bad line does not stop the
            // lines after it.
            try {
                // The line is split into at most three words, so JSON in the third keeps its inner
                // spaces.
                System.out.println("< " + send(line.split("\\s+", 3)));
            } catch (Exception | AssertionError e) {
                System.out.println("< error: " + e);
            }
            // Events are printed after each line. printed counts those already shown, so each
            // event is printed exactly once.
            GameSession.await(() -> true, "the main thread");
            while (printed < dart.events.size()) System.out.println("event: " + dart.events.get(printed++));
        }
    }

    private Object send(String[] words) throws Exception {
        String rest = words.length > 2 ? words[2] : null;
        // Two-word commands are matched first. Anything else falls through to a match on the first
        // word alone.
        switch (words[0] + " " + words[1]) {
            case "view create":
                return "view " + dart.createGameView(map(rest));
            case "activity pause":
                dart.activity.pause();
                return "ok";
            case "activity resume":
                dart.activity.resume();
                return "ok";
            case "activity rotate":
                // Anything but "landscape", including no word at all, rotates to portrait.
                dart.rotate("landscape".equals(rest) ? Configuration.ORIENTATION_LANDSCAPE
                        : Configuration.ORIENTATION_PORTRAIT);
                return "ok";
            case "pod send":
                GameSession.server().lastSession().pod.sendToClient(rest);
                return "ok";
            case "pod end":
                GameSession.server().lastSession().pod.endSession(0);
                return "ok";
            default:
                break;
        }
        switch (words[0]) {
            case "version":
                // A version call without JSON sends null arguments.
                return String.valueOf(dart.call(DartSide.VERSION_HELPER, words[1], rest == null ? null : map(rest)));
            case "view":
                // A view call without JSON sends an empty map, not null.
                return String.valueOf(dart.view(words[1], map(rest == null ? "{}" : rest)));
            case "await":
                // The text is rejoined from the split words, so a run of whitespace inside it
                // becomes one space.
                dart.awaitEvent(words[1] + (rest == null ? "" : " " + rest));
                return "ok";
            default:
                throw new IllegalArgumentException("unknown line");
        }
    }

    /**
     * Only top-level keys are copied. Nested objects and arrays stay as org.json values.
     */
    private static Map<String, Object> map(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
