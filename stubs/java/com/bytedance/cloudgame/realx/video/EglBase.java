// Stand-in for the media library's EGL base (outside code, not served): the members the LM engine uses.
package com.bytedance.cloudgame.realx.video;

import android.opengl.EGL14;

public abstract class EglBase {
    /** A shared EGL context handed between the engine's GL users. */
    public interface Context {
    }

    public static final int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
    };

    public abstract void createDummyPbufferSurface();

    public abstract void makeCurrent();

    public abstract void release();

    public abstract Context getEglBaseContext();
}
