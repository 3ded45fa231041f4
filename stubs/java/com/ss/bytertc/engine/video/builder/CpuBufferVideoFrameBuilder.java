// Stand-in for the RTC SDK (com.ss.bytertc, not served here): builds a video frame held in CPU memory planes.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.video.VideoFrame;

import java.nio.ByteBuffer;

public class CpuBufferVideoFrameBuilder extends VideoFrame {
    public CpuBufferVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        super(pixelFormat);
    }

    public CpuBufferVideoFrameBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public CpuBufferVideoFrameBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public CpuBufferVideoFrameBuilder setRotation(VideoRotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public CpuBufferVideoFrameBuilder setTimeStampUs(long timeStampUs) {
        this.timeStampUs = timeStampUs;
        return this;
    }

    public CpuBufferVideoFrameBuilder setExternalDataInfo(byte[] data) {
        this.externalDataInfo = data;
        return this;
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

    public VideoFrame build() {
        return this;
    }
}
