// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the setters both video frame builders share.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.video.VideoFrame;

import java.nio.ByteBuffer;

@SuppressWarnings("unchecked")
public abstract class VideoFrameBuilder<B extends VideoFrameBuilder<B>> extends VideoFrame {
    protected VideoFrameBuilder(VideoPixelFormat pixelFormat) {
        super(pixelFormat);
    }

    public B setWidth(int width) {
        this.width = width;
        return (B) this;
    }

    public B setHeight(int height) {
        this.height = height;
        return (B) this;
    }

    public B setRotation(VideoRotation rotation) {
        this.rotation = rotation;
        return (B) this;
    }

    public B setTimeStampUs(long timeStampUs) {
        this.timeStampUs = timeStampUs;
        return (B) this;
    }

    public B setExternalDataInfo(ByteBuffer data) {
        this.externalDataInfo = data;
        return (B) this;
    }

    public VideoFrame build() {
        return this;
    }
}
