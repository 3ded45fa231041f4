package com.volcengine.cloudphone.base;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * One frame of video pushed by the app: raw planes (format 1 I420, 2 NV21) or a GL texture (11).
 * Time in nanoseconds, rotation in degrees.
 */
public class VeVideoFrame {
    public int format;
    public int width;
    public int height;
    public int stride;
    public int rotation;
    public long timestamp;
    public ByteBuffer buffer;
    public byte[] extentData;
    public EGLContext eglContext14;
    public int textureId;
    public float[] transform;
}
