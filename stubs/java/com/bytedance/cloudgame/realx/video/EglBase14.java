// Stand-in for the media library's EGL 1.4 base (outside code, not served): a context, an optional shared parent, a pbuffer.
package com.bytedance.cloudgame.realx.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EglBase14 extends EglBase {
    public static class Context implements EglBase.Context {
        private final EGLContext egl14Context;

        public Context(EGLContext egl14Context) {
            this.egl14Context = egl14Context;
        }

        public EGLContext getEgl14Context() {
            return egl14Context;
        }
    }

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    /** Creates a GLES2 context on the default display, sharing the given one when it is non-null. */
    public EglBase14(Context sharedContext, int[] configAttributes) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("EGL display unavailable");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        EGLContext parent = sharedContext == null || sharedContext.getEgl14Context() == null
                ? EGL14.EGL_NO_CONTEXT : sharedContext.getEgl14Context();
        int[] attrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, parent, attrs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
    }

    @Override
    public void createDummyPbufferSurface() {
        int[] attrs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, config, attrs, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed");
        }
    }

    @Override
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void release() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        context = EGL14.EGL_NO_CONTEXT;
    }

    @Override
    public EglBase.Context getEglBaseContext() {
        return new Context(context);
    }
}
