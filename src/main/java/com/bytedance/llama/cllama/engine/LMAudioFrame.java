/*
 * Holds one block of audio bytes together with its timestamp, per-channel sample count, sample
 * rate, channel count and bit depth. The constructor allocates a zeroed byte array of the given
 * length and records that length as the size. The other fields start at zero and are filled in
 * through the setters.
 */
package com.bytedance.llama.cllama.engine;

/**
 * 从native层拿到的数据帧
 */
public class LMAudioFrame {
    private byte[] data = null;
    private long ptsMs = 0;
    private int size = 0;
    private int samples = 0;
    private int sampleRate = 0;
    private int channels = 0;
    private int bitsPerSample = 0;

    /**
     * Only this constructor sets size; setData does not change it, so getSize keeps reporting the
     * length given here.
     */
    public LMAudioFrame(int length){
        this.size = length;
        this.data = new byte[length];
    }

    /** 音频数据 */
    public byte[] getData() {return data;}

    /** 数据大小 byte */
    public int getSize() { return size; }

    /** 时间戳 ms*/
    public long getPtsMs() { return ptsMs; }

    /** 每通道采样数 */
    public int getSamples() { return samples; }

    /** 采样率 */
    public int getSampleRate() { return sampleRate; }

    /** 通道数 */
    public int getChannels() { return channels; }

    /** 位深 */
    public int getBitsPerSample() { return bitsPerSample; }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes by the caller show
     * through getData.
     */
    public void setData(byte[] mData) {
        this.data = mData;
    }

    public void setPtsMs(long mPtsMs) {
        this.ptsMs = mPtsMs;
    }

    public void setSamples(int mSamples) {
        this.samples = mSamples;
    }

    public void setSampleRate(int mSampleRate) {
        this.sampleRate = mSampleRate;
    }

    public void setChannels(int mChannels) {
        this.channels = mChannels;
    }

    public void setBitsPerSample(int mBitsPerSample) {
        this.bitsPerSample = mBitsPerSample;
    }
}
