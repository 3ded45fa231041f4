package com.bytedance.llama.cllama.engine;

/**
 * Two flags choosing whether to subscribe to a stream's video and its audio.
 */
public class LMSubscribeConfig {
    public LMSubscribeConfig(boolean sub_video, boolean sub_audio){
        this.sub_video = sub_video;
        this.sub_audio = sub_audio;
    }
    public boolean sub_video;
    public boolean sub_audio;
}
