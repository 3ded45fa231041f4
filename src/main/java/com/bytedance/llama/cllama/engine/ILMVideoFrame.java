package com.bytedance.llama.cllama.engine;

import android.opengl.EGLContext;

import com.bytedance.llama.cllama.engine.adapter.VideoAsyncRenderContext;

import java.nio.ByteBuffer;

/**
 * Frames are reference-counted. A holder that keeps a frame past its callback calls addRef, and
 * each reference must end with releaseRef. Texture fields apply only to the texture buffer type.
 */
public interface ILMVideoFrame {
    /**
     * 帧类型, 见LM_VIDEO_BUFFER_TYPE
     */
    int bufferType();

    /**
     * 像素格式, 见LM_VIDEO_PIXEL_FORMAT
     */
    int pixelFormat();

    /**
     * 获取视频帧时间戳
     */
    long timeStampMs();

    /**
     * 视频帧宽度
     */
    int width();

    /**
     * 视频帧高度
     */
    int height();

    /**
     * 旋转角度, 取值为(0, 90, 180, 270)
     */
    int rotation();

    /**
     * 视频帧平面数量, 如I420=3
     */
    int numberOfPlanes();

    /**
     * 各个平面内容
     */
    ByteBuffer planeData(int planeIdx);

    /**
     * 各个平面stride, 与width格式一格式不一样时候变化
     */
    int planeStride(int planeIdx);

    /**
     * SEI payload carried with the frame. VideoFrameBridge returns the buffer it was built with.
     */
    ByteBuffer seiData();

    /**
     * 纹理id, LM_VIDEO_BUFFER_TYPE_TEXTURE类型有效
     */
    int textureId();

    /**
     * 纹理变换矩阵, LM_VIDEO_BUFFER_TYPE_TEXTURE类型有效
     */
    float[] textureMatrix();

    /**
     * gl上下文, LM_VIDEO_BUFFER_TYPE_TEXTURE类型有效
     */
    EGLContext eglContext();

    /**
     * 是否镜像
     */
    boolean mirror();

    /**
     * 视频帧渲染上下文, 仅在支持中间层渲染时有效
     * @return 视频帧渲染上下文
     */
    VideoAsyncRenderContext asyncRenderContext();

    /**
     * 增加引用计数, 避免用户在回调线程外使用VideoFrame导致被释放
     */
    void addRef();

    /**
     * 减少引用计数, 用户使用完毕后必须执行这个函数, 否则会内存泄露
     * @return 引用计数
     */
    long releaseRef();

    /**
     * Index supplied by the frame's producer, copied unchanged.
     */
    int frameIndex();
}
