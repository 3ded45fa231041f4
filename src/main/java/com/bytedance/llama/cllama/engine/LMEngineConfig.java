/*
 * Holds the engine's setup values (a file directory, a log type code and a video decode mode) that
 * createEngine receives.
 */
package com.bytedance.llama.cllama.engine;

public class LMEngineConfig {
    public String fileDir;
    public int logType;
    public int videoDecodeMode;

    public LMEngineConfig(String fileDir, final int logType, final int videoDecodeMode) {
        this.fileDir = fileDir;
        this.logType = logType;
        this.videoDecodeMode = videoDecodeMode;
    }
}
