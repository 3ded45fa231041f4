/*
 * Shows one cloud phone stream inside a container the caller supplies, and sends touches on it to
 * the touch event service. The constructor reads the config and looks up services. init adds a
 * SurfaceView or TextureView, attaches text input, subscribes to stream events and adds this view
 * to the container. release undoes those steps on the main thread. The first matching stream event
 * hands the view to ContainerProcessor and starts a delay probe that repeats every 2 s. Touches
 * also probe, and both kinds share one throttle. updatePhoneViewSize sets the size again after
 * layout, orientation, render mode or stream size changes.
 */
package com.volcengine.cloudcore.service.view;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameEvent;
import com.volcengine.cloudcore.common.databus.event.StreamVideoSizeChangeEvent;
import com.volcengine.cloudcore.common.databus.event.UserPublishStreamEvent;
import com.volcengine.cloudcore.common.databus.event.VideoFramePlayStateChangedEvent;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.WeakHandler;
import com.volcengine.cloudcore.engine.bytertcengine.TouchDelayDetectProxy;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.ServiceContainer;
import com.volcengine.cloudcore.service.ime.TextInputServiceImpl;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.mountservice.MountServiceManager;

import java.util.HashMap;
import java.util.Map;

public class CloudPhoneView extends FrameLayout implements WeakHandler.Callback {

    private static final String TAG = "CloudPhoneView";

    private final CloudContext mCloudContext;
    private final PodInfo.MediaInfo mMediaInfo;
    private final ViewGroup mContainer;
    /**
     * True when media_provider is "llama". shouldHandleEvent then accepts events for any uid
     * instead of only pod_user_id.
     */
    private final boolean mLlamaEngine;
    private final TextInputServiceImpl mTextInputManager;
    private final TouchEventServiceImpl mTouchEventService;
    private final TouchDelayDetectProxy mTouchDelayDetectProxy;
    protected final Handler mHandler;
    private final ContainerProcessor mContainerProcessor;
    /**
     * A message that reposts itself to drive the delay probe while the user is not touching.
     */
    private static final int MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH = 103;
    /**
     * A touch triggers a probe only if at least 1000 ms have passed since the last probe of either
     * kind.
     */
    private static final long DETECT_DELAY_INTERVAL_WHEN_TOUCH = 1000;
    /**
     * Period of the idle probe. handleMessage reposts every 2000 ms, but the probe is skipped when
     * any probe ran less than 2000 ms earlier.
     */
    private static final long DETECT_DELAY_INTERVAL_WITHOUT_TOUCH = 2000;
    /**
     * Both probe paths share this value, so touch probes and idle probes throttle each other. Its
     * start value of 0 lets the first probe through.
     */
    private long lastDetectTime = 0L;

    /**
     * Created in init. release uses it to drop all four subscriptions at once.
     */
    private DataBus.SubscriberHelper mSubscriberHelper;

    protected View mRenderView;
    /**
     * Lets only the first matching stream event set up the view. addRenderView resets it whenever
     * it creates a new render view.
     */
    private boolean mHasSetupVideoView;
    /**
     * Starts from the media info rotation and changes in setOrientation. dispatchTouchEvent treats
     * 1 as portrait.
     */
    private int mOrientation;

    private int mVideoRenderMode;
    /**
     * Set to (360 - videoRotation) % 360 by remoteVideoSizeChanged. It is passed to the engine and
     * decides whether touches are rotated.
     */
    private int mVideoRotation;
    private int mVideoRotationMode;

    public CloudPhoneView(CloudContext context, PodInfo.MediaInfo mediaInfo,
                          ViewGroup container) {
        // The view is built with the container's context, but it is only added to the container in
        // init.
        super(container.getContext());
        mCloudContext = context;
        mMediaInfo = mediaInfo;
        mContainer = container;
        mOrientation = Rotation.from(mediaInfo.rotation).orientation;

        mLlamaEngine = TextUtils.equals(mediaInfo.media_provider, "llama");
        final ServiceContainer serviceContainer = context.getServiceContainer();
        mTextInputManager = serviceContainer.requireService(TextInputServiceImpl.class);
        mTouchEventService = serviceContainer.requireService(TouchEventServiceImpl.class);
        mTouchDelayDetectProxy = serviceContainer.requireService(TouchDelayDetectProxy.class);
        mHandler = new WeakHandler(this);

        CloudConfig config = context.getCloudConfig();
        // The argument depends only on whether the service type equals 2. The processor returned
        // here does the sizing in calculate and the first-frame setup.
        mContainerProcessor = ContainerProcessor.create(config.getServiceType() == 2);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Being focusable in touch mode and requesting focus lets key input reach this view.
        requestFocus();
        mVideoRenderMode = config.getVideoRenderMode();
        mVideoRotationMode = config.getVideoRotationMode();
        AcLog.d(TAG, "CloudPhoneView: VideoRenderMode=" + mVideoRenderMode + ", VideoRotationMode=" + mVideoRotationMode);
    }

    public void init() {
        // The render view exists before any subscription is made, so every stream event handler
        // finds mRenderView set.
        addRenderView();
        CloudConfig config = mCloudContext.getCloudConfig();
        mTextInputManager.attachInputView(mMediaInfo.pod_user_id, this, config.isEnableLocalKeyboard());
        mSubscriberHelper = mCloudContext.getDataBus().getSubscriberHelper(this);
        // Any of three events can start setup. The first one with a matching uid wins, and later
        // ones return false.
        mSubscriberHelper.subscribe("userPublishStream", (UserPublishStreamEvent event) -> {
            final boolean ret = onFirstRemoteVideoFrameArrived(event.uid);
            AcLog.i(TAG, "onUserPublishStream uid " + event.uid + " type " + event.type + " ret " + ret);
        });
        mSubscriberHelper.subscribe("firstRemoteVideoFrame", (FirstRemoteVideoFrameEvent event) -> {
            final boolean ret = onFirstRemoteVideoFrameArrived(event.uid);
            AcLog.i(TAG, "onFirstRemoteVideoFrame uid " + event.uid + " width " + event.width + " height " + event.height + getRenderViewLocation() + " ret " + ret);
        });
        mSubscriberHelper.subscribe("videoFramePlayStateChanged", (VideoFramePlayStateChangedEvent event) -> {
            // Only play state 1 counts. Other states short-circuit to false and leave
            // mHasSetupVideoView unchanged.
            final boolean ret = event.state == 1 && onFirstRemoteVideoFrameArrived(event.uid);
            AcLog.i(TAG, "onVideoFramePlayStateChanged uid " + event.uid + ", state " + event.state + getRenderViewLocation() + " ret " + ret);
        });
        mSubscriberHelper.subscribe("remoteVideoSizeChanged", (StreamVideoSizeChangeEvent event) -> {
            // Read from the config on each event rather than from mVideoRotationMode.
            int videoRotationMode = config.getVideoRotationMode();
            boolean autoRotation = (videoRotationMode == 1);
            if (!shouldHandleEvent(event.uid) || !autoRotation) {
                return;
            }

            int old = event.videoRotation;
            // Turns the stream rotation the opposite way: 90 gives 270, 270 gives 90, and 0 gives
            // (360 - 0) % 360 = 0.
            int degree = (360 - event.videoRotation) % 360;
            mVideoRotation = degree;
            // Sends the engine the current render mode together with the new rotation.
            mCloudContext.getICoreEngine().updateVideoRenderMode(mMediaInfo.room_id, mMediaInfo.pod_user_id, mVideoRenderMode, degree);
            AcLog.d(TAG, "onRemoteVideoSizeChanged: " + old + "-->" + degree);
        });
        mContainer.addOnLayoutChangeListener(mOnContainerLayoutChangeListener);
        attachToContainer();
    }

    /**
     * Returns true only for the first event whose uid passes shouldHandleEvent. That call lets
     * ContainerProcessor set up the view and posts the first idle probe at once, and handleMessage
     * then keeps it repeating.
     */
    private boolean onFirstRemoteVideoFrameArrived(String uid) {
        if (!shouldHandleEvent(uid)) {
            return false;
        }
        if (mHasSetupVideoView) {
            return false;
        }
        mHasSetupVideoView = true;
        mContainerProcessor.processFirstVideoFrame(uid, this);
        mHandler.sendEmptyMessage(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH);
        return true;
    }


    /**
     * Runs updatePhoneViewSize on every container layout change. That method returns 0 only when
     * it set new layout params, so the container is invalidated only then.
     */
    private final View.OnLayoutChangeListener mOnContainerLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Returns 0 when new layout params were set, so sizeChanged is true only in that case.
            boolean sizeChanged = updatePhoneViewSize() == 0;
            if (sizeChanged) {
                mContainer.invalidate();
            }
            AcLog.v(TAG, "onLayoutChange: sizeChanged = " + sizeChanged
                    + ", new = [" + left + "," + top + "," + right + "," + bottom + "]"
                    + ", old = [" + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom + "]");
        }
    };

    public void release() {
        // All teardown runs as one task on the main thread. Removing the handler message first
        // ends the repeating probe, because only handleMessage reposts it.
        final Runnable runnable = () -> {
            mHandler.removeMessages(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH);
            mContainer.removeOnLayoutChangeListener(mOnContainerLayoutChangeListener);
            mTextInputManager.detachInputView(mMediaInfo.pod_user_id, this);
            removeRenderView();
            detachFromContainer();
            mSubscriberHelper.unsubscribe();
        };
        SDKContext.getExecutorsService().executeMain(runnable);
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * A fixed config rotation, meaning anything other than null or AUTO_ROTATION, overrides the
     * requested orientation; otherwise the request is used. The change is reported either way. The
     * view is re-added and resized only when rotation is automatic and mVideoRotationMode is 0.
     * For example, AUTO_ROTATION with mode 0 lays the view out again, while mode 1 only reports.
     */
    public void setOrientation(int orientation) {
        final Rotation configRotation = mCloudContext.getCloudConfig().getRotation();
        AcLog.d(TAG, "setOrientation: " + mMediaInfo.pod_user_id + ", config.rotation=" + configRotation
                + ", videoRotationMode=" + mVideoRotationMode
                + ", " + Rotation.valueOf(mOrientation) + "-->" + Rotation.valueOf(orientation));
        boolean configRotate = configRotation != null && configRotation != Rotation.AUTO_ROTATION;
        boolean videoRotate = mVideoRotationMode == 0;
        int oldOrientation = mOrientation;
        Rotation rotation;
        if (configRotate) {
            mOrientation = configRotation.orientation;
            rotation = configRotation;
        } else {
            rotation = Rotation.AUTO_ROTATION;
            mOrientation = orientation;
        }

        Map<String, Object> map = new HashMap<>(4);
        map.put("rotationMode", rotation.data);
        map.put("videoRotationMode", mVideoRotationMode);
        map.put("oldRotation", oldOrientation);
        map.put("currentRotation", mOrientation);
        SDKContext.getMonitorService().reportCategory("event_setOrientation", map);

        if (configRotate || !videoRotate) {
            return;
        }
        // Posted to the container's message queue. The view is removed, resized while detached,
        // then added back and the container redrawn.
        mContainer.post(() -> {
            mContainer.removeView(CloudPhoneView.this);
            updatePhoneViewSize();
            mContainer.addView(CloudPhoneView.this);
            mContainer.invalidate();
        });
    }

    /**
     * When true, touches go through normal child dispatch instead of being sent to the cloud
     * phone.
     */
    private boolean interceptTouch;

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
        AcLog.v(TAG, "setInterceptTouch: " + interceptTouch + ", " + mMediaInfo.pod_user_id);
    }

    public View getRenderView() {
        return mRenderView;
    }

    public CloudContext getCloudContext() {
        return mCloudContext;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH) {
            // Clears any queued copy before reposting, so only one repeat is pending even if
            // onFirstRemoteVideoFrameArrived posted again.
            mHandler.removeMessages(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH);
            sendDelayDetectWithoutTouch();
            mHandler.sendEmptyMessageDelayed(MSG_SEND_DETECT_DELAY_WITHOUT_TOUCH, DETECT_DELAY_INTERVAL_WITHOUT_TOUCH);
        }
    }

    private void attachToContainer() {
        mContainer.addView(this);
    }

    private void detachFromContainer() {
        mContainer.removeView(this);
    }

    /**
     * Always returns 0. The local layout is updated first, then the engine gets the new mode with
     * the last known video rotation.
     */
    public int updateVideoRenderMode(int videoRenderMode) {
        this.mVideoRenderMode = videoRenderMode;
        updatePhoneViewSize();
        mCloudContext.getICoreEngine().updateVideoRenderMode(mMediaInfo.room_id, mMediaInfo.pod_user_id, mVideoRenderMode, mVideoRotation);
        return 0;
    }

    public int getVideoRenderMode() {
        return mVideoRenderMode;
    }

    /**
     * Only the aspect ratio matters. A 720x1280 stream reported as 1080x1920 has the ratio 0.5625
     * both ways, so it is ignored and mMediaInfo keeps 720x1280. A different ratio stores the new
     * size and lays the view out again on the container's queue.
     */
    public void updateViewSize(int width, int height) {
        if (mMediaInfo.width == width && mMediaInfo.height == height) {
            return;
        }
        // a new size with the same aspect ratio needs no relayout
        float oldRatio = (float) mMediaInfo.width / mMediaInfo.height;
        float newRatio = (float) width / height;
        // Two ratios that differ by no more than 0.001 count as equal.
        float thr = 0.001f;
        if (Math.abs(oldRatio - newRatio) <= thr) {
            return;
        }
        mMediaInfo.height = height;
        mMediaInfo.width = width;
        mContainer.post(() -> {
            updatePhoneViewSize();
            mContainer.invalidate();
        });
    }

    /**
     * Only stores the mode and always returns 0. setOrientation and dispatchTouchEvent read it
     * later.
     */
    public int setVideoRotationMode(int videoRotationMode) {
        this.mVideoRotationMode = videoRotationMode;
        AcLog.d(TAG, "setVideoRotationMode: mode=" + mVideoRotationMode);
        return 0;
    }

    public int getVideoRotationMode() {
        return mVideoRotationMode;
    }

    /**
     * With the llama provider every uid passes. Otherwise a uid must equal pod_user_id, and null
     * matches only a null pod_user_id.
     */
    private boolean shouldHandleEvent(String uid) {
        if (mLlamaEngine) {
            return true;
        }
        return TextUtils.equals(uid, mMediaInfo.pod_user_id);
    }

    /**
     * Returns 0 when new layout params were set, and 1 when the current ones already match. Mode 0
     * sizes the view to the point from ContainerProcessor.calculate. Any other mode fills the
     * parent, centred, and the reported point stays (-1, -1). The size is reported to monitoring
     * either way, but VideoStreamSize is posted only when the params change.
     */
    private int updatePhoneViewSize() {
        Point screenPoint = new Point(-1, -1);
        final ViewGroup.LayoutParams oldLayoutParams = getLayoutParams();

        if (mVideoRenderMode == 0) {
            Point videoSize = screenPoint = mContainerProcessor.calculate(mOrientation, mMediaInfo.width, mMediaInfo.height, mContainer);
            if (oldLayoutParams == null || oldLayoutParams.width != videoSize.x || oldLayoutParams.height != videoSize.y) {
                ViewGroup.LayoutParams lp = new LayoutParams(videoSize.x, videoSize.y, Gravity.CENTER);
                setLayoutParams(lp);
            } else {
                reportRenderViewRealSize(oldLayoutParams, screenPoint);
                return 1;
            }
        } else {
            if (oldLayoutParams == null || oldLayoutParams.width != LayoutParams.MATCH_PARENT || oldLayoutParams.height != LayoutParams.MATCH_PARENT) {
                ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                setLayoutParams(lp);
            } else {
                reportRenderViewRealSize(oldLayoutParams, screenPoint);
                return 1;
            }
        }

        MountServiceManager.getInstance().eventChannel.postSticky("VideoStreamSize", screenPoint);
        AcLog.d(TAG, "updatePhoneViewSize: " + mMediaInfo.pod_user_id + ", " + screenPoint.x + ", " + screenPoint.y);
        reportRenderViewRealSize(oldLayoutParams, screenPoint);
        return 0;
    }

    /**
     * When the view has no layout params yet, -1024 is reported for its width and height.
     */
    private void reportRenderViewRealSize(final ViewGroup.LayoutParams oldLayoutParams, Point screenPoint) {
        Map<String, Object> map = LogCollectionUtil.createMap(
                LogCollectionUtil.Category("video_render_height", screenPoint.y),
                LogCollectionUtil.Category("video_render_width", screenPoint.x),
                LogCollectionUtil.Category("layoutHeight", null != oldLayoutParams ? oldLayoutParams.height : -1024),
                LogCollectionUtil.Category("layoutWidth", null != oldLayoutParams ? oldLayoutParams.width : -1024)
        );
        SDKContext.getMonitorService().reportCategory("event_renderViewRealSize", map);
    }

    /**
     * Reused on every touch to pass the stream width and height, possibly swapped.
     */
    private final int[] streamSize = new int[2];

    /**
     * Example: with lastDetectTime at 5000 ms, a touch at 5600 ms is skipped, and one at 6000 ms
     * probes and moves lastDetectTime to 6000.
     */
    private void sendDelayDetectWhenTouch() {
        final long now = System.currentTimeMillis();
        if (now - lastDetectTime >= DETECT_DELAY_INTERVAL_WHEN_TOUCH) {
            lastDetectTime = now;
            mTouchDelayDetectProxy.detectDelay(mMediaInfo.pod_user_id);
        }
    }

    private void sendDelayDetectWithoutTouch() {
        final long now = System.currentTimeMillis();
        if (now - lastDetectTime >= DETECT_DELAY_INTERVAL_WITHOUT_TOUCH) {
            lastDetectTime = now;
            mTouchDelayDetectProxy.detectDelay(mMediaInfo.pod_user_id);
        }
    }

    /**
     * Unless touches are intercepted or land on the text input view, every touch is consumed here
     * and sent to the cloud phone instead of reaching child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            return super.dispatchTouchEvent(ev);
        }
        if (mTextInputManager.hitsTextInputView(mMediaInfo.pod_user_id, ev)) {
            return super.dispatchTouchEvent(ev);
        }
        sendDelayDetectWhenTouch();

        streamSize[0] = mMediaInfo.width;
        streamSize[1] = mMediaInfo.height;

        boolean portrait = (mOrientation == 1);
        // Swaps width and height when the stream's shape disagrees with the orientation. For
        // example, 1920x1080 in portrait becomes 1080x1920.
        if ((portrait && mMediaInfo.width > mMediaInfo.height || (!portrait && mMediaInfo.width < mMediaInfo.height))) {
            streamSize[0] = mMediaInfo.height;
            streamSize[1] = mMediaInfo.width;
        }

        boolean noRotation = true;
        // Touches are rotated only in rotation mode 1 with a video rotation of 90 or 270. In every
        // other mode noRotation stays true.
        if (mVideoRotationMode == 1) {
            noRotation = (mVideoRotation == 90 || mVideoRotation == 270) ? false : true;
        }
        int ts = (int) System.currentTimeMillis();// 统一时间戳
        mTouchDelayDetectProxy.touchDelay(ts);
        AcLog.d(TAG, "sendMotionEvent" + ev);
        mTouchEventService.sendMotionEvent(mMediaInfo.pod_user_id, ev, mRenderView, mVideoRenderMode, streamSize, !noRotation, ts);
        return true;
    }

    /**
     * These callbacks only log. removeRenderView detaches them when the SurfaceView goes away.
     */
    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            AcLog.d(TAG, "surfaceCreated holder " + holder.hashCode() + getRenderViewLocation());
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            AcLog.d(TAG, "surfaceChanged: size: (" + w + "," + h + ") holder " + holder.hashCode() + getRenderViewLocation());
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            AcLog.d(TAG, "surfaceDestroyed: holder: " + holder.hashCode() + getRenderViewLocation());
        }
    };

    /**
     * Replaces any earlier render view and clears mHasSetupVideoView, so the next matching stream
     * event sets up the new view.
     */
    private void addRenderView() {
        removeRenderView();
        addView(mRenderView = createRenderView(mCloudContext.getCloudConfig().getRenderViewType()));
        mHasSetupVideoView = false;
        AcLog.d(TAG, "addRenderView" + getRenderViewLocation());
    }

    /**
     * Unhooks the listener that matches the view type before removal, so a detached view no longer
     * calls back into this class.
     */
    private void removeRenderView() {
        if (mRenderView != null) {
            AcLog.d(TAG, "removeRenderView " + mRenderView);
            if (mRenderView instanceof SurfaceView) {
                ((SurfaceView) mRenderView).getHolder().removeCallback(mCallback);
            } else if (mRenderView instanceof TextureView) {
                ((TextureView) mRenderView).setSurfaceTextureListener(null);
            }
            removeView(mRenderView);
            mRenderView = null;
        }
    }

    /**
     * Type 1 gives a TextureView; any other value gives a SurfaceView with a translucent format.
     * Both fill this view and are centred.
     */
    private View createRenderView(int renderViewType) {
        AcLog.d(TAG, "createRenderView: renderViewType=" + renderViewType);
        View renderView;
        if (renderViewType != 1) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            renderView = surfaceView;
            surfaceView.getHolder().addCallback(mCallback);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            TextureView textureView = new TextureView(getContext());
            renderView = textureView;
            textureView.setSurfaceTextureListener(createSurfaceTextureListener());
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        renderView.setLayoutParams(layoutParams);
        return renderView;
    }

    private String getRenderViewLocation() {
        return "";
    }

    /**
     * Every callback only logs. The listener is cleared in removeRenderView.
     */
    private TextureView.SurfaceTextureListener createSurfaceTextureListener() {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                AcLog.d(TAG, "onSurfaceTextureAvailable: surface=" + surface + ", width=" + width + ", height=" + height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                AcLog.d(TAG, "onSurfaceTextureSizeChanged: surface=" + surface + ", width=" + width + ", height=" + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                AcLog.d(TAG, "onSurfaceTextureDestroyed: surface=" + surface);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                AcLog.d(TAG, "onSurfaceTextureUpdated: surface=" + surface);
            }
        };
    }
}
