package com.bytedance.llama.cllama.engine.adapter;

import com.bytedance.llama.cllama.engine.ILMVideoFrame;
import com.bytedance.llama.cllama.engine.ILMVideoSink;
import com.bytedance.llama.cllama.engine.LMVideoFrame;

/**
 * The sink handed to the native side in place of the app's own sink; it passes every frame on.
 */
public class VideoSinkAdapter implements ILMVideoSink {
    private final ILMVideoSink mSink;

    /**
     * The sink must not be null. Every call is forwarded unchecked, so a null sink throws on the
     * first frame.
     */
    public VideoSinkAdapter(ILMVideoSink sink) {
        mSink = sink;
    }

    @Override
    public void onFrame(ILMVideoFrame vff) {
        mSink.onFrame(vff);
    }

    @Override
    public void onFrame(LMVideoFrame videoFrame) {
        mSink.onFrame(videoFrame);
    }

    @Override
    public int getRenderElapse() {
        return mSink.getRenderElapse();
    }
}
