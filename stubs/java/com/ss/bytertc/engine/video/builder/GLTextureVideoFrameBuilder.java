// Stand-in for the RTC SDK (com.ss.bytertc, not served here): builds a video frame held in an OpenGL ES texture.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;

public class GLTextureVideoFrameBuilder extends VideoFrameBuilder<GLTextureVideoFrameBuilder> {
    public GLTextureVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        super(pixelFormat);
    }

    public GLTextureVideoFrameBuilder setEGLContext(android.opengl.EGLContext context) {
        this.eglContext = context;
        return this;
    }

    public GLTextureVideoFrameBuilder setTextureID(int textureId) {
        this.textureId = textureId;
        return this;
    }

    public GLTextureVideoFrameBuilder setTextureMatrix(float[] matrix) {
        this.textureMatrix = matrix;
        return this;
    }
}
