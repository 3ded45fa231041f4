/*
 * Sets up an EGL display, a config, an OpenGL ES 2 context and one drawing surface, and binds them
 * to the calling thread so GL calls can run there. initGL must come first: it fills the display,
 * config and context that switchScreenRenderMode, eglMakeCurrent, eglSwapBuffers and
 * eglPresentationTimeANDROID then reuse. The surface is either a pbuffer for off-screen rendering
 * or a window surface over the Surface given to the constructor, and switchScreenRenderMode
 * replaces it without touching the context. When RealxAndroidTextureSource provides a shared
 * context, the new context shares GL objects with it.
 */
package com.bytedance.llama.cllama.engine.camera.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.view.Surface;

import com.bytedance.llama.cllama.engine.RealxAndroidTextureSource;

public class GLContext {

    private static final String TAG = "Llama: [GLContext]";

    //Render target window
    private Surface mSurface = null;
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig[] mEglConfigs = null;
    /**
     * Chooses a pbuffer surface when true and a window surface over mSurface when false; read by
     * initGL and overwritten by switchScreenRenderMode.
     */
    boolean mIsOffScreenRender;

    /**
     * Only stores its arguments and makes no EGL call; of the surface paths, only the window ones
     * read the Surface.
     */
    public GLContext(Surface surface, boolean isOffScreen) {
        mSurface = surface;
        mIsOffScreenRender = isOffScreen;
    }

    /**
     * Each step uses the handle made by the one before it, so the order must stay; every EGL
     * failure throws a RuntimeException carrying the EGL error text, and on success the context is
     * current on the calling thread.
     */
    public void initGL() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException(
                    "eglGetDisplay failed. error: " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }

        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new RuntimeException(
                    "eglInitialize failed. error: " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }


        // Asks for 8 bits each of red, green, blue and alpha (32 in total), ES 2 rendering and
        // window-surface support; EGL_NONE ends the key/value list.
        int[] attribList = {
                EGL14.EGL_BUFFER_SIZE,32,
                EGL14.EGL_ALPHA_SIZE,8,
                EGL14.EGL_BLUE_SIZE,8,
                EGL14.EGL_GREEN_SIZE,8,
                EGL14.EGL_RED_SIZE,8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };

        int[] numConfigs = new int[1];
        EGLConfig[] configList = new EGLConfig[1];
        // With room for one config, only the first match is kept, and that entry is what the
        // context and every surface are built from.
        if (!EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configList, 0, configList.length, numConfigs, 0)) {
            throw new RuntimeException(
                    "eglChooseConfig failed. error: " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
        mEglConfigs = configList;

        //create Context
        int[] attrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Sharing lets textures and other GL objects made in either context be used from the
        // other; with no shared context the new one stands alone.
        EGLContext sharedContext = RealxAndroidTextureSource.ins().getSharedContext().getEgl14Context();
        if (sharedContext == null) {
            mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfigs[0], EGL14.EGL_NO_CONTEXT, attrs, 0);
        } else {
            mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfigs[0], sharedContext, attrs, 0);
        }

        //create Surface
        int[] surfaceAttribList = {
                EGL14.EGL_NONE
        };
        if (mIsOffScreenRender) {
            mEglSurface = EGL14.eglCreatePbufferSurface(
                    mEglDisplay,
                    mEglConfigs[0],
                    surfaceAttribList,
                    0);
            // The context check is folded into the surface check, so a failed eglCreateContext is
            // also reported here, under the surface's message.
            if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglContext == EGL14.EGL_NO_CONTEXT) {
                int error = EGL14.eglGetError();
                if (error == EGL14.EGL_BAD_NATIVE_WINDOW) {
                    throw new RuntimeException("eglCreatePbufferSurface failed. error: EGL_BAD_NATIVE_WINDOW.");
                } else {
                    throw new RuntimeException(String.format(
                            "eglCreatePbufferSurface failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
                }
            }
        } else {
            // The window surface draws into mSurface, so each eglSwapBuffers hands a frame to
            // whatever consumes that Surface.
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfigs[0], mSurface, surfaceAttribList, 0);
            if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglContext == EGL14.EGL_NO_CONTEXT) {
                int error = EGL14.eglGetError();
                if (error == EGL14.EGL_BAD_NATIVE_WINDOW) {
                    throw new RuntimeException("eglCreateWindowSurface failed. error: EGL_BAD_NATIVE_WINDOW.");
                } else {
                    throw new RuntimeException(String.format(
                            "eglCreateWindowSurface failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
                }
            }
        }

        // Bind the EGL context to the current thread.
        //绑定上下文
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException(
                    String.format("eglMakeCurrent failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
        }
    }

    /**
     * The context and surface are released from the calling thread first so they can be destroyed
     * at once. The display is terminated last, and that also ends any other EGL use of this display
     * in the process.
     */
    public void destroyGL() {
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        EGL14.eglTerminate(mEglDisplay);

        // After this, getEglContext reports no context and switchScreenRenderMode skips destroying
        // a surface that is already gone.
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Returns EGL_NO_CONTEXT before initGL and after destroyGL.
     */
    public EGLContext getEglContext() {
        return mEglContext;
    }

    /**
     * Must run after initGL, on the thread that owns the context: the old surface is destroyed, a
     * new one of the requested kind is built from the config chosen in initGL, and the same
     * context is made current on it again.
     */
    public void switchScreenRenderMode(boolean isOffScreenRender) {
        mIsOffScreenRender = isOffScreenRender;
        EGLConfig[] configList = mEglConfigs;
        if (mEglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }

        //create Surface
        int[] surfaceAttribList = {
                EGL14.EGL_NONE
        };
        if (mIsOffScreenRender) {
            mEglSurface = EGL14.eglCreatePbufferSurface(
                    mEglDisplay,
                    configList[0],
                    surfaceAttribList,
                    0);
            if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglContext == EGL14.EGL_NO_CONTEXT) {
                int error = EGL14.eglGetError();
                if (error == EGL14.EGL_BAD_NATIVE_WINDOW) {
                    throw new RuntimeException("eglCreatePbufferSurface failed. error: EGL_BAD_NATIVE_WINDOW.");
                } else {
                    throw new RuntimeException(String.format(
                            "eglCreatePbufferSurface failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
                }
            }
        } else {
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configList[0], mSurface, surfaceAttribList, 0);
            if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglContext == EGL14.EGL_NO_CONTEXT) {
                int error = EGL14.eglGetError();
                if (error == EGL14.EGL_BAD_NATIVE_WINDOW) {
                    throw new RuntimeException("eglCreateWindowSurface failed. error: EGL_BAD_NATIVE_WINDOW.");
                } else {
                    throw new RuntimeException(String.format(
                            "eglCreateWindowSurface failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
                }
            }
        }

        // Bind the EGL context to the current thread.
        //绑定上下文
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException(
                    String.format("eglMakeCurrent failed. error: %s", GLUtils.getEGLErrorString(EGL14.eglGetError())));
        }
    }

    /**
     * Rebinds this context and surface to the calling thread, for example after another context
     * was made current; the message carries no EGL error code.
     */
    public void eglMakeCurrent() {
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Posts the drawn frame to the surface; the result of the swap is not checked.
     */
    public void eglSwapBuffers() {
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    /**
     * Stamps the frame that the next eglSwapBuffers posts with this time in nanoseconds, so it
     * must be called before that swap.
     */
    public void eglPresentationTimeANDROID(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, nsecs);
    }
}
