package com.bytedance.llama.cllama.engine.microphone;

/**
 * What the microphone capture reports to the engine.
 */
public interface AudioStreamSenderListener {
    void onMicrophoneError(int errorCode, String description);

    /**
     * Reports the format of the capture output: sample rate in Hz, bits per sample and channel
     * count.
     */
    void onMicrophoneOutputFirstFrame(int sampleRate, int bitsPerSample, int channelCount);

    void onMicrophoneOutputFrame(byte[] pcmData, int length, long timestamp_ms);

    /** The capture format changed, so the encoder config may need to follow it. */
    void onMicrophoneOutputAudioEncoderConfig();
}
