// Stand-in for the RTC SDK (com.ss.bytertc, not served here): a raw video frame pushed to the engine, in CPU planes or a GL texture.
package com.ss.bytertc.engine.video;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;

import java.nio.ByteBuffer;

public class VideoFrame {
    protected final VideoPixelFormat pixelFormat;
    protected int width;
    protected int height;
    protected VideoRotation rotation = VideoRotation.VIDEO_ROTATION_0;
    protected long timeStampUs;
    protected ByteBuffer externalDataInfo;
    protected final ByteBuffer[] planeData = new ByteBuffer[3];
    protected final int[] planeStride = new int[3];
    protected android.opengl.EGLContext eglContext;
    protected int textureId;
    protected float[] textureMatrix;
    protected Runnable releaseCallback;

    protected VideoFrame(VideoPixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public int getPlaneCount() {
        int n = 0;
        while (n < planeData.length && planeData[n] != null) n++;
        return n;
    }

    public ByteBuffer getPlaneData(int plane) {
        return planeData[plane];
    }

    /** Gives the frame back to its producer once the engine is done with it. */
    public void release() {
        Runnable r = releaseCallback;
        releaseCallback = null;
        if (r != null) r.run();
    }
}
