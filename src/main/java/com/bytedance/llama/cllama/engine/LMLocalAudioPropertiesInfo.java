package com.bytedance.llama.cllama.engine;

/**
 * Wraps a single LMAudioPropertiesInfo value in a public field set by the constructor.
 */
public class LMLocalAudioPropertiesInfo {
    public LMAudioPropertiesInfo audioPropertiesInfo;

    public LMLocalAudioPropertiesInfo(LMAudioPropertiesInfo audioPropertiesInfo) {
        this.audioPropertiesInfo = audioPropertiesInfo;
    }
}
