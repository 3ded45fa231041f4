package com.bytedance.llama.cllama.engine;

import android.content.Context;

/**
 * Public entry point for the engine. A single shared instance is created through createEngine and
 * torn down through destroyEngine, and every member is implemented by LMEngineImpl.
 */
public abstract class LMEngine {
    protected static final String TAG = "LlamaEngine";
    private static LMEngineImpl mInstance = null;

    /**
     * Static and independent of any instance. It forwards straight to LMEngineImpl, so it can be
     * called before createEngine.
     */
    public static void setNativeLibraryDirectory(String path) {
        LMEngineImpl.setNativeLibraryDirectory(path);
    }

    /**
     * Overload without a shared context; it passes null as sharedContext. If an instance already
     * exists, every argument is ignored and that existing instance is returned.
     */
    public static synchronized LMEngine createEngine(Context ctx,
                                                     LMEngineConfig engineConfig,
                                                     ILMEngineEventHandler eventHandler,
                                                     String parameters) {
        if (mInstance == null) {
            mInstance = new LMEngineImpl(ctx, null, engineConfig, eventHandler, parameters);
        }
        return mInstance;
    }

    /**
     * create LMEngine instance
     * @param ctx Android Application context
     * @param eventHandler LMEngine event callback instance
     */
    public static synchronized LMEngine createEngine(Context ctx,
                                                     Object sharedContext,
                                                     LMEngineConfig engineConfig,
                                                     ILMEngineEventHandler eventHandler,
                                                     String parameters) {
        if (mInstance == null) {
            mInstance = new LMEngineImpl(ctx, sharedContext, engineConfig, eventHandler, parameters);
        }
        return mInstance;
    }

    /**
     * release LMEngine instance.
     * LMEngine resources will be released by this function.
     */
    public static synchronized void destroyEngine() {
        if (mInstance != null) {
            mInstance.doDestroy();
            mInstance = null;
            // Cleared after doDestroy so that a concurrent createEngine, blocked on the same lock,
            // builds a new engine instead of getting the destroyed one.
            System.gc();

        }
    }

    public static String getSDKVersion(){
        return LMEngineImpl.getSDKVersion();
    }


    public abstract int registerAudioFrameObserver(ILMAudioFrameObserver audioFrameObserver);

    public abstract int registerVideoFrameObserver(ILMVideoFrameObserver videoFrameObserver);

    public abstract int setExternalAsyncRenderMode(int async);

    public abstract int pushExternalAudioFrame(byte[] data, long timestamp);

    public abstract int pullExternalAudioFrame(LMAudioFrame audioFrame);

    public abstract int pushExternalVideoFrame(LMVideoFrame externalVideoFrame);

    public abstract int setAudioRenderType(int renderType);

    public abstract int setVideoRenderType(int renderType);

    public abstract int setAudioSourceType(int sourceType);

    public abstract int setVideoSourceType(int sourceType);

    public abstract int setAudioScenario(int audioScenario);

    public abstract int setVideoCaptureConfig(LMVideoCaptureConfig config);

    public abstract int setVideoEncoderConfig(LMVideoEncoderConfig config);

    public abstract int setAudioCaptureConfig(LMAudioCaptureConfig config);

    public abstract int setAudioEncoderConfig(LMAudioEncoderConfig config);

    public abstract int setRuntimeParameters(String params);


    /**
     *
     * @param localVideoCanvas
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int setLocalVideoCanvas(LMVideoCanvas localVideoCanvas);

    public abstract int setLocalVideoCanvasMirrorMode(int mirrorMode);

    /**
     *
     * @param roomStreamKey
     * @param remoteVideoCanvas
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int setRemoteVideoCanvas(LMRemoteStreamKey roomStreamKey, LMVideoCanvas remoteVideoCanvas);

    /**
     *
     * @param roomStreamKey
     * @param videoSink
     * @param config
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int setRemoteVideoRender(LMRemoteStreamKey roomStreamKey, ILMVideoSink videoSink,
                                          LMRemoteVideoSinkConfig config);

    public abstract void setRenderedFrameInfo(LMRemoteStreamKey roomStreamKey, RenderedFrameInfo rfi);

    /**
     *
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int startVideoCapture();

    public abstract void stopVideoCapture();

    /**
     *
     * @param cameraIndex
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int switchCamera(int cameraIndex);

    /**
     *
     * @param cameraIndex
     * @return true,camera exist
     *       false, camera not exist
     */
    public abstract boolean checkCameraIsExist(int cameraIndex);


    /**
     *
     * @param localStreamKey
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int leaveRoom(LMLocalStreamKey localStreamKey);

    /**
     *
     * @param streamIndex
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int publishStream(int streamIndex);

    /**
     *
     * @param streamIndex
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int unpublishStream(int streamIndex);

    /**
     *
     * @param remoteStreamKey
     * @param subscribeMediaType
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int subscribeStream(LMRemoteStreamKey remoteStreamKey,int subscribeMediaType);

    /**
     *
     * @param remoteStreamKey
     * @param subscribeMediaType
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int unsubscribeStream(LMRemoteStreamKey remoteStreamKey,int subscribeMediaType);

    /**
     *
     * @param userId
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int pauseAllSubscribedStream(String userId,int mediaType);

    /**
     *
     * @param userId
     * @return = 0,success
     *       < 0, failed
     */
    public abstract int resumeAllSubscribedStream(String userId,int mediaType);

    /**
     * The return value is a long, unlike most calls here, which return int status codes.
     */
    public abstract long sendUserBinaryMessage(LMRemoteStreamKey remoteStreamKey, byte[] bytes, int type);

    public abstract long sendUserMessage(LMRemoteStreamKey remoteStreamKey, String s, int type);

    /**
     * http interface
     * @param httpService
     * @return
     */
    public abstract int registerHttpService(ILMHttpService httpService);

    /**
     * 发送SEI消息
     * @param src
     * @param byteInterval
     * @return
     */
    public abstract int sendSEIMessage(byte[] src, int byteInterval);

    //音量调节
    /**
     *
     * @param volume
     * @return 0 设置成功，<0 失败
     */
    public abstract int setLocalAudioCaptureVolume(int volume);

    /**
     *
     * @return <0 设置失败 >=0 音量值
     */
    public abstract int getLocalAudioCaptureVolume();

    /**
     *
     * @param volume
     * @return 0 设置成功，<0 失败
     */
    public abstract int setRemoteAudioPlaybackVolume(int volume);

    /**
     *
     * @return
     * <0 设置失败 >=0 音量值
     */
    public abstract int getRemoteAudioPlaybackVolume();

    public abstract int startAudioCapture();

    public abstract int stopAudioCapture();

    public abstract int joinRoom(LMLocalStreamKey localStreamKey, LMRoomConfig roomConfig, LMServerConfig config);

    /**
     * network detection
     * @param isProbeUplink
     * @param intervalUplink
     * @param isProbeDownlink
     * @param intervalDownlink
     * @return
     */
    public abstract int startNetworkDetection(boolean isProbeUplink,int intervalUplink,boolean isProbeDownlink,int intervalDownlink);

    public abstract int stopNetworkDetection();

}
