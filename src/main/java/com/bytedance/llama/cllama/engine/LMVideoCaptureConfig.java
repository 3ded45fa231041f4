package com.bytedance.llama.cllama.engine;

/**
 * Camera capture settings; cameraId is CAMERA_ID_FRONT (0) or CAMERA_ID_BACK (1).
 */
public class LMVideoCaptureConfig {
    /**
     * Width, height and fps must each be above 0, or setVideoCaptureConfig rejects the config.
     */
    public int width = 640;
    public int height = 360;
    public int fps = 15;
    public int cameraId = LMConstants.CAMERA_ID_FRONT;
}
