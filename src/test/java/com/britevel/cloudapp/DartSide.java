package com.britevel.cloudapp;

import android.content.res.Configuration;

import com.volcengine.cloudgame.GameSession;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.Pod;

/**
 * The Dart side's part of the app, for a run or a test: MainActivity built by Robolectric with the control plane
 * stand-in started (GameSession), method calls sent through the engine's DartExecutor as the Dart code sends them,
 * the game view created with its creation params and its event channel listened to; every event is recorded.
 */
public final class DartSide {
    public static final String VERSION_HELPER = "com.britevel.cloudapp/version_helper";
    /** The reply of a method the platform side does not implement. */
    public static final String NOT_IMPLEMENTED = "(not implemented)";

    public final ActivityController<MainActivity> activity;
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The counter starts at -1, so the first view gets id 0. "The last game view" is the one with
     * the highest id.
     */
    private int viewId = -1;

    public DartSide() throws Exception {
        GameSession.prepare();
        // setup() takes the activity through create, start and resume, so it is showing when the
        // constructor returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private FlutterEngine engine() {
        return activity.get().getFlutterEngine();
    }

    /** Calls a method on a channel; returns its reply. */
    public Object call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // Only a reply given before invokeMethod returns is seen. Otherwise the value is null.
        engine().getDartExecutor().invokeMethod(channel, method, arguments, reply);
        return reply.value;
    }

    public Object version(String method) {
        return call(VERSION_HELPER, method, null);
    }

    /** Creates a game view with the given creation params and listens to its events; returns its id. */
    public int createGameView(Map<String, Object> creationParams) {
        viewId++;
        engine().getPlatformViewsController().createView(MainActivity.GAME_VIEW_TYPE, viewId, creationParams);
        // Each view's events come on a channel named after its id. Every event is cast to String
        // and recorded in arrival order.
        engine().getDartExecutor().listen("game_widget_events_" + viewId, null, event -> events.add((String) event), new Reply());
        return viewId;
    }

    /** Calls a method of the last game view. */
    public Object view(String method, Map<String, Object> arguments) {
        return call("game_widget_" + viewId, method, arguments);
    }

    /** Creates a game view with a start message, starts the game and waits for its first frame; returns its pod. */
    public Pod play(int enableHandle) {
        // The creation params carry a start message, which later tests expect the pod to receive.
        createGameView(Map.of("message", "{\"cmd\":\"start\"}", "enableHandle", enableHandle));
        view("startWithConfig", Map.of("ak", "ak", "sk", "sk", "token", "token", "userId", "user-1", "gameId", "game-1"));
        awaitEvent("first_frame_arrived");
        return GameSession.server().lastSession().pod;
    }

    /** Waits for an event that contains the text; returns it. */
    public String awaitEvent(String text) {
        // Every recorded event is searched, not only new ones, so an event matched earlier also
        // satisfies a later wait.
        GameSession.await(() -> find(text) != null, "event " + text);
        return find(text);
    }

    /**
     * Returns the first event in arrival order that contains the text, or null if none does.
     */
    private String find(String text) {
        for (String e : events) {
            if (e.contains(text)) return e;
        }
        return null;
    }

    /** Turns the device: the new orientation reaches the activity as a configuration change. */
    public void rotate(int orientation) {
        // The current configuration is copied, so only the orientation differs.
        Configuration config = new Configuration(activity.get().getResources().getConfiguration());
        config.orientation = orientation;
        activity.configurationChange(config);
    }

    private static final class Reply implements MethodChannel.Result {
        Object value;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            value = NOT_IMPLEMENTED;
        }
    }
}
