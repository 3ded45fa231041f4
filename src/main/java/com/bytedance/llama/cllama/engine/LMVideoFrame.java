/*
 * Builds a local frame through setters before it goes to the engine. Pixel format and buffer type
 * are fixed at construction. Every other field is set afterwards and keeps its Java default of
 * zero, false or null until then.
 */
package com.bytedance.llama.cllama.engine;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * A local frame handed to the engine: raw planes (buffer type 1) or a GL texture (buffer type 3),
 * with the codes of LMConstants for pixel format, buffer type and rotation.
 */
public class LMVideoFrame {
    private final int pixelFormat;
    private final int bufferType;
    private int width;
    private int height;
    private int rotation;
    private boolean mirror;
    private EGLContext eglContext;
    private int textureId;
    /**
     * The array is stored by reference, so changes the caller makes to it later show through.
     */
    private float[] textureMatrix;
    private ByteBuffer externalDataInfo;
    private long timeStampMs;
    /**
     * Holds four planes, so a plane index outside 0 to 3 in setPlaneData or setPlaneStride throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ByteBuffer[] planeData = new ByteBuffer[4];
    private final int[] planeStride = new int[4];

    public LMVideoFrame(int pixelFormat, int bufferType) {
        this.pixelFormat = pixelFormat;
        this.bufferType = bufferType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEGLContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTextureMatrix(float[] textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    /** SEI payload sent along with the frame. */
    public void setExternalDataInfo(ByteBuffer externalDataInfo) {
        this.externalDataInfo = externalDataInfo;
    }

    public void setTimeStampMs(long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }

    /**
     * Only the buffer reference is stored, so the caller should not reuse the buffer while the
     * frame is in use.
     */
    public void setPlaneData(int plane, ByteBuffer data) {
        planeData[plane] = data;
    }

    public void setPlaneStride(int plane, int stride) {
        planeStride[plane] = stride;
    }
}
