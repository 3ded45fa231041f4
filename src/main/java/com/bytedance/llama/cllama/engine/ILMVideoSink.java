package com.bytedance.llama.cllama.engine;

/**
 * Implementations must handle both frame overloads.
 */
public interface ILMVideoSink {
    /**
     * @param vff 视频帧
     */
    void onFrame(ILMVideoFrame vff);

    /**
     * @param videoFrame 视频帧
     */
    void onFrame(LMVideoFrame videoFrame);

    int getRenderElapse();
}
