package com.bytedance.llama.cllama.engine;

/**
 * One video layer of a published stream, listed in LMMediaStreamInfo; no field is read yet.
 */
public class LMVideoStreamDescription {
}
