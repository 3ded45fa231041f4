// Stand-in for the RTC SDK (com.ss.bytertc, not served here): builds a video frame held in CPU memory planes.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;

import java.nio.ByteBuffer;

public class CpuBufferVideoFrameBuilder extends VideoFrameBuilder<CpuBufferVideoFrameBuilder> {
    public CpuBufferVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        super(pixelFormat);
    }

    public CpuBufferVideoFrameBuilder setPlaneData(int plane, ByteBuffer data) {
        planeData[plane] = data;
        return this;
    }

    public CpuBufferVideoFrameBuilder setPlaneStride(int plane, int stride) {
        planeStride[plane] = stride;
        return this;
    }

    public CpuBufferVideoFrameBuilder setReleaseCallback(Runnable callback) {
        this.releaseCallback = callback;
        return this;
    }
}
