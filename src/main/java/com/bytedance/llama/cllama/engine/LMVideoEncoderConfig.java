/*
 * Holds the video encoder settings as public fields. The no-argument constructor keeps the
 * defaults: 640 by 360 pixels at 15 frames/s, a bitrate between 1000 and 4000 kbit/s,
 * ENCODER_PREFERENCE_MAINTAINQUALITY and VIDEO_CODEC_ID_H264.
 */
package com.bytedance.llama.cllama.engine;

/**
 * Video encoder settings. The codec and encoder preference are the VIDEO_CODEC_ID_* and
 * ENCODER_PREFERENCE_* codes of LMConstants.
 */
public class LMVideoEncoderConfig {
    public int mWidth = 640;
    public int mHeight = 360;
    public int mFrameRate = 15;
    public int mMaxBitrateKbps = 4000;
    public int mMinBitrateKbps = 1000;
    public int mEncoderPreference = LMConstants.ENCODER_PREFERENCE_MAINTAINQUALITY;
    public int mCodecId = LMConstants.VIDEO_CODEC_ID_H264;

    public LMVideoEncoderConfig() {
    }

    /**
     * Takes every field at once and checks none of them, so values such as a minimum above the
     * maximum are kept as given.
     */
    public LMVideoEncoderConfig(int width, int height, int frameRate, int maxBitrateKbps, int minBitrateKbps,
                                int encoderPreference, int codecId) {
        this.mWidth = width;
        this.mHeight = height;
        this.mFrameRate = frameRate;
        this.mMaxBitrateKbps = maxBitrateKbps;
        this.mMinBitrateKbps = minBitrateKbps;
        this.mEncoderPreference = encoderPreference;
        this.mCodecId = codecId;
    }
}
