// Stand-in for the RTC SDK (com.ss.bytertc, not served here): 16-bit PCM audio frame, pushed to or pulled from the engine.
package com.ss.bytertc.engine.utils;

import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioSampleRate;

import java.nio.ByteBuffer;

public class AudioFrame implements IAudioFrame {
    public byte[] buffer;
    public int samples;
    public AudioSampleRate sampleRate;
    public AudioChannel channel;
    public long timestampUs;

    public AudioFrame() {
    }

    public AudioFrame(byte[] buffer, int samples, AudioSampleRate sampleRate, AudioChannel channel) {
        this.buffer = buffer;
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channel = channel;
    }

    @Override
    public long timestamp_us() {
        return timestampUs;
    }

    @Override
    public AudioSampleRate sample_rate() {
        return sampleRate;
    }

    @Override
    public AudioChannel channel() {
        return channel;
    }

    @Override
    public ByteBuffer getDataBuffer() {
        return ByteBuffer.wrap(buffer, 0, data_size());
    }

    @Override
    public int data_size() {
        return buffer == null ? 0 : buffer.length;
    }

    @Override
    public AudioFrameType frame_type() {
        return AudioFrameType.FRAME_TYPE_PCM16;
    }
}
