package com.bytedance.llama.cllama.engine;

/**
 * Three flags passed to joinRoom: whether to publish automatically and whether to subscribe to
 * audio and video automatically. Being protected, they are readable only within the package or
 * subclasses.
 */
public class LMRoomConfig {
    protected boolean isAutoPublish;
    protected boolean isAutoSubscribeAudio;
    protected boolean isAutoSubscribeVideo;

    public LMRoomConfig(boolean isAutoPublish, boolean isAutoSubscribeAudio, boolean isAutoSubscribeVideo) {
        this.isAutoPublish = isAutoPublish;
        this.isAutoSubscribeAudio = isAutoSubscribeAudio;
        this.isAutoSubscribeVideo = isAutoSubscribeVideo;
    }
}
