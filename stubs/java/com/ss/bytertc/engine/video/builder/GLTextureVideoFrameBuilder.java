// Stand-in for the RTC SDK (com.ss.bytertc, not served here): builds a video frame held in an OpenGL ES texture.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.video.VideoFrame;

public class GLTextureVideoFrameBuilder extends VideoFrame {
    public GLTextureVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        super(pixelFormat);
    }

    public GLTextureVideoFrameBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public GLTextureVideoFrameBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public GLTextureVideoFrameBuilder setRotation(VideoRotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public GLTextureVideoFrameBuilder setTimeStampUs(long timeStampUs) {
        this.timeStampUs = timeStampUs;
        return this;
    }

    public GLTextureVideoFrameBuilder setExternalDataInfo(byte[] data) {
        this.externalDataInfo = data;
        return this;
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

    public VideoFrame build() {
        return this;
    }
}
