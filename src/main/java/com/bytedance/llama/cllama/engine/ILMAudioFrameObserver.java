package com.bytedance.llama.cllama.engine;

/**
 * Local capture frames and per-remote-stream frames after stream-level processing arrive through
 * separate methods.
 */
public interface ILMAudioFrameObserver {
    /**
     * 录音回调
     *
     * @param audioFrame 音频帧数据格式
     */
    void onRecordAudioFrame(LMAudioFrame audioFrame);

    /**
     * 流级音频后处理回调
     *
     * @param streamKey 远端用户信息
     * @param audioFrame 音频帧数据格式
     */
    void onRemoteAudioFrame(LMRemoteStreamKey streamKey, LMAudioFrame audioFrame);
}
