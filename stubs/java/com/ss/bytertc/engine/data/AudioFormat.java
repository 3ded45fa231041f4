// Stand-in for the RTC SDK (com.ss.bytertc, not served here): format asked of audio frame callbacks.
package com.ss.bytertc.engine.data;

public class AudioFormat {
    public final AudioSampleRate sampleRate;
    public final AudioChannel channel;

    public AudioFormat(AudioSampleRate sampleRate, AudioChannel channel) {
        this.sampleRate = sampleRate;
        this.channel = channel;
    }
}
