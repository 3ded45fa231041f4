package com.bytedance.llama.cllama.engine;

/**
 * Default options passed with a video sink to setRemoteVideoRender.
 */
public class LMRemoteVideoSinkConfig {

    public int position = 1;

    public int pixelFormat = 0;
    public int applyRotation = -1;
    public int mirrorType = 2;

}
