/*
 * Runs the camera on a dedicated HandlerThread that also owns the GL context, the OES texture and
 * the SurfaceTexture. Public calls are synchronized and reach that thread through
 * ThreadUtils.invokeAtFrontUninterruptibly, which runs the task there and blocks until it is done.
 * startVideoCapture checks permission and camera, then opens everything on that thread. From then
 * on each camera frame arrives in onFrameAvailable on the same thread, goes to the listener as a
 * texture, and is drawn to the view when a valid surface existed at start. Changing canvas,
 * capture config or camera while capturing restarts capture so the new values take effect.
 */
package com.bytedance.llama.cllama.engine.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.bytedance.cloudgame.realx.base.ThreadUtils;
import com.bytedance.llama.cllama.engine.LMConstants;
import com.bytedance.llama.cllama.engine.LMEngineImpl;
import com.bytedance.llama.cllama.engine.LMVideoCanvas;
import com.bytedance.llama.cllama.engine.LMVideoCaptureConfig;
import com.bytedance.llama.cllama.engine.camera.gles.GLContext;
import com.bytedance.llama.cllama.engine.camera.gles.GLRender;

import java.util.List;

/**
 * Captures the camera into an OES texture on its own GL thread (sharing the engine's root EGL
 * context), hands each frame to the listener and draws it into the local canvas when one is set.
 * Camera ids are CAMERA_ID_FRONT (0) and CAMERA_ID_BACK (1).
 */
public class VideoStreamSender implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "Llama: [VideoStreamSender]";

    private final Context mContext;
    private final HandlerThread mThread;
    private final Handler mHandler;
    private volatile VideoStreamSenderListener mListener;
    private LMVideoCaptureConfig mConfig = new LMVideoCaptureConfig();
    private LMVideoCanvas mCanvas;
    /**
     * MIRROR_MODE_RENDER mirrors front-camera frames both for the listener and on screen, while
     * MIRROR_MODE_NONE leaves every frame unmirrored.
     */
    private int mMirrorMode = LMConstants.MIRROR_MODE_RENDER;
    /**
     * Guarded by the instance lock. It is true only between a successful startVideoCapture and the
     * next stopVideoCapture.
     */
    private boolean mCapturing;

    // GL thread only
    private GLContext mGlContext;
    private GLRender mRender;
    private SurfaceTexture mSurfaceTexture;
    private Camera mCamera;
    /**
     * The preview size actually chosen from the camera's list, or the configured size when the
     * camera lists none.
     */
    private int mWidth;
    private int mHeight;
    /**
     * A VIDEO_ROTATION_* code taken from the sensor orientation, fixed when capture opens.
     */
    private int mRotation;
    private boolean mFront;
    /**
     * Set on every open, so the listener gets onCameraOutputFirstFrame once per capture session,
     * including after a restart.
     */
    private boolean mFirstFrame;
    /**
     * True only when a valid surface existed at open. Without one, frames reach the listener but
     * are never drawn.
     */
    private boolean mOnScreen;
    /**
     * Reused for each frame's transform matrix. The listener gets a clone, so the next frame
     * cannot overwrite what it holds.
     */
    private final float[] mMatrix = new float[16];

    /**
     * The engine and file directory are not kept. The camera thread starts here and runs until
     * release.
     */
    public VideoStreamSender(LMEngineImpl engine, Context context, String fileDir) {
        mContext = context;
        mThread = new HandlerThread("llama_camera_thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void addCallback(VideoStreamSenderListener listener) {
        mListener = listener;
    }

    public void removeCallback() {
        mListener = null;
    }

    /**
     * Stops capture first, so the camera and GL objects are freed on the camera thread before it
     * quits.
     */
    public void release() {
        stopVideoCapture();
        mThread.quitSafely();
    }

    /** The Camera index whose facing matches the id, -1 when there is none. */
    private static int cameraIndex(int cameraId) {
        // Any id other than CAMERA_ID_FRONT, including out-of-range ones, looks for a back-facing
        // camera.
        int facing = cameraId == LMConstants.CAMERA_ID_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with that facing, so on a device with two back cameras the
        // lower index wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public static boolean checkCameraIsExist(int cameraId) {
        return cameraIndex(cameraId) >= 0;
    }

    /**
     * The canvas is read only when capture opens, so a running capture is restarted to draw into
     * the new view.
     */
    public synchronized void setLocalVideoCanvas(LMVideoCanvas canvas) {
        mCanvas = canvas;
        restartIfCapturing();
    }

    public synchronized int setLocalVideoCanvasMirrorMode(int mode) {
        // Any other code is rejected and leaves the current mode in place.
        if (mode != LMConstants.MIRROR_MODE_NONE && mode != LMConstants.MIRROR_MODE_RENDER) {
            return -1;
        }
        mMirrorMode = mode;
        return 0;
    }

    public synchronized int setVideoCaptureConfig(LMVideoCaptureConfig config) {
        if (config.width <= 0 || config.height <= 0 || config.fps <= 0) {
            return -1;
        }
        // The object is kept rather than copied, so a later switchCameraWithId writes its cameraId
        // into this same object.
        mConfig = config;
        VideoStreamSenderListener listener = mListener;
        if (listener != null) {
            // The listener is told before any restart, while the lock is still held.
            listener.onCameraNeedSetVideoEncoderConfig();
        }
        restartIfCapturing();
        return 0;
    }

    public synchronized int switchCameraWithId(int cameraId) {
        // A camera that does not exist is refused, leaving the current id and any running capture
        // unchanged.
        if (!checkCameraIsExist(cameraId)) {
            return -1;
        }
        mConfig.cameraId = cameraId;
        restartIfCapturing();
        return 0;
    }

    /**
     * Stop and start happen in one locked call. If the restart fails, capture stays stopped and
     * the listener gets the error.
     */
    private void restartIfCapturing() {
        if (mCapturing) {
            stopVideoCapture();
            startVideoCapture();
        }
    }

    public synchronized int startVideoCapture() {
        // A call while already capturing counts as success and does not reopen the camera.
        if (mCapturing) {
            return 0;
        }
        int error = 0;
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            error = LMConstants.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION;
        } else if (cameraIndex(mConfig.cameraId) < 0) {
            error = LMConstants.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND;
        }
        if (error == 0) {
            // Config and view are read under the lock and passed in, so the camera thread works on
            // one snapshot.
            final LMVideoCaptureConfig config = mConfig;
            final SurfaceView view = mCanvas == null ? null : mCanvas.view;
            final int[] result = new int[1];
            // Runs the open on the camera thread and waits for it. The one-element array carries
            // the error code back out of the lambda.
            ThreadUtils.invokeAtFrontUninterruptibly(mHandler,
                    () -> result[0] = openOnGlThread(config, view));
            error = result[0];
        }
        // Every failure, whether permission, missing camera or open error, goes to the listener
        // and returns -1, leaving mCapturing false.
        if (error != 0) {
            VideoStreamSenderListener listener = mListener;
            if (listener != null) {
                listener.onCameraError(error);
            }
            return -1;
        }
        mCapturing = true;
        return 0;
    }

    private int openOnGlThread(LMVideoCaptureConfig config, SurfaceView view) {
        try {
            Surface surface = view == null ? null : view.getHolder().getSurface();
            // No view, or a surface that is not yet valid, gives an off-screen context, so frames
            // still reach the listener but are never drawn.
            boolean offScreen = surface == null || !surface.isValid();
            mGlContext = new GLContext(surface, offScreen);
            mGlContext.initGL();
            mRender = new GLRender();
            mRender.initGL();
            mOnScreen = !offScreen;
            if (!offScreen) {
                // The renderer is sized to the view as it is at open, and resize is not called
                // again until capture reopens.
                mRender.resize(view.getWidth(), view.getHeight());
            }
            // The camera writes into the renderer's texture through this SurfaceTexture. Its frame
            // callbacks are delivered on the camera thread's handler.
            mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
            mSurfaceTexture.setOnFrameAvailableListener(this, mHandler);

            int index = cameraIndex(config.cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            mCamera = Camera.open(index);
            Camera.Parameters parameters = mCamera.getParameters();
            // Uses the size nearest the configured one, keeping the configured size only when the
            // camera gives no list.
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), config.width, config.height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                mWidth = size.width;
                mHeight = size.height;
            } else {
                mWidth = config.width;
                mHeight = config.height;
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
            mRotation = rotationCode(info.orientation);
            mFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mFirstFrame = true;
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "open camera failed: " + e);
            closeOnGlThread();
            return LMConstants.LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE;
        }
    }

    /** The supported size nearest in area to the wanted one, either orientation. */
    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        // Only areas are compared, so a 360x640 size matches as well as 640x360. For example,
        // wanting 640x360 (230400) from 640x480 (307200) and 352x288 (101376): 640x480 is 76800
        // away against 129024, so it wins.
        int wanted = width * height;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // The strict less-than keeps the first of two equally near sizes.
            if (best == null || Math.abs(size.width * size.height - wanted) < Math.abs(best.width * best.height - wanted)) {
                best = size;
            }
        }
        return best;
    }

    /** VIDEO_ROTATION_* code for a camera orientation in degrees. */
    private static int rotationCode(int degrees) {
        // Orientations other than 90, 180 and 270 fall back to no rotation.
        switch (degrees) {
            case 90: return LMConstants.VIDEO_ROTATION_90;
            case 180: return LMConstants.VIDEO_ROTATION_180;
            case 270: return LMConstants.VIDEO_ROTATION_270;
            default: return LMConstants.VIDEO_ROTATION_0;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Ignores callbacks from a SurfaceTexture that a restart has replaced, and callbacks
        // arriving after close.
        if (surfaceTexture != mSurfaceTexture || mGlContext == null) {
            return;
        }
        // updateTexImage latches the newest camera frame into the texture and needs the GL context
        // current. That context belongs to this thread, and the matrix is read only after the
        // latch.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mMatrix);
        // Only front cameras are mirrored, so a back camera is never mirrored, even in
        // MIRROR_MODE_RENDER.
        boolean mirrored = mFront && mMirrorMode == LMConstants.MIRROR_MODE_RENDER;
        VideoStreamSenderListener listener = mListener;
        if (listener != null) {
            if (mFirstFrame) {
                listener.onCameraOutputFirstFrame(mWidth, mHeight, mRotation);
                mFirstFrame = false;
            }
            // The frame rate reported is the configured one, not a measured rate.
            listener.onCameraOutputFrame(mWidth, mHeight, mRotation, mConfig.fps, mirrored,
                    mRender.getTextureId(), mGlContext.getEglContext(), mMatrix.clone());
        }
        LMVideoCanvas canvas = mCanvas;
        // Drawing needs both a canvas and a surface that was valid at open. The canvas is read
        // without the lock.
        if (canvas != null && mOnScreen) {
            mRender.drawFrame(mWidth, mHeight, mRotation, canvas.renderMode, mirrored);
            mGlContext.eglSwapBuffers();
        }
    }

    public synchronized void stopVideoCapture() {
        // Stopping while not capturing does nothing.
        if (!mCapturing) {
            return;
        }
        mCapturing = false;
        // Clears the flag first, then closes on the camera thread and waits, so the camera has
        // been released when this returns.
        ThreadUtils.invokeAtFrontUninterruptibly(mHandler, this::closeOnGlThread);
    }

    /**
     * Frees the camera first, so it stops writing into the texture, and then the SurfaceTexture,
     * renderer and context. Each one is nulled, so a repeated call or a call after a partial open
     * skips what is already gone.
     */
    private void closeOnGlThread() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mRender != null) {
            mRender.destroyGL();
            mRender = null;
        }
        if (mGlContext != null) {
            mGlContext.destroyGL();
            mGlContext = null;
        }
    }
}
