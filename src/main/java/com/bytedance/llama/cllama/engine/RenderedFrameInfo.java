package com.bytedance.llama.cllama.engine;

/**
 * What the app rendered of a remote frame, handed to setRenderedFrameInfo; no field is read yet.
 */
public class RenderedFrameInfo {
}
