/*
 * Holds one PCM audio frame in public fields, with three nested enums that pair each format choice
 * with its integer. Each enum's fromValue maps an integer back to its member by a linear search
 * over values(). A new frame starts as 48000 Hz stereo PCM16 until its fields are set.
 */
package com.volcengine.cloudphone.base;

import java.nio.ByteBuffer;

/**
 * One frame of PCM audio: its samples, their rate and channels, and its time.
 */
public class VeAudioFrame {
    public long timestamp_us;
    public VeAudioSampleRate sampleRate = VeAudioSampleRate.AUDIO_SAMPLE_RATE_48000;
    public VeAudioChannel channel = VeAudioChannel.AUDIO_CHANNEL_STEREO;
    public ByteBuffer dataBuffer;
    public int dataSize;
    public VeAudioFrameType frameType = VeAudioFrameType.FRAME_TYPE_PCM16;

    public enum VeAudioSampleRate {
        AUDIO_SAMPLE_RATE_AUTO(-1),
        AUDIO_SAMPLE_RATE_8000(8000),
        AUDIO_SAMPLE_RATE_16000(16000),
        AUDIO_SAMPLE_RATE_32000(32000),
        AUDIO_SAMPLE_RATE_44100(44100),
        AUDIO_SAMPLE_RATE_48000(48000);

        public final int value;

        VeAudioSampleRate(int value) {
            this.value = value;
        }

        /**
         * Returns the member whose value matches exactly. Any unlisted rate, such as 22050, falls
         * back to AUTO, as does -1 itself.
         */
        public static VeAudioSampleRate fromValue(int value) {
            for (VeAudioSampleRate v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return AUDIO_SAMPLE_RATE_AUTO;
        }
    }

    public enum VeAudioChannel {
        AUDIO_CHANNEL_AUTO(-1),
        AUDIO_CHANNEL_MONO(1),
        AUDIO_CHANNEL_STEREO(2);

        public final int value;

        VeAudioChannel(int value) {
            this.value = value;
        }

        /**
         * The same lookup for channel counts: 1 maps to MONO and 2 to STEREO, and anything else,
         * such as 6, maps to AUTO.
         */
        public static VeAudioChannel fromValue(int value) {
            for (VeAudioChannel v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return AUDIO_CHANNEL_AUTO;
        }
    }

    public enum VeAudioFrameType {
        FRAME_TYPE_PCM16(0);

        public final int value;

        VeAudioFrameType(int value) {
            this.value = value;
        }

        /**
         * With a single member, every input maps to PCM16, including values other than 0.
         */
        public static VeAudioFrameType fromValue(int value) {
            return FRAME_TYPE_PCM16;
        }
    }
}
