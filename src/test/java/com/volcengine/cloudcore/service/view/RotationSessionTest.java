package com.volcengine.cloudcore.service.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GamePlayConfig;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A rotate from the app (Configuration.orientation: 1 portrait, 2 landscape) reaches the game's
 * render view, which then fits the pod's 720x1280 stream into its container for that orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class RotationSessionTest {

    @After
    public void tearDown() {
        GameSession.stop();
    }

    @Test
    public void aRotateRefitsTheRenderViewForTheNewOrientation() throws Exception {
        GameSession.prepare();
        GamePlayConfig.Builder config = GameSession.config("game-1", new Stream());
        // The container is built here so the test can measure it; play() builds the config again
        // around the same container.
        ViewGroup container = config.build().getContainer();
        GameSession.play(config, new Player());
        View view = layout(container).getChildAt(0);
        assertTrue(view instanceof CloudPhoneView);
        int width = container.getWidth();
        int height = container.getHeight();
        // For the fit, height 1280 gives a 720x1280 view, and height 800 gives 450x800.
        assertTrue("a portrait container", height > width);
        // the start reply's portrait stream starts portrait: it fills the container's height
        assertSize((int) (height * 720f / 1280), height, view);

        // the device turns: the container is landscape, and the app hands on the new orientation
        container.setLayoutParams(new FrameLayout.LayoutParams(height, width));
        // Runs the layout with the swapped size before the rotate, so the refit sees the container
        // already landscape.
        layout(container);
        VeGameEngine.getInstance().rotate(2);
        // Lets the refit posted by the rotate run on the main looper.
        layout(container);
        // The landscape fit fills the new width, which is the old height, with the height scaled
        // by 720/1280.
        assertSize(height, (int) (height * 720f / 1280), view);
    }

    @Test
    public void aPhoneTurnedLandscapeKeepsItsViewInsideThePortraitContainer() throws Exception {
        GameSession.prepare();
        CloudManagerImpl phone = GameSession.playPhone(new Player(), new Stream());
        ViewGroup container = phone.getConfig().requireContainer();
        View view = layout(container).getChildAt(0);
        int height = container.getHeight();
        // Turned landscape in a container that stays portrait, the view still fits the portrait
        // way.
        phone.rotate(2);
        layout(container);
        // the fit comes back in the portrait container's orientation: it fills the height, within the width
        assertSize((int) (height * 720f / 1280), height, view);
    }

    @Test
    public void aLandscapeStreamStartsLandscape() throws Exception {
        // The control plane is shared by every later test in the process, so the finally puts back
        // its 720x1280 stream.
        GameSession.prepare().setStream(1280, 720, 30, 4000);
        try {
            GamePlayConfig.Builder config = GameSession.config("game-1", new Stream());
            ViewGroup container = config.build().getContainer();
            GameSession.play(config, new Player());
            View view = layout(container).getChildAt(0);
            // the reply's landscape rotation (degrees) becomes the view's landscape orientation: it fills the width
            assertSize(container.getWidth(), (int) (container.getWidth() * 720f / 1280), view);
        } finally {
            GameSession.server().setStream(720, 1280, 30, 4000);
        }
    }

    private static void assertSize(int width, int height, View view) {
        assertEquals(width + "x" + height, view.getLayoutParams().width + "x" + view.getLayoutParams().height);
    }

    private static ViewGroup layout(ViewGroup container) {
        // Runs main-looper work posted or delayed up to 100 ms, which covers the layout passes
        // these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return container;
    }
}
