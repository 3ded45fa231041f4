package com.bytedance.llama.cllama.engine;

/**
 * Audio properties of a stream, wrapped by LMLocalAudioPropertiesInfo; no field is read yet.
 */
public class LMAudioPropertiesInfo {
}
