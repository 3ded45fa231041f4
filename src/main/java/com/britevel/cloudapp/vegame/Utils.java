package com.britevel.cloudapp.vegame;

import android.view.View;
import android.view.Window;

/**
 * 界面工具
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Hides the navigation and status bars; they come back for a while on a swipe from the edge.
     */
    public static void hideNavigation(Window window) {
        // IMMERSIVE_STICKY needs HIDE_NAVIGATION and FULLSCREEN to take effect. The LAYOUT_* flags
        // lay content out behind the bars, so it does not jump when they show.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
