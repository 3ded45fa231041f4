/*
 * Drives MainActivity through DartSide with a started game, then checks the screen flags, engine
 * status and video view orientation after pause, resume and rotation.
 */
package com.britevel.cloudapp;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.britevel.cloudapp.vegame.CloudGameClient;
import com.volcengine.cloudcore.service.view.CloudPhoneView;
import com.volcengine.cloudgame.VeGameEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity hands its pause, resume and rotation to the game session. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The client is a shared instance, so stopping its game keeps one test's session from carrying
     * into the next.
     */
    @After
    public void tearDown() {
        CloudGameClient.getInstance().stopGame();
    }

    @Test
    public void pauseResumeAndRotationReachTheSession() throws Exception {
        DartSide dart = new DartSide();
        // The SDKs must be initialised before play starts a game.
        dart.version("initializeSDKs");
        dart.play(0);
        Window window = dart.activity.get().getWindow();

        dart.activity.pause();
        // Pausing must clear the keep-screen-on flag; resuming sets it again and hides the
        // navigation bar.
        assertEquals("the screen may go off", 0, window.getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        dart.activity.resume();
        // Compares the engine's status code after resume with the expected value 8.
        assertEquals(8, VeGameEngine.getInstance().getStatus());
        assertEquals(FLAG_KEEP_SCREEN_ON, window.getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        CloudPhoneView video = phoneView(dart.activity.get().findViewById(R.id.frameLayout));
        // This precondition makes the check after rotation prove a change and not a starting
        // state.
        assertNotEquals(Configuration.ORIENTATION_LANDSCAPE, video.getOrientation());
        dart.rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, video.getOrientation());
    }

    /**
     * Depth-first search that returns the first CloudPhoneView under the view, or null if there is
     * none.
     */
    private static CloudPhoneView phoneView(View view) {
        if (view instanceof CloudPhoneView) return (CloudPhoneView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CloudPhoneView found = phoneView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
