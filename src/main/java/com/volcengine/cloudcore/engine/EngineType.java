package com.volcengine.cloudcore.engine;

/**
 * Which media engine a session runs on: the RTC engine or the LM engine.
 */
public enum EngineType {
    /**
     * The RTC engine, chosen whenever CoreConfig has no LM init info.
     */
    BYTE_RTC,
    LLAMA
}
