package com.bytedance.llama.cllama.engine.camera;

import android.opengl.EGLContext;

/**
 * What the camera capture reports to the engine. Frames come as an OES texture of the capture's
 * EGL context with its transform matrix.
 */
public interface VideoStreamSenderListener {
    void onCameraError(int errorCode);

    void onCameraOutputFirstFrame(int videoWidth, int videoHeight, int videoRotation);

    /**
     * This is called on the capture thread. The texture belongs to eglContext, and each frame
     * brings a fresh matrix copy.
     */
    void onCameraOutputFrame(int videoWidth, int videoHeight, int videoRotation, int videoFps,
                             boolean mirrored, int textureId, EGLContext eglContext, float[] transformMatrix);

    /** The capture size changed, so the encoder config should be applied again. */
    void onCameraNeedSetVideoEncoderConfig();
}
