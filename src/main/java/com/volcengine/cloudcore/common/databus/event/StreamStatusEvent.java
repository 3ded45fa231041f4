/*
 * Snapshot of one remote stream's receive statistics, published under the fixed name
 * "streamStatus" with all ten values fixed at construction.
 */
package com.volcengine.cloudcore.common.databus.event;

/**
 * Receive statistics of a remote stream. Event name "streamStatus".
 */
public class StreamStatusEvent extends BaseEvent {
    public final int videoBitrate;
    public final int audioBitrate;
    public final int decoderOutputFrameRate;
    public final int rendererOutputFrameRate;
    public final int height;
    public final int width;
    public final float videoLossRate;
    public final int stallCount;
    public final String uid;
    public final long e2eDelay;

    /**
     * Arguments are positional, with height before width and eight ints plus a float before uid.
     * Swapping same-typed neighbours such as height and width still compiles, so callers must
     * follow this order.
     */
    public StreamStatusEvent(int videoBitrate, int audioBitrate, int decoderOutputFrameRate, int rendererOutputFrameRate, int height, int width, float videoLossRate, int stallCount, String uid, long e2eDelay) {
        super("streamStatus");
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.decoderOutputFrameRate = decoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.height = height;
        this.width = width;
        this.videoLossRate = videoLossRate;
        this.stallCount = stallCount;
        this.uid = uid;
        this.e2eDelay = e2eDelay;
    }
}
