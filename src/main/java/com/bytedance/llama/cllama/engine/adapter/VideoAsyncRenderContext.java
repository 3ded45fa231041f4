package com.bytedance.llama.cllama.engine.adapter;

/**
 * Render context of a frame when rendering is handed to a middle layer; not supported yet, so
 * frames return none.
 */
public interface VideoAsyncRenderContext {
}
