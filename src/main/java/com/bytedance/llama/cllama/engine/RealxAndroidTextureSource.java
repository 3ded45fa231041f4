package com.bytedance.llama.cllama.engine;

import com.bytedance.cloudgame.realx.video.EglBase;
import com.bytedance.cloudgame.realx.video.EglBase14;

/**
 * Holds the engine's root EGL context so texture users (camera, local preview) can share it.
 */
public class RealxAndroidTextureSource {
    private static final RealxAndroidTextureSource INSTANCE = new RealxAndroidTextureSource();
    /**
     * This holds a null EGL context, so getSharedContext never returns null. Callers check the EGL
     * context inside it instead.
     */
    private static final EglBase14.Context NO_CONTEXT = new EglBase14.Context(null);
    private volatile EglBase14.Context mSharedContext = NO_CONTEXT;

    public static RealxAndroidTextureSource ins() {
        return INSTANCE;
    }

    public void setSharedEGLContext(EglBase.Context context) {
        // A context that is not an EglBase14 one, null included, clears the shared context.
        mSharedContext = context instanceof EglBase14.Context ? (EglBase14.Context) context : NO_CONTEXT;
    }

    /** The shared context; its EGL context is null when none is set. */
    public EglBase14.Context getSharedContext() {
        return mSharedContext;
    }

    public void release() {
        mSharedContext = NO_CONTEXT;
    }
}
