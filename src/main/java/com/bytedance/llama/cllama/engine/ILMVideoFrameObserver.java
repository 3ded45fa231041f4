package com.bytedance.llama.cllama.engine;

/**
 * Remote frames come through two overloads. One ILMVideoFrame kept past the callback needs addRef
 * and a later releaseRef.
 */
public interface ILMVideoFrameObserver {
    /**
     * @param frame 本地视频帧
     */
    void onLocalVideoFrame(LMVideoFrame frame);

    /**
     * @param remoteStreamKey 远端用户信息
     * @param videoFrame 远端视频帧
     */
    void onRemoteVideoFrame(LMRemoteStreamKey remoteStreamKey, LMVideoFrame videoFrame);

    /**
     * @param remoteStreamKey 远端用户信息
     * @param ivFrame 远端视频帧
     */
    void onRemoteVideoFrame(LMRemoteStreamKey remoteStreamKey, ILMVideoFrame ivFrame);
}
