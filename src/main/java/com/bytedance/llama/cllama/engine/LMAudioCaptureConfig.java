package com.bytedance.llama.cllama.engine;

/**
 * The defaults are enum codes, not raw values, so sampleRate 4 does not mean 4 Hz.
 */
public class LMAudioCaptureConfig {
    // 采样率枚举值
    public int sampleRate = 4;
    // 声道枚举值
    public int channels = 2;
    /* example: 두 개의 채널의 경우를 예시로 하면, 1->采样点占两个字节， 2->采样点占四个字节  */
    public int bitsPerSample = 1;
    // 音频帧时长枚举值
    public int audioFrameDuration = 1;
}
