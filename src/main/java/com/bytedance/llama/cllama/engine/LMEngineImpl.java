/*
 * Wraps a native real-time media engine behind a long handle and forwards room, stream, message,
 * render, volume and network calls to JNI methods, turning native failures into small negative
 * return codes. The constructor loads the native library if needed and reads optional JSON
 * parameters for a monitor. It then prepares an EGL thread and shared context, creates the native
 * engine, registers for app foreground/background changes, and builds the camera and microphone
 * senders that call back into this object. Captured camera and microphone frames come back through
 * those callbacks and are pushed into the native engine only while the matching publish flag is
 * set. Calls that pass the handle to native code hold mNativeEngineLock. doDestroy sets the handle
 * to -1 under that lock before destroying the native engine, so every later call returns early.
 */
package com.bytedance.llama.cllama.engine;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceView;

import com.bytedance.cloudgame.realx.base.ThreadUtils;
import com.bytedance.cloudgame.realx.video.EglBase;
import com.bytedance.cloudgame.realx.video.EglBase14;
import com.bytedance.llama.cllama.LMSDKMonitor;
import com.bytedance.llama.cllama.engine.adapter.VideoSinkAdapter;
import com.bytedance.llama.cllama.engine.camera.VideoStreamSender;
import com.bytedance.llama.cllama.engine.camera.VideoStreamSenderListener;
import com.bytedance.llama.cllama.engine.microphone.AudioStreamSender;
import com.bytedance.llama.cllama.engine.microphone.AudioStreamSenderListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LMEngineImpl extends LMEngine implements VideoStreamSenderListener, AudioStreamSenderListener {
    private static String TAG = "LlamaEngine";
    private static final int BUFFER_NUM = 10;
    /**
     * Static and shared by all instances: set after the first load attempt even when that attempt
     * failed, so the library is never loaded a second time in the process.
     */
    private static boolean loadNativeLibraryCalled = false;
    /**
     * Null or blank means the library is loaded by name from the default search path instead of
     * from a directory.
     */
    private static String nativeLibraryDirectory;
    private static String nativeLibraryName = "cllamaengine-android";

    private Context mContext;
    private ILMEngineEventHandler mListener;

    /**
     * Dedicated thread for the EGL context: creation in the constructor and release in doDestroy
     * both run here through mEglHandler.
     */
    private HandlerThread mEglThread; // egl相关线程
    private Handler mEglHandler;
    /**
     * Non-null only when the constructor created its own root context, because no external
     * eglContext was given; doDestroy releases it on the EGL thread.
     */
    private EglBase mRootEglBase = null;
    /**
     * Shared EGL context handed to RealxAndroidTextureSource: either the root context's or a
     * wrapper around the caller's EGLContext.
     */
    private EglBase.Context mEglBaseCtx = null;
    /**
     * Guards mNativeLlamaEnginePtr and serializes native calls. It is reentrant, so
     * startAudioCapture can call setters that lock again while it already holds it.
     */
    private ReentrantLock mNativeEngineLock = new ReentrantLock();
    /**
     * -1 means no usable engine: it stays -1 when native creation returns 0, and doDestroy sets it
     * back to -1 before the native engine is destroyed.
     */
    private long mNativeLlamaEnginePtr = -1;
    private HttpCallback callback = new HttpCallback();
    /**
     * Last render mode taken from a canvas in setRemoteVideoCanvas.
     */
    private int mRenderFillMode;

    private VideoStreamSender mVideoStreamSender = null;
    private AudioStreamSender mAudioStreamSender = null;
    /**
     * Set and cleared by publishStream/unpublishStream. They decide whether camera and microphone
     * frames are forwarded to the native engine.
     */
    private boolean mIsPushingVideoStream = false;
    private boolean mIsPushingAudioStream = false;
    /**
     * Starts as a default config and is replaced by each non-null setVideoEncoderConfig call;
     * onCameraNeedSetVideoEncoderConfig replays whatever is stored here.
     */
    public LMVideoEncoderConfig mVideoEncoderConfig = null;
    public LMAudioEncoderConfig mAudioEncoderConfig = null;

    /**
     * Created only when the parameters enable rtc.enable_upload_event; otherwise null is passed to
     * NativeCreateEngine.
     */
    private LMSDKMonitor mSdkMonitor = null;
    /**
     * The caller's config object itself, so the fileDir fallback in the constructor is written
     * into the caller's instance.
     */
    private LMEngineConfig mEngineProfile;

    // state 1 means the app is in the foreground
    private AppMonitor.Callback appStateCallback = state -> {
        // The lock is held across both the check and the native call, so doDestroy cannot swap the
        // handle to -1 in between.
        mNativeEngineLock.lock();
        if (mNativeLlamaEnginePtr == -1) {
            mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return;
        }
        // Any state other than 1 is treated as background, for example 0 gives "background".
        String appState = state == 1 ? "active" : "background";
        Log.i(TAG, "appState is " + appState);
        NativeSetAppState(mNativeLlamaEnginePtr, appState);
        mNativeEngineLock.unlock();
    };

    /**
     * Only records the directory. It takes effect only if called before the first library load,
     * since loadNativeLibraryCalled blocks any later load.
     */
    public static void setNativeLibraryDirectory(String directory){
        nativeLibraryDirectory = directory;
        Log.i(TAG,"setNativeLibraryDirectory: " + nativeLibraryDirectory);
    }

    /**
     * Loads from an absolute path when a directory is given, otherwise by library name. Link
     * errors are printed and swallowed, so a failed load only shows up later when a native method
     * is first called.
     */
    private static void loadNativeLibrary(String directory){
        nativeLibraryDirectory = directory;
        String nativeLibraryPath = null;

        if(!isNullOrEmpty(directory)){
            // mapLibraryName adds the platform prefix and suffix, so on Android a directory
            // "/data/x" gives "/data/x/libcllamaengine-android.so".
            nativeLibraryPath = directory + File.separator + System.mapLibraryName(nativeLibraryName);
            try {
                System.load(nativeLibraryPath);
            } catch (UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }else{
            try {
                System.loadLibrary(nativeLibraryName);
            } catch (UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }
        // Set whether or not the load succeeded, so the constructor, doDestroy and getSDKVersion
        // attempt it at most once.
        loadNativeLibraryCalled = true;
        Log.i(TAG, "loadNativeLibrary, directory: " + nativeLibraryDirectory + ", path: " + nativeLibraryPath);
    }

    private static boolean isNullOrEmpty(String s) {
        // Whitespace-only counts as empty: "  " is treated like null and falls back to
        // loadLibrary.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Throws IllegalArgumentException for a null context, config or listener, or for an eglContext
     * that is not android.opengl.EGLContext. Malformed JSON parameters throw RuntimeException. A
     * failed native create does not throw: it leaves the handle at -1.
     */
    public LMEngineImpl(Context context, Object eglContext,
                        LMEngineConfig config,
                        ILMEngineEventHandler listener,
                        String parameters)
            throws IllegalArgumentException {
        Log.i(TAG, "+create CLlamaEngineImpl");
        // The library is loaded before the arguments are validated, so getSDKVersion and
        // NativeCreateEngine below are linked.
        if(!loadNativeLibraryCalled){
            loadNativeLibrary(nativeLibraryDirectory);
        }
        // Assigned before the null check, so a null context is stored and then rejected on the
        // next statement.
        mContext = context;

        if ((context == null) || (config == null) || (listener == null)) {
            throw new IllegalArgumentException("input param null, please check");
        }

        // Defaults used when parameters is null, empty or lacks the keys: empty device id and no
        // monitor.
        String deviceId = "";
        Boolean enable = false;
        if (parameters != null && !parameters.isEmpty()) {
            try {
                // For example {"rtc.device_id":"d1","rtc.enable_upload_event":true} sets deviceId
                // to "d1" and enables the monitor; a missing key keeps its default.
                JSONObject params = new JSONObject(parameters);
                if (params.has("rtc.device_id")) {
                    deviceId = params.getString("rtc.device_id");
                }
                if (params.has("rtc.enable_upload_event")) {
                    enable = params.getBoolean("rtc.enable_upload_event");
                }
            } catch (JSONException e) {
                // Malformed JSON aborts construction before any thread, EGL context or native
                // engine exists, so nothing needs releasing.
                throw new RuntimeException(e);
            }
        }
        // Boxed Boolean that starts as false, so unboxing here cannot meet null.
        if (enable) {
            mSdkMonitor = new LMSDKMonitor(mContext, deviceId);
            Map<String, String> commonParams = new HashMap<>();
            // The device id sent with events comes from the monitor's getSladarDid(), not directly
            // from the parsed rtc.device_id.
            commonParams.put("device_id", mSdkMonitor.getSladarDid());
            commonParams.put("host_aid", "101");
            // getSDKVersion calls into native code, which is why the library must be loaded before
            // this point.
            commonParams.put("sdk_version", getSDKVersion());
            commonParams.put("sdk_version_name", getSDKVersion());
            mSdkMonitor.init(commonParams);
        }

        mEngineProfile = config;
        mListener = listener;
        // An empty fileDir falls back to the app's external Downloads directory.
        // getExternalFilesDir can return null when shared storage is unavailable, and the
        // resulting exception is caught and turned into "".
        if (mEngineProfile.fileDir == null || mEngineProfile.fileDir.equals("")) {
            try {
                mEngineProfile.fileDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            } catch (Exception e) {
                mEngineProfile.fileDir = "";
            }
        }

        // Checked after the monitor and fileDir setup: only null or android.opengl.EGLContext is
        // accepted here.
        if (eglContext != null && !(eglContext instanceof EGLContext)) {
            throw new IllegalArgumentException("eglContext is not an instance of android.opengl.EGLContext");
        }

        // The EGL thread is started in both branches, even when an external context is supplied,
        // so doDestroy always has a handler to post to.
        mEglThread = new HandlerThread("llama_egl_thread");
        //视频渲染，关联EGL 上下文
        mEglThread.start();
        mEglHandler = new Handler(mEglThread.getLooper());
        if (eglContext == null) {
            // With no external context, a root context is created on the EGL thread with a dummy
            // pbuffer surface and made current there. mRootEglBase is read on the very next
            // statement, so this call is used as a blocking hand-off to that thread.
            ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                initEglContext(null);
                mRootEglBase.createDummyPbufferSurface();
                mRootEglBase.makeCurrent();
            });
            mEglBaseCtx = mRootEglBase.getEglBaseContext();
        } else {
            // The caller's context is only wrapped. mRootEglBase stays null, so doDestroy releases
            // nothing the caller owns.
            mEglBaseCtx = new EglBase14.Context((EGLContext) eglContext);
        }
        //设置 EGL 上下文给 RealxAndroid 纹理源。
        RealxAndroidTextureSource.ins().setSharedEGLContext(mEglBaseCtx);
        // A result of 0 means native creation failed. The handle then stays -1, construction still
        // finishes, and every later engine call returns -1.
        long g_pointer = this.NativeCreateEngine(context, config, listener, parameters, mSdkMonitor);
        if(g_pointer == 0){
            Log.e(TAG, "create native engine error, native engine is invalid.");
        } else {
            // Published under the lock so a callback that is already registered reads either -1 or
            // the complete handle.
            this.mNativeEngineLock.lock();
            this.mNativeLlamaEnginePtr = g_pointer;
            this.mNativeEngineLock.unlock();
        }

        //AppMonitor 类似于一个生命周期回调，增加它自身的一个生命周期
        AppMonitor.get(context).register(context, appStateCallback);

        mVideoEncoderConfig = new LMVideoEncoderConfig();
        //摄像头相关
        mVideoStreamSender = new VideoStreamSender(this, context, mEngineProfile.fileDir);
        mVideoStreamSender.addCallback(this);
        //音频编码配置相关
        mAudioEncoderConfig = new LMAudioEncoderConfig();
        //麦克风相关
        mAudioStreamSender = new AudioStreamSender(this, context, mEngineProfile.fileDir);
        mAudioStreamSender.addCallback(this);
        Log.i(TAG, "-create CLlamaEngineImpl");
    }

    /**
     * Teardown order: the senders and the app monitor go first, then the handle is swapped to -1,
     * then the native engine, the texture source, the EGL context, the thread and the monitor are
     * released. Afterwards the instance cannot be reused.
     */
    public void doDestroy() {
        Log.i(TAG, "+destroy CLlamaEngineImpl.");
        // Ensures NativeDestroyEngine is linked even if no constructor loaded the library.
        if(!loadNativeLibraryCalled){
            loadNativeLibrary(nativeLibraryDirectory);
        }
        this.mNativeEngineLock.lock();
        // Callbacks are removed before each sender is released, so no new frames or state reports
        // reach this object during the teardown below.
        if (this.mVideoStreamSender != null) {
            this.mVideoStreamSender.removeCallback();
            this.mVideoStreamSender.release();
        }
        if (this.mAudioStreamSender != null) {
            this.mAudioStreamSender.removeCallback();
            this.mAudioStreamSender.release();
        }
        // Unregistering here ends app-state callbacks before the handle changes, so
        // NativeSetAppState cannot race with the native destroy.
        AppMonitor.get(mContext).unRegister(appStateCallback).release(mContext);
        this.mNativeEngineLock.unlock();
        // The lock is taken again only to read and clear the handle. From here on, any caller that
        // gets the lock reads -1.
        this.mNativeEngineLock.lock();
        long g_pointer = this.mNativeLlamaEnginePtr;
        this.mNativeLlamaEnginePtr = -1L;
        this.mNativeEngineLock.unlock();
        // A second doDestroy, or one after a failed native create, returns here, before the
        // texture-source, EGL and monitor release below.
        if(g_pointer == -1L){
            Log.e(TAG, "native engine is invalid, no need to destroy now.");
            return;
        }
        // Runs outside the lock on the local copy. No locked call can still be using the handle,
        // because every later lock holder reads -1.
        this.NativeDestroyEngine(g_pointer);
        RealxAndroidTextureSource.ins().release();

        // release all egl resources in egl thread
        ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
            if (mRootEglBase != null) {
                mRootEglBase.release();
                mRootEglBase = null;
            }
            mEglBaseCtx = null;
        });

        if (mEglThread != null) {
            // Quit only after the release task above has run, so the queued EGL work is not
            // dropped.
            mEglThread.quit();
        }
        if (mSdkMonitor != null) {
            mSdkMonitor.deInit();
            mSdkMonitor = null;
        }

        // References are cleared so that the context and listener are not held after destruction.
        mEglHandler = null;
        mEglThread = null;
        mContext = null;
        mListener = null;

        Log.i(TAG, "-destroy CLlamaEngineImpl.");
    }

    /**
     * Static, so it can be called before any engine exists. It triggers the one-time library load
     * itself.
     */
    public static String getSDKVersion() {
        if(!loadNativeLibraryCalled){
            loadNativeLibrary(nativeLibraryDirectory);
        }
        return NativeGetSDKVersion();
    }

    private static native String NativeGetSDKVersion();

    // Return: <0 error; >=0 ok.
    @Override
    public int setRuntimeParameters(String jsonString) {
        Log.i(TAG, "setRuntimeParameters");
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        if (jsonString == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "jsonString is null");
            return -2;
        }
        int ret = this.NativeSetRuntimeParameters(this.mNativeLlamaEnginePtr, jsonString);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int registerVideoFrameObserver(ILMVideoFrameObserver iLMVideoFrameObserver) {

        Log.i(TAG, "registerVideoFrameObserver: " + iLMVideoFrameObserver);
        this.mNativeEngineLock.lock();

        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        if (iLMVideoFrameObserver == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "observer is null");
            return -2;
        }
        int ret = this.NativeRegisterVideoFrameObserver(this.mNativeLlamaEnginePtr, iLMVideoFrameObserver);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int registerAudioFrameObserver(ILMAudioFrameObserver iLMAudioFrameObserver) {
        Log.i(TAG, "registerAudioFrameObserver: " + iLMAudioFrameObserver);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        if (iLMAudioFrameObserver == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "observer is null");
            return -2;
        }
        int ret = this.NativeRegisterAudioFrameObserver(this.mNativeLlamaEnginePtr, iLMAudioFrameObserver);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_register_audio_frame_observer error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setVideoRenderType(int videoRenderType) {
        Log.i(TAG, "setVideoRenderType: " + videoRenderType);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetVideoRenderType(this.mNativeLlamaEnginePtr, videoRenderType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_set_video_render_type error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    @Override
    public int setAudioRenderType(int audioRenderType) {
        Log.i(TAG, "setAudioRenderType: " + audioRenderType);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetAudioRenderType(this.mNativeLlamaEnginePtr, audioRenderType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_audio_render_type error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setVideoSourceType(int videoSourceType) {
        Log.i(TAG, "setVideoSourceType: " + videoSourceType);
        this.mNativeEngineLock.lock();

        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetVideoSourceType(this.mNativeLlamaEnginePtr, videoSourceType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_set_video_source_type error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setAudioSourceType(int audioSourceType) {
        Log.i(TAG, "setAudioSourceType: " + audioSourceType);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetAudioSourceType(this.mNativeLlamaEnginePtr, audioSourceType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_set_audio_source error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // 房间
    // Return: <0 error; >=0 ok.
    @Override
    public int joinRoom(LMLocalStreamKey streamKey,
                        LMRoomConfig roomConfig,
                        LMServerConfig serverConfig) {
        Log.i(TAG, "joinRoom: " + streamKey.roomId);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        // A null serverConfig is reported as error -4001 for the key's room, then -2 is returned.
        if (serverConfig == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "config is null");
            if (mListener != null) {
                mListener.onError(streamKey.roomId, 0, -4001);
            }
            return -2;
        }
        // userId is checked before token, so when both are null the listener receives -4004, not
        // -4005; with only the token null it receives -4005.
        boolean isBadParam = false;
        boolean badUserId = false;
        boolean badToken = false;
        if (streamKey.userId == null) {
            isBadParam = true;
            badUserId = true;
        }

        if (serverConfig.token == null) {
            isBadParam = true;
            badToken = true;
        }

        if (isBadParam) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "some params in config are invalid");
            int errNo = -4000;
            if (mListener != null) {
                if (badUserId) {
                    errNo = -4004;
                } else if (badToken) {
                    errNo = -4005;
                }
                mListener.onError(streamKey.roomId, 0, errNo);
            }
            return -2;
        }

        // Unlike most methods here, native error codes are returned unchanged, and any
        // non-negative native result becomes 0.
        int ret = this.NativeJoinRoom(this.mNativeLlamaEnginePtr, streamKey, roomConfig, serverConfig);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_join_room error, ret is : " + ret);
            return ret;
        }
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int leaveRoom(LMLocalStreamKey streamKey) {
        Log.i(TAG, "leaveRoom: " + streamKey.roomId);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeLeaveRoom(this.mNativeLlamaEnginePtr, streamKey);
        if (ret < 0) {
            Log.e(TAG, "native_LeaveRoom error, ret is : " + ret);
            ret = -2;
        }
        // Clearing these lets setAudioCaptureConfig and setAudioEncoderConfig, and the defaults in
        // startAudioCapture, take effect again.
        this.mIsSetAudioCaptureConfig = false;
        this.mIsSetAudioEncoderConfig = false;
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 messageId.
    @Override
    public long sendUserMessage(LMRemoteStreamKey streamKey, String message, int cmd) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1L;
        }
        if ((streamKey.userId == null) || (message == null)) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "userId or data is null");
            return -2L;
        }
        int ret = this.NativeSendUserMessage(this.mNativeLlamaEnginePtr, streamKey, message, cmd);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_sendMessage error, ret is : " + ret);
            return -3L;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 messageId.
    @Override
    public long sendUserBinaryMessage(LMRemoteStreamKey streamKey, byte[] data, int cmd) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1L;
        }
        if ((streamKey.userId == null) || (data == null)) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "userId or data is null");
            return -2L;
        }
        int ret = this.NativeSendUserBinaryMessage(this.mNativeLlamaEnginePtr, streamKey, data, cmd);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_sendBinaryMessage error, ret is : " + ret);
            return -3L;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    /**
     * Pending SEI payload and the number of outgoing camera frames that still need to carry it;
     * onCameraOutputFrame reads and decrements the count.
     */
    private byte[] mSeiData = null;
    private int mSeiRepeatCount = 0;

    // Return: <0 error; 0=ok.
    @Override
    public int sendSEIMessage(byte[] data, int repeat_count) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        if (data == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "data is null");
            return -2;
        }
        // A private copy, so the caller may reuse its array; onCameraOutputFrame wraps this copy
        // for each frame.
        this.mSeiData = Arrays.copyOf(data, data.length);
        this.mSeiRepeatCount = repeat_count;
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // 推拉流
    // Return: <0 error; >=0 ok.
    @Override
    public int publishStream(int mediaStreamType){
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.NativePublishStream(mNativeLlamaEnginePtr, mediaStreamType);

        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            return -2;
        }
        if (mediaStreamType == 1) {
            this.mIsPushingVideoStream = true;
        } else if (mediaStreamType == 2) {
            this.mIsPushingAudioStream = true;
        } else if (mediaStreamType == 3) {
            this.mIsPushingVideoStream = true;
            this.mIsPushingAudioStream = true;
        }

        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int unpublishStream(int mediaStreamType){
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.NativeUnpublishStream(mNativeLlamaEnginePtr, mediaStreamType);

        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            return -2;
        }
        if (mediaStreamType == 1) {
            this.mIsPushingVideoStream = false;
        } else if (mediaStreamType == 2) {
            this.mIsPushingAudioStream = false;
        } else if (mediaStreamType == 3) {
            this.mIsPushingVideoStream = false;
            this.mIsPushingAudioStream = false;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int subscribeStream(LMRemoteStreamKey streamKey,
                               int mediaStreamType) {
        Log.i(TAG, "subscribeStream, type: " + mediaStreamType);
        this.mNativeEngineLock.lock();

        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.NativeSubscribeStream(mNativeLlamaEnginePtr, streamKey, mediaStreamType);

        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_subscribe_stream error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    //Return: <0 error; >=0 ok.
    @Override
    public int unsubscribeStream(LMRemoteStreamKey streamKey,int mediaStreamType) {
        Log.i(TAG, "unsubscribeStream, type: " + mediaStreamType);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.NativeUnsubscribeStream(mNativeLlamaEnginePtr, streamKey,mediaStreamType);

        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_unsubscribe_stream error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int pauseAllSubscribedStream(String roomId, int mediaStreamType) {
        Log.i(TAG, "pauseAllSubscribedStream, type: " + mediaStreamType);
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativePauseAllSubscribedStream(this.mNativeLlamaEnginePtr, roomId, mediaStreamType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_pause_all_subscribe_stream error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int resumeAllSubscribedStream(String roomId, int mediaStreamType) {
        Log.i(TAG, "resumeAllSubscribedStream, type: " + mediaStreamType);
        this.mNativeEngineLock.lock();

        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeResumeAllSubscribedStream(this.mNativeLlamaEnginePtr, roomId, mediaStreamType);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_resume_all_subscribe_stream error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // 外部音频帧
    // Return: <0 error; >=0 ok.
    @Override
    public int pullExternalAudioFrame(LMAudioFrame pcmData) {

        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativePullExternalAudioFrame(this.mNativeLlamaEnginePtr, pcmData);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "pull_external_audio_frame error, ret is : " + ret);
            return -3;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int pushExternalVideoFrame(LMVideoFrame videoFrame) {
        // This runs per frame on the camera thread, which stopVideoCapture, switchCamera and
        // doDestroy wait for while they hold the engine lock, so a frame that finds the lock taken
        // is dropped. Holding the lock keeps the handle valid while the frame is pushed.
        if (!this.mNativeEngineLock.tryLock()) {
            // A busy lock and a native failure both return -2. The only caller in this class,
            // onCameraOutputFrame, ignores the result, so a dropped frame is simply skipped.
            return -2;
        }
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativePushExternalVideoFrame(this.mNativeLlamaEnginePtr, videoFrame);
        this.mNativeEngineLock.unlock();
        if (ret < 0) {
            return -2;
        }
        return 0;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int pushExternalAudioFrame(byte[] pcmData, long timestamp) {

        // Like the video push, this runs per audio frame under the engine lock.
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        // Native failures become -2 and any success becomes 0, so callers never see the native
        // value.
        int ret = this.NativePushExternalAudioFrame(this.mNativeLlamaEnginePtr, pcmData, timestamp);
        this.mNativeEngineLock.unlock();
        if (ret < 0) {
            return -2;
        }
        return 0;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setVideoEncoderConfig(LMVideoEncoderConfig videoEncoderConfig){

        if (videoEncoderConfig == null) {
            return -3;
        }
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        this.mVideoEncoderConfig = videoEncoderConfig;
        int ret = this.NativeSetVideoEncoderConfig(this.mNativeLlamaEnginePtr, videoEncoderConfig);

        int state;
        int errorCode = 0;

        if (ret < 0) {
            Log.e(TAG, "NativeSetVideoEncoderConfig error, ret is : " + ret);
            state = 3;
            errorCode = 6;
        } else {
            state = 2;
        }

        // on local video state changed
        if (mListener != null) {
            mListener.onLocalVideoStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setAudioEncoderConfig(LMAudioEncoderConfig audioEncoderConfig) {
        if (audioEncoderConfig == null) {
            return -3;
        }
        //重复调用 直接返回
        if(this.mIsSetAudioEncoderConfig){
            if (mListener != null) {
                mListener.onLocalAudioStateChanged(2, 0);
            }
            return 0;
        }
        this.mIsSetAudioEncoderConfig = true;

        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        this.mAudioEncoderConfig = audioEncoderConfig;
        int ret = this.NativeSetAudioEncoderConfig(this.mNativeLlamaEnginePtr, audioEncoderConfig);

        // The listener always gets a report: state 2 on success, or state 3 with error 5 when
        // native code rejects the config, while the return value stays 0.
        int state = 2;
        int errorCode = 0;

        if (ret < 0) {
            Log.e(TAG, "NativeSetAuidoEncoderConfig error, ret is : " + ret);
            errorCode = 5;
            state = 3;
        }
        // on local audio state changed
        if (mListener != null) {
            mListener.onLocalAudioStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // 视频
    @Override
    public int setRemoteVideoCanvas(
            LMRemoteStreamKey streamKey, LMVideoCanvas canvas) {

        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        if (canvas == null) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "canvas is null");
            return -2;
        }
        this.mRenderFillMode = canvas.renderMode;
        SurfaceView view = canvas.view;
        // streamKey room id & user id 会通过JNI传入native，native解析。
        this.NativeSetupRemoteVideo(this.mNativeLlamaEnginePtr, streamKey, view, this.mRenderFillMode);
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setRemoteVideoRender(LMRemoteStreamKey streamKey,
                                    ILMVideoSink iLMVideoSink,
                                    LMRemoteVideoSinkConfig videoSinkConfig) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        VideoSinkAdapter videoSinkAdapter = null;
        if (iLMVideoSink != null) {
            videoSinkAdapter = new VideoSinkAdapter(iLMVideoSink);
        }
        int ret = this.NativeSetRemoteVideoRender(
                this.mNativeLlamaEnginePtr, streamKey, videoSinkAdapter, videoSinkConfig);
        if (ret < 0) {
            Log.e(TAG, "NativeSetRemoteVideoRender error, ret is : " + ret);
        }
        this.mNativeEngineLock.unlock();
        return 0;
    }

    @Override
    public int setLocalVideoCanvas(LMVideoCanvas canvas) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        this.mVideoStreamSender.setLocalVideoCanvas(canvas);
        this.mNativeEngineLock.unlock();
        return 0;
    }

    @Override
    public int setLocalVideoCanvasMirrorMode(int mode) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.mVideoStreamSender.setLocalVideoCanvasMirrorMode(mode);
        if (ret < 0) {
            Log.e(TAG, "NativeSetLocalVideoMirrorMode error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // 摄像头
    @Override
    public boolean checkCameraIsExist(int cameraIndex) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return false;
        }
        boolean result = VideoStreamSender.checkCameraIsExist(cameraIndex);
        this.mNativeEngineLock.unlock();
        return result;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setVideoCaptureConfig(LMVideoCaptureConfig videoCaptureConfig){
        if (videoCaptureConfig == null) {
            return -3;
        }
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.mVideoStreamSender.setVideoCaptureConfig(videoCaptureConfig);
        if (ret < 0) {
            Log.e(TAG, "NativeSetVideoCaptureConfig error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int switchCamera(int cameraId) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret =this.mVideoStreamSender.switchCameraWithId(cameraId);
        if (ret < 0) {
            Log.e(TAG, "NativeSwitchCamera error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int startVideoCapture(){
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.mVideoStreamSender.startVideoCapture();
        int state = 1;
        int errorCode = 0;

        if (ret < 0) {
            Log.e(TAG, "NativeStartVideoCapture error, ret is : " + ret);
            ret = -2;
            state = 3;
            errorCode = 5;
        }
        // on local video state changed
        if (mListener != null) {
            mListener.onLocalVideoStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    @Override
    public void stopVideoCapture() {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return;
        }

        this.mVideoStreamSender.stopVideoCapture();

        int state = 0;
        int errorCode = 0;

        // on local video state changed
        if (mListener != null) {
            mListener.onLocalVideoStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
    }

    // 音频
    private boolean mIsSetAudioCaptureConfig = false;
    private boolean mIsSetAudioEncoderConfig = false;

    // Return: <0 error; >=0 ok.
    @Override
    public int setAudioCaptureConfig(LMAudioCaptureConfig audioCaptureConfig) {

        //重复调用直接返回
        if (this.mIsSetAudioCaptureConfig) {
            return 0;
        }
        if (audioCaptureConfig == null) {
            return -3;
        }
        this.mIsSetAudioCaptureConfig = true;
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }

        int ret = this.mAudioStreamSender.setAudioCaptureConfig(audioCaptureConfig);

        if (ret < 0) {
            Log.e(TAG, "NativeSetAudioCaptureConfig error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int startAudioCapture(){
        this.mNativeEngineLock.lock();

        // Default capture config; the encoder config follows it.
        LMAudioCaptureConfig audioCaptureConfig = new LMAudioCaptureConfig();
        // The encoder config is built from the same capture object, so the sample rate, bits per
        // sample, channels and frame duration of 1 all match the capture defaults.
        audioCaptureConfig.audioFrameDuration = 1;
        this.setAudioCaptureConfig(audioCaptureConfig);

        LMAudioEncoderConfig audioEncoderConfig = new LMAudioEncoderConfig(audioCaptureConfig.sampleRate,
                audioCaptureConfig.bitsPerSample,
                audioCaptureConfig.channels,
                audioCaptureConfig.audioFrameDuration,
                1);
        // With a valid handle this reports audio state 2 to the listener first, so a successful
        // start produces the sequence state 2 and then state 1.
        this.setAudioEncoderConfig(audioEncoderConfig);

        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        // On failure, -2 is returned and the listener gets state 3 with error 4, separate from
        // error 5 used for encoder failures.
        int ret = this.mAudioStreamSender.startAudioCapture();

        int state = 1;
        int errorCode = 0;
        if (ret < 0) {
            Log.e(TAG, "NativeStartAudioCapture error, ret is : " + ret);
            ret = -2;
            state = 3;
            errorCode = 4;
        }
        if (mListener != null) {
            mListener.onLocalAudioStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int stopAudioCapture() {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        this.mAudioStreamSender.stopAudioCapture();

        int state = 0;
        int errorCode = 0;
        if (mListener != null) {
            mListener.onLocalAudioStateChanged(state, errorCode);
        }
        this.mNativeEngineLock.unlock();
        return 0;
    }

    // Start: 音频
    @Override
    public int setAudioScenario(int audioScenario){
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetAudioScenario(this.mNativeLlamaEnginePtr,audioScenario);
        if (ret < 0) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_setAudioScenario error, ret is : " + ret);
            return -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    @Override
    public int setLocalAudioCaptureVolume(int volume) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.mAudioStreamSender.setLocalAudioCaptureVolume(volume);
        if (ret < 0) {
            Log.e(TAG, "NativeSetLocalAudioCaptureVolume error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    @Override
    public int getLocalAudioCaptureVolume() {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int volume = this.mAudioStreamSender.getLocalAudioCaptureVolume();
        this.mNativeEngineLock.unlock();
        return volume;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int setRemoteAudioPlaybackVolume(int volume) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeSetRemoteAudioPlaybackVolume(this.mNativeLlamaEnginePtr, volume);
        if (ret < 0) {
            Log.e(TAG, "NativeSetRemoteAudioPlaybackVolume error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    // Return: <0 error; >=0 ok.
    @Override
    public int getRemoteAudioPlaybackVolume() {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeGetRemoteAudioPlaybackVolume(this.mNativeLlamaEnginePtr);
        if (ret < 0) {
            Log.e(TAG, "NativeGetRemoteAudioPlaybackVolume error, ret is : " + ret);
            ret = -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }
    // End: 音频

    // Return: <0 error; >=0 ok.
    @Override
    public int startNetworkDetection(boolean testUplink,
                                     int uplinkBandwidth,
                                     boolean testDownlink,
                                     int downlinkBandwidth) {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeStartNetworkDetection(this.mNativeLlamaEnginePtr, testUplink, uplinkBandwidth, testDownlink, downlinkBandwidth);
        if (ret < 0){
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_startNetworkDetection error, ret is : " + ret);
            return -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    @Override
    public int stopNetworkDetection() {
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return -1;
        }
        int ret = this.NativeStopNetworkDetection(this.mNativeLlamaEnginePtr);
        if (ret < 0){
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native_stopNetworkDetection error, ret is : " + ret);
            return -2;
        }
        this.mNativeEngineLock.unlock();
        return ret;
    }

    /**
     * Reads the handle and flag without taking the lock. It returns false once the handle is -1,
     * whatever the last publish call set.
     */
    public boolean isPushingVideoStream() {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return false;
        }
        return mIsPushingVideoStream;
    }

    /**
     * Same as the video check, gating microphone frames in onMicrophoneOutputFrame.
     */
    public boolean isPushingAudioStream() {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return false;
        }
        return mIsPushingAudioStream;
    }

    @Override
    public void onCameraError(int errorCode) {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return ;
        }

        int state = 3;
        // on local video state changed
        if (mListener != null) {
            mListener.onLocalVideoStateChanged(state, errorCode);
        }
    }

    @Override
    public void onCameraOutputFirstFrame(
            int videoWidth, int videoHeight, int videoRotation) {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return;
        }

        if (mListener != null) {
            LMVideoFrameInfo videoFrameInfo = new LMVideoFrameInfo(videoWidth, videoHeight, videoRotation);
            mListener.onFirstLocalVideoFrameCaptured(videoFrameInfo);
        }
    }

    @Override
    public void onCameraOutputFrame(int videoWidth,
                                    int videoHeight,
                                    int videoRotation,
                                    int videoFps,
                                    boolean mirrored,
                                    int textureId,
                                    EGLContext eglContext,
                                    float[] transformMatrix) {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return;
        }

        //视频帧推流
        if (isPushingVideoStream()) {
            LMVideoFrame videoFrame;
            videoFrame = new LMVideoFrame(9, 3);
            videoFrame.setWidth(videoWidth);
            videoFrame.setHeight(videoHeight);
            videoFrame.setRotation(videoRotation);
            videoFrame.setMirror(mirrored);
            videoFrame.setEGLContext(eglContext);
            videoFrame.setTextureId(textureId);
            videoFrame.setTextureMatrix(transformMatrix);

            // Each pushed frame takes the pending SEI payload while the count is positive. For
            // example, a count of 2 puts it on the next two frames and leaves the third without
            // it. The count drops even if the push below is dropped.
            if (this.mSeiRepeatCount > 0 && this.mSeiData != null && this.mSeiData.length > 0) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not reached in practice; the decoded text is used only for the log.
                    Log.i(TAG, "seiData: " + new String(this.mSeiData, "UTF-8")  + ", seiRepeatCount: " + this.mSeiRepeatCount);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The frame wraps the stored copy without copying. A later sendSEIMessage replaces
                // the reference rather than changing these bytes.
                videoFrame.setExternalDataInfo(ByteBuffer.wrap(this.mSeiData));
                --this.mSeiRepeatCount;
            }

            // The result is ignored: a frame refused because the lock is busy or native code fails
            // is not retried.
            this.pushExternalVideoFrame(videoFrame);
        }
    }

    @Override
    public void onCameraNeedSetVideoEncoderConfig() {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return ;
        }

        //把视频请求的编码参数 设置
        this.setVideoEncoderConfig(this.mVideoEncoderConfig);
    }

    @Override
    public void onMicrophoneError(int errorCode, String description) {

        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return;
        }

        int state = 3;
        // on local audio state changed
        if (mListener != null) {
            mListener.onLocalAudioStateChanged(state, errorCode);
        }
    }

    @Override
    public void onMicrophoneOutputFirstFrame(
            int sampleRate, int bitsPerSample, int channelCount) {
        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return ;
        }

        if (mListener != null) {
            LMAudioFrameInfo audioFrameInfo = new LMAudioFrameInfo(
                    sampleRate, channelCount, bitsPerSample, 0, 0);
            mListener.onFirstLocalAudioFrameCaptured(audioFrameInfo);
        }
    }

    @Override
    public void onMicrophoneOutputFrame(
            byte[] pcmData, int length, long timestamp_ms) {

        if (this.mNativeLlamaEnginePtr == -1L) {
            Log.e(TAG, "native engine is invalid");
            return;
        }
        //音频帧推流
        if (isPushingAudioStream()) {
            this.pushExternalAudioFrame(pcmData, timestamp_ms);
        }
    }

    @Override
    public void setRenderedFrameInfo(LMRemoteStreamKey streamKey, RenderedFrameInfo info) {
        if (info == null) {
            return;
        }
        this.mNativeEngineLock.lock();
        if (this.mNativeLlamaEnginePtr == -1L) {
            this.mNativeEngineLock.unlock();
            Log.e(TAG, "native engine is invalid");
            return;
        }
        this.NativeSetRenderedFrameInfo(this.mNativeLlamaEnginePtr, streamKey, info);
        this.mNativeEngineLock.unlock();
    }

    /**
     * Must run on the EGL thread. Null or an unrecognised type gives a fresh unshared context, an
     * android EGLContext or an EglBase gives a context shared with it, and a javax.microedition
     * context is only logged, leaving mRootEglBase unchanged.
     */
    private void initEglContext(Object eglContext) {
        if (eglContext == null) {
            mRootEglBase = new EglBase14(null, EglBase.CONFIG_PLAIN);
            return;
        }
        if (eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
            Log.e(TAG, "do not support eglContext type: javax.microedition.khronos.egl.EGLContext, eglContext: "
                    + eglContext);
        } else if (eglContext instanceof EGLContext) {
            mRootEglBase = new EglBase14(new EglBase14.Context((EGLContext) eglContext), EglBase.CONFIG_PLAIN);
        } else if (eglContext instanceof EglBase) {
            mRootEglBase = new EglBase14((EglBase14.Context) ((EglBase) eglContext).getEglBaseContext(),
                    EglBase.CONFIG_PLAIN);
        } else {
            mRootEglBase = new EglBase14(null, EglBase.CONFIG_PLAIN);
        }
    }

    @Override
    public void onMicrophoneOutputAudioEncoderConfig(){
        return;
    }

    /**
     * Static and returns the new engine handle; the constructor treats 0 as failure.
     */
    private static native long NativeCreateEngine(Context context,
                                                  LMEngineConfig engineProfile,
                                                  ILMEngineEventHandler eventHandler,
                                                  String customParameter,
                                                  LMSDKMonitor monitor);
    /**
     * Static; doDestroy calls it once with the handle it has just taken out of the field.
     */
    private static native void NativeDestroyEngine(long nativeEnginePtr);
    private native int NativeSetExternalAsyncRenderMode(
            long nativeEnginePtr, int videoRenderType);
    private native void NativeSetRenderedFrameInfo(
            long nativeEnginePtr, LMRemoteStreamKey room_user_stream_key,
            RenderedFrameInfo renderedMediaFrameInfo);
    private native int NativeSetRuntimeParameters(
            long nativeEnginePtr, String parameters);
    private native void NativeSetAppState(
            long nativeEnginePtr, String state);
    private native int NativeRegisterVideoFrameObserver(
            long nativeEnginePtr, ILMVideoFrameObserver videoFrameObserver);
    private native int NativeRegisterAudioFrameObserver(
            long nativeEnginePtr, ILMAudioFrameObserver audioFrameObserver);
    private native int NativeSetVideoRenderType(long nativeEnginePtr, int rendererType);
    private native int NativeSetVideoSourceType(long nativeEnginePtr, int videoSourceType);
    private native int NativeSetAudioRenderType(long nativeEnginePtr, int audioRendererType);
    private native int NativeSetAudioSourceType(long nativeEnginePtr, int audioSourceType);
    private native int NativeJoinRoom(long nativeEnginePtr,
                                      LMLocalStreamKey localStreamKey,
                                      LMRoomConfig roomConfig,
                                      LMServerConfig serverConfig);
    private native int NativeLeaveRoom(long g_pointer, LMLocalStreamKey stream_key);
    private native int NativeSendUserMessage(long nativeEnginePtr,
                                             LMRemoteStreamKey remote_stream_key,
                                             String message,
                                             int isReliable);
    private native int NativeSendUserBinaryMessage(long nativeEnginePtr, LMRemoteStreamKey remote_stream_key, byte[] message, int isReliable);
    private native int NativePublishStream(long nativeEnginePtr, int mediaStreamType);
    private native int NativeUnpublishStream(long nativeEnginePtr, int mediaStreamType);
    private native int NativeSubscribeStream(long nativeEnginePtr,
                                             LMRemoteStreamKey remoteStreamKey,
                                             int mediaStreamType);
    private native int NativeUnsubscribeStream(
            long nativeEnginePtr,
            LMRemoteStreamKey remoteStreamKey,
            int mediaStreamType);
    private native int NativePauseAllSubscribedStream(
            long nativeEnginePtr, String room_id, int pauseResumeControlMediaType);
    private native int NativeResumeAllSubscribedStream(
            long nativeEnginePtr, String room_id, int pauseResumeControlMediaType);
    private native int NativePullExternalAudioFrame(long nativeEnginePtr, LMAudioFrame audioFrame);
    private native int NativePushExternalVideoFrame(
            long nativeEnginePtr, LMVideoFrame videoFrame);
    private native int NativePushExternalAudioFrame(
            long nativeEnginePtr, byte[] audioFrame, long timestamp);
    private native int NativeSetVideoEncoderConfig(
            long nativeEnginePtr, LMVideoEncoderConfig videoEncoderConfig);
    private native int NativeSetAudioEncoderConfig(
            long nativeEnginePtr, LMAudioEncoderConfig audioEncoderConfig);
    private native void NativeSetupRemoteVideo(long nativeEnginePtr,
                                               LMRemoteStreamKey remoteStreamKey,
                                               SurfaceView videoCanvas,
                                               int renderMode);
    private native void NativeDestroyRemoteVideo(
            long nativeEnginePtr, LMRemoteStreamKey remoteStreamKey);
    private native int NativeSetRemoteVideoRender(long nativeEnginePtr,
                                                   LMRemoteStreamKey remoteStreamKey,
                                                   ILMVideoSink videoSink,
                                                   LMRemoteVideoSinkConfig videoSinkConfig);

    private native int NativeSetRemoteAudioPlaybackVolume(long nativeEnginePtr, int volume);
    private native int NativeGetRemoteAudioPlaybackVolume(long nativeEnginePtr);
    private native int NativeStartNetworkDetection(long nativeEnginePtr,
                                                    boolean testUplink,
                                                    int uplinkBandwidth,
                                                    boolean testDownlink,
                                                    int downlinkBandwidth);
    private native int NativeStopNetworkDetection(long nativeEnginePtr);
    private native int NativeRegisterHttpService(ILMHttpService.Callback callback, long nativeEnginePtr, ILMHttpService ILMHttpService);
    private native void NativeNotifyHttpCallBack(long nativeEnginePtr,  int responseCode, String result);
    private native int NativeSetAudioScenario(long nativeEnginePtr,int scenario);

    @Override
    public int registerHttpService(ILMHttpService ILMHttpService) {
        return -1;
    }

    @Override
    public int setExternalAsyncRenderMode(int mode) {
        return -1;
    }
    /**
     * Inner class, so it reads the outer handle and lock. Each response is passed to native code
     * under the lock and dropped when the engine is already invalid.
     */
    class HttpCallback implements ILMHttpService.Callback{
        @Override
        public void onResponse(int responseCode, String result) {
            Log.i(TAG,"+ onResponse" + result);
            mNativeEngineLock.lock();
            if (mNativeLlamaEnginePtr == -1L) {
                mNativeEngineLock.unlock();
                Log.e(TAG, "native engine is invalid");
                return;
            }
            NativeNotifyHttpCallBack(mNativeLlamaEnginePtr, responseCode, result);
            mNativeEngineLock.unlock();
        }
    }

}
