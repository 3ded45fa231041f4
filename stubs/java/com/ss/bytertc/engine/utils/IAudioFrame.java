// Stand-in for the RTC SDK (com.ss.bytertc, not served here): an audio frame handed to an audio frame observer.
package com.ss.bytertc.engine.utils;

import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioSampleRate;

import java.nio.ByteBuffer;

public interface IAudioFrame {
    long timestamp_us();

    AudioSampleRate sample_rate();

    AudioChannel channel();

    ByteBuffer getDataBuffer();

    int data_size();

    AudioFrameType frame_type();
}
