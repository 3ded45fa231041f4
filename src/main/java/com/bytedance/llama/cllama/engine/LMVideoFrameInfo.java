/*
 * Carries a frame's width, height and rotation as public fields. toString prints them, for example
 * LMVideoFrameInfo{width=640, height=360, rotation=0}.
 */
package com.bytedance.llama.cllama.engine;

/**
 * Size and rotation of a video frame.
 */
public class LMVideoFrameInfo {
    public int width;
    public int height;
    public int rotation;

    public LMVideoFrameInfo(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "LMVideoFrameInfo{width=" + width + ", height=" + height + ", rotation=" + rotation + '}';
    }
}
