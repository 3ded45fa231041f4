/*
 * Holds compile-time feature switches as boolean constants: engine type, which capture sources are
 * on, sending and local rendering of audio and video, media dumping, test mode, the target scene,
 * and extras such as logging and an external HTTP service. Because they are static final
 * primitives, the compiler inlines their values, so changing one means rebuilding every class that
 * reads it.
 */
package com.bytedance.llama.cllama;

public class LlamaConfig {
    public static final boolean LLAMA_ENGINE_TYPE_CLLAMA = true;
    public static final boolean LLAMA_ENGINE_TYPE_SLLAMA = false;
    public static final boolean LLAMA_ENABLE_CAMERA_CAPTURE = true;
    public static final boolean LLAMA_ENABLE_MICROPHONE_CAPTURE = true;
    public static final boolean LLAMA_ENABLE_SCREEN_AUDIO_CAPTURE = true;
    public static final boolean LLAMA_ENABLE_SCREEN_VIDEO_CAPTURE = true;
    public static final boolean LLAMA_ENABLE_SEND_VIDEO = true;
    public static final boolean LLAMA_ENABLE_SEND_AUDIO = true;
    public static final boolean LLAMA_ENABLE_RENDER_LOCAL_VIDEO = true;
    public static final boolean LLAMA_ENABLE_DUMP_MEDIA = true;
    public static final boolean LLAMA_AUTO_TEST_ENABLE = false;
    public static final boolean LLAMA_SCENE_DEFAULT = true;
    public static final boolean LLAMA_SCENE_DOUYIN = false;
    public static final boolean LLAMA_SCENE_SCREEN_MIRROR = false;
    public static final boolean LLAMA_SCENE_CLOUD_PHONE = false;
    public static final boolean LLAMA_ENABLE_MIN_SIZE = false;
    public static final boolean LLAMA_ENABLE_EXTERNAL_HTTP_SERVICE = false;
    public static final boolean LLAMA_ENABLE_ANDROID_EXT_ASYNC_RENDER = false;
    public static final boolean LLAMA_ENABLE_LOG = true;
    public static final boolean LLAMA_ENABLE_STATIC_REALX = true;

}
