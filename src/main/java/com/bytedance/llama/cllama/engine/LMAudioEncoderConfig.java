/*
 * Holds encoder settings: sample rate, sample format, channel count, per-frame duration in
 * milliseconds and codec id. Only the codec id is public; the other four are set by a constructor
 * and cannot be read through this class.
 */
package com.bytedance.llama.cllama.engine;

/**
 * 音频编码配置
 */
public class LMAudioEncoderConfig {
    public int mCodecId;

    private int mSampleRateHz;     ///*采样率*/,
    private int mSampleFormat;   ///*采样点格式*/,
    private int mChannels;       ///*通道数量*/,
    private int mDurationMs;   ///*每帧时长,ms*/,

    /**
     * The no-argument constructor fills every field with fixed non-zero defaults instead of
     * leaving them at zero.
     */
    public LMAudioEncoderConfig(){
        mSampleRateHz = 4;
        mSampleFormat = 1;
        mChannels = 2;
        mDurationMs = 1;
        mCodecId = 1;
    }

    public LMAudioEncoderConfig(int sampleRateHz, int sampleFormat, int channels, int durationMs, int codecId){
        this.mSampleRateHz = sampleRateHz;
        this.mSampleFormat = sampleFormat;
        this.mChannels = channels;
        this.mDurationMs = durationMs;
        this.mCodecId = codecId;
    }
}
