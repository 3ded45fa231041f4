/*
 * Exposes a native video frame to Java through ILMVideoFrame by copying the frame's fields into a
 * VideoFrameData at construction and answering the getters from that copy. The Java reference
 * count starts at 1, and the constructor takes one native reference to match it. addRef and
 * releaseRef then move the Java count and the native count together. A caller that keeps a frame
 * past the callback calls addRef and pairs each hold with releaseRef.
 */
package com.bytedance.llama.cllama;

import android.opengl.EGLContext;

import com.bytedance.llama.cllama.engine.ILMVideoFrame;
import com.bytedance.llama.cllama.engine.VideoFrameData;
import com.bytedance.llama.cllama.engine.adapter.VideoAsyncRenderContext;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrameBridge implements ILMVideoFrame {
    private long mNativeVideoFramePtr = 0;
    private VideoFrameData mVfd = null;
    /**
     * Starts at 1 for the reference taken by the constructor.
     */
    private final AtomicInteger mRefCount = new AtomicInteger(1);

    VideoFrameBridge(long nativeVideoFramePtr,
                     int bufferType,
                     int pixelFormat,
                     int width, int height,
                     int rotation,
                     long timestampMS,
                     int numberOfPlanes,
                     ByteBuffer[] planeData,
                     int[] planeStride,
                     ByteBuffer seiData,
                     int textureId,
                     float[] textureMatrix,
                     EGLContext eglContext,
                     int videoFrameIndex) {
        mNativeVideoFramePtr = nativeVideoFramePtr;
        mVfd = new VideoFrameData();
        mVfd.bufferType = bufferType;
        mVfd.pixelFormat = pixelFormat;
        mVfd.width = width;
        mVfd.height = height;
        mVfd.rotation = rotation;
        mVfd.timestampMs = timestampMS;
        mVfd.numberOfPlanes = numberOfPlanes;
        mVfd.planeData = planeData;
        mVfd.planeStride = planeStride;
        mVfd.seiData = seiData;
        mVfd.textureId = textureId;
        mVfd.textureMatrix = textureMatrix;
        mVfd.eglContext = eglContext;
        mVfd.frameIndex = videoFrameIndex;

        // Takes the native reference that the initial count of 1 stands for; the same pointer is
        // later used by addRef and releaseRef.
        VideoFrameBridge.nativeAddRef(nativeVideoFramePtr);
    }

    @Override
    public int bufferType() {
        return mVfd.bufferType;
    }

    @Override
    public int pixelFormat() {
        return mVfd.pixelFormat;
    }

    @Override
    public long timeStampMs() {
        return mVfd.timestampMs;
    }

    @Override
    public int width() {
        return mVfd.width;
    }

    @Override
    public int height() {
        return mVfd.height;
    }

    @Override
    public int rotation() {
        return mVfd.rotation;
    }

    @Override
    public int numberOfPlanes() {
        return mVfd.numberOfPlanes;
    }

    @Override
    public ByteBuffer planeData(int planeIdx) {
        // An index beyond the array passed to the constructor throws
        // ArrayIndexOutOfBoundsException, e.g. planeIdx 3 on a three-plane frame.
        return mVfd.planeData[planeIdx];
    }

    @Override
    public int planeStride(int planeIdx) {
        return mVfd.planeStride[planeIdx];
    }

    @Override
    public ByteBuffer seiData() {
        return mVfd.seiData;
    }

    @Override
    public int textureId() {
        return mVfd.textureId;
    }

    @Override
    public float[] textureMatrix() {
        return mVfd.textureMatrix;
    }

    @Override
    public EGLContext eglContext() {
        return mVfd.eglContext;
    }

    @Override
    public boolean mirror() {
        // The constructor does not set mirror, so this returns whatever value VideoFrameData
        // itself holds.
        return mVfd.mirror;
    }

    @Override
    public VideoAsyncRenderContext asyncRenderContext() {
        // Not supported
        return null;
    }

    @Override
    public void addRef() {
        // getAndIncrement returns the old count. An old value of 0 means the frame was fully
        // released, e.g. after one releaseRef on a new frame, so this throws instead of taking a
        // native reference.
        if (mRefCount.getAndIncrement() < 1) {
            throw new ArithmeticException("addRef on an object that has already been destroyed.");
        }

        VideoFrameBridge.nativeAddRef(mNativeVideoFramePtr);
    }

    @Override
    public long releaseRef() {
        // The native release happens only when the count was at least 1 before decrementing. The
        // return value is the count afterwards, e.g. 0 after the single release of a new frame.
        if (mRefCount.getAndDecrement() >= 1) {
            VideoFrameBridge.nativeReleaseRef(mNativeVideoFramePtr);
        }

        return mRefCount.get();
    }

    @Override
    public int frameIndex() {
        return mVfd.frameIndex;
    }

    public static native void nativeAddRef(long ptr);

    public static native long nativeReleaseRef(long ptr);
}
