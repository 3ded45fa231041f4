package com.bytedance.llama.cllama.engine;

/**
 * 音频帧信息
 */
public class LMAudioFrameInfo {
    /**
     * 音频帧数据大小
     */
    public int frameBytes;

    /**
     * 音频帧时长（毫秒）
     */
    public int frameDurationMs;

    /**
     * 音频采样率
     */
    public int sampleRate;

    /**
     * 音频通道总数
     */
    public int channels;

    /**
     * 音频采样位数
     */
    public int bitsPerSample;

    /**
     * 构建函数
     *
     * @param frameBytes      音频帧数据大小
     * @param sampleRate      音频采样率
     * @param channels        音频通道总数
     * @param bitsPerSample   音频采样位数
     * @param frameDurationMs 音频帧时长
     */
    public LMAudioFrameInfo(int sampleRate, int channels, int bitsPerSample, int frameBytes, int frameDurationMs) {
        this.frameBytes = frameBytes;
        this.frameDurationMs = frameDurationMs;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }
}
