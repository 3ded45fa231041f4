/*
 * Sizes the render view inside its container and sets up rendering once the first video frame is
 * decoded, in one of two ways chosen by create: a cloud-phone strategy or a cloud-game strategy.
 * Callers use calculate to get a width/height Point that fits the video's aspect ratio into the
 * container's current size, and processFirstVideoFrame to bind the render view to the core engine.
 * Both strategies replace a zero video dimension with the matching container dimension before
 * scaling. The phone strategy samples once, at construction, whether the device is natively
 * landscape and reshapes every result by it; the game strategy keeps no state.
 */
package com.volcengine.cloudcore.service.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.common.SDKContext;

/**
 * Both subclasses are private nested classes, so create is the only way to get an instance.
 */
abstract class ContainerProcessor {

    /**
     * true gives the phone strategy and false the game strategy; each call builds a new object, so
     * a phone strategy's landscape-device flag reflects the display at the moment of this call.
     */
    public static ContainerProcessor create(boolean isCloudPhone) {
        return isCloudPhone ? new PhoneProcessor() : new GameProcessor();
    }

    /**
     * Returns width in x and height in y, in pixels; the view's current getWidth/getHeight bound
     * the result, and both are 0 before the view has been laid out.
     */
    public abstract Point calculate(int rotation, int videoWidth, int videoHeight, View view);

    public abstract void processFirstVideoFrame(String uid, CloudPhoneView cloudPhoneView);

    private static final class PhoneProcessor extends ContainerProcessor {
        private static final String TAG = "PhoneProcessor";

        /**
         * Set once in the constructor; when true, calculate reorders every result so that x is the
         * longer side.
         */
        private final boolean mLandscapeDevice;

        public PhoneProcessor() {
            mLandscapeDevice = isLandscapeDevice();
        }

        /**
         * 计算视窗宽高
         *
         * @param videoRotation 视频旋转角度
         * @param videoWidth    视频宽
         * @param videoHeight   视频高
         * @param view          视窗
         * @return 视窗宽高
         */
        @Override
        public Point calculate(int videoRotation, int videoWidth, int videoHeight, View view) {
            final Point result = new Point();
            // 1 表示横屏视频
            final boolean videoLandscape = videoRotation == 1;
            int containerWidth = view.getWidth();
            int containerHeight = view.getHeight();
            // A missing video size borrows the container's, e.g. width 0 in a 1080x2400 container
            // becomes 1080, so the ratio below never divides by a zero video size.
            if (videoWidth == 0) {
                AcLog.e(TAG, "calculate: pod width is 0.");
                videoWidth = containerWidth;
            }

            if (videoHeight == 0) {
                AcLog.e(TAG, "calculate: pod height is 0.");
                videoHeight = containerHeight;
            }

            boolean videoSwap = false;
            // Brings the video into a common frame: portrait-shaped (width <= height) when the
            // rotation flag says landscape, landscape-shaped otherwise; the container is reshaped
            // by the same rule next, so the two ratios below compare like with like.
            if ((videoLandscape && videoWidth > videoHeight) || (!videoLandscape && videoWidth < videoHeight)) {
                int temp = videoHeight;
                videoHeight = videoWidth;
                videoWidth = temp;
                videoSwap = true;
            }

            boolean containerSwap = false;
            int fitWidth = containerWidth;
            int fitHeight = containerHeight;
            // The container gets the same reshaping as the video, and containerSwap records it so
            // the result can be turned back into the container's own orientation.
            if ((videoLandscape && containerWidth > containerHeight) ||
                    (!videoLandscape && containerWidth < containerHeight)) {
                fitWidth = containerHeight;
                fitHeight = containerWidth;
                containerSwap = true;
            }

            // Used only in the log line below.
            float videoRatio = videoWidth * 1.0F / videoHeight;
            float containerWidthRatio = fitWidth * 1.0F / videoWidth;
            float containerHeightRatio = fitHeight * 1.0F / videoHeight;
            // Scales by the smaller ratio so the whole video fits inside. Example: landscape flag,
            // video 1920x1080 becomes 1080x1920, container 2400x1080 becomes 1080x2400; ratios are
            // 1.0 and 1.25, so the else branch gives 1080x1920, swapped back to 1920x1080.
            if (containerWidthRatio > containerHeightRatio) {
                result.x = (int) (containerHeightRatio * videoWidth);
                result.y = fitHeight;
            } else {
                result.x = fitWidth;
                result.y = (int) (containerWidthRatio * videoHeight);
            }

            if (containerSwap) {
                int tempX = result.x;
                result.x = result.y;
                result.y = tempX;
            }

            // On a natively landscape device the result is always landscape-shaped, e.g. 1080x1920
            // becomes 1920x1080, whatever the rotation flag was.
            if (mLandscapeDevice) {
                int longSide = Math.max(result.x, result.y);
                int shortSide = Math.min(result.x, result.y);
                result.x = longSide;
                result.y = shortSide;
            }
            // The video width and height logged here are the values after any swap above.
            AcLog.i(TAG, "calculate: " +
                    "[Rotation] video=" + Rotation.valueOf(videoRotation) +
                    " activity=" + SDKContext.getDisplayRotation() +
                    ",[Video] w=" + videoWidth +
                    " h=" + videoHeight +
                    " w/h=" + videoRatio +
                    " swap=" + videoSwap +
                    ",[Container] w=" + containerWidth +
                    " h=" + containerHeight +
                    " w/h=" + ((float) containerWidth / containerHeight) +
                    " swap=" + containerSwap +
                    ",[Result] w=" + result.x +
                    " h=" + result.y +
                    " w/h=" + ((float) result.x / result.y));
            // The container swap above is undone before returning, so the caller gets the fitted
            // size in the container's own orientation.
            return result;
        }

        /**
         * 第一帧解码完成，处理画面适配
         *
         * @param uid             云机uid
         * @param cloudPhoneView 视窗
         */
        @Override
        public void processFirstVideoFrame(String uid, CloudPhoneView cloudPhoneView) {
            // Binds the render view for this uid first; the orientation handling that follows
            // applies only when the rotation mode is 1.
            CloudContext cloudContext = cloudPhoneView.getCloudContext();
            View container = cloudPhoneView.getContainer();
            View renderView = cloudPhoneView.getRenderView();
            int renderMode = cloudPhoneView.getVideoRenderMode();
            int rotationMode = cloudPhoneView.getVideoRotationMode();

            // 设置RenderView
            cloudContext.getICoreEngine().setupVideoView(uid, renderView, renderMode);

            // 处理旋转
            if (1 == rotationMode) {
                Context context = container.getContext();
                // The orientation is requested only if it differs from sensor portrait, so
                // repeated first frames do not re-request the same orientation.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT != activity.getRequestedOrientation()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    Pair<Integer, String> warning = ErrorCode.WARNING_UNEXPECTED_CONTEXT_TYPE;
                    // The warning's code and message come from the ErrorCode pair; -1 and an empty
                    // string fill the remaining arguments.
                    cloudContext.getDataBus().notifyOnWarning(warning.first, warning.second, -1, "");
                }
            }
        }

        /**
         * 获取容器宽高属性
         *
         * @param container 容器
         * @return 适当的容器size, 竖屏: 宽 < 高
         */
        private Point getProperContainerSize(View container) {
            // Only the PORTRAIT display rotation keeps the container's width and height in order;
            // any other rotation returns them swapped.
            Rotation display = SDKContext.getDisplayRotation();
            if (display == Rotation.PORTRAIT) {
                return new Point(container.getWidth(), container.getHeight());
            }
            return new Point(container.getHeight(), container.getWidth());
        }

        /**
         * 是横屏设备
         *
         * @return true 横屏设备
         */
        private boolean isLandscapeDevice() {
            // True only when the display reports PORTRAIT rotation yet the real screen is wider
            // than tall; e.g. a real size of 2560x1600 gives true, 1080x2400 gives false.
            Rotation display = SDKContext.getDisplayRotation();
            WindowManager windowManager =
                    (WindowManager) SDKContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windowManager.getDefaultDisplay().getRealSize(size);
            boolean landscapeDevice = Rotation.PORTRAIT == display && size.x > size.y;
            AcLog.d(TAG, "isLandscapeDevice: " + landscapeDevice);
            return landscapeDevice;
        }
    }


    /**
     * When the container's shape matches the video's rotation flag, fills one container axis and
     * lets the other follow the video ratio; otherwise falls back to fit-inside scaling.
     */
    private static final class GameProcessor extends ContainerProcessor {
        private static final String TAG = "GameProcessor";

        GameProcessor() {
        }

        /**
         * 计算视窗宽高
         * 针对云游戏场景优化的计算视窗宽高的方法，可以最大程度的填充视窗
         *
         * @param videoRotation 视频旋转角度
         * @param videoWidth    视频宽度
         * @param videoHeight   视频高度
         * @param container           容器视图
         * @return 视窗宽高
         */
        @Override
        public Point calculate(int videoRotation, int videoWidth, int videoHeight, View container) {
            // The container's current size is read here, so an unlaid-out container yields 0 for
            // both.
            int containerWidth = container.getWidth();
            int containerHeight = container.getHeight();
            if (videoWidth == 0) {
                AcLog.e(TAG, "calculate: pod width is 0.");
                videoWidth = containerWidth;
            }

            if (videoHeight == 0) {
                AcLog.e(TAG, "calculate: pod height is 0.");
                videoHeight = containerHeight;
            }
            Point result = new Point();
            boolean videoSwap = false;
            // 1 表示横屏视频
            boolean videoLandscape = videoRotation == 1;
            // 横屏模式，竖屏视频，视窗高，视频适配高充满视窗
            if (videoLandscape && containerWidth > containerHeight) {
                // Height fills the container and width follows the unswapped video ratio without
                // clamping, so the width can exceed the container's. E.g. video 1920x1080 in a
                // 1500x900 container gives 900 high and (int)(900 * 1.7778) = 1600 wide.
                result = calculateViewSizeInLandScape(videoWidth, videoHeight, containerHeight);
            }
            // 竖屏模式，横屏视频，视窗宽，视频适配宽充满视窗
            else if (!videoLandscape && containerHeight > containerWidth) {
                // Width fills the container and height follows the video ratio, e.g. video
                // 1080x1920 in a 1080x2400 container gives 1080x1920; the height is not clamped to
                // the container's.
                result = calculateViewSizeInPortrait(videoWidth, videoHeight, containerWidth);

            } else {
                // Reached when the container's shape disagrees with the rotation flag or is
                // square; the video is reshaped as in the phone strategy but the container is not,
                // then the smaller ratio wins. E.g. landscape flag, video 1920x1080 becomes
                // 1080x1920; container 1080x2400 gives ratios 1.0 and 1.25, so the result is
                // 1080x1920.
                if ((videoLandscape && videoWidth > videoHeight) || (!videoLandscape && videoWidth < videoHeight)) {
                    int temp = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = temp;
                    videoSwap = true;
                }

                float containerWidthRatio = containerWidth * 1.0F / videoWidth;
                float containerHeightRatio = containerHeight * 1.0F / videoHeight;
                if (containerWidthRatio > containerHeightRatio) {
                    result.x = (int) (containerHeightRatio * videoWidth);
                    result.y = containerHeight;
                } else {
                    result.x = containerWidth;
                    result.y = (int) (containerWidthRatio * videoHeight);
                }
            }
            AcLog.i(TAG,
                    "calculate:" +
                            "[Rotation] video=" + Rotation.valueOf(videoRotation) +
                            " activity=" + SDKContext.getDisplayRotation() +
                            ",[Video] w=" + videoWidth +
                            " h=" + videoHeight +
                            " w/h=" + ((float) videoWidth / videoHeight) +
                            " swap=" + videoSwap +
                            ",[Container] w=" + containerWidth +
                            " h=" + containerHeight +
                            " w/h=" + ((float) containerWidth / containerHeight) +
                            ",[Result] w=" + result.x +
                            " h=" + result.y +
                            " w/h=" + ((float) result.x / result.y));
            return result;

        }

        /**
         * 第一帧解码完成，处理画面适配
         *
         * @param uid             云机uid
         * @param cloudPhoneView 视窗
         */
        @Override
        public void processFirstVideoFrame(String uid, CloudPhoneView cloudPhoneView) {
            // Unlike the phone strategy, only binds the render view; the activity's orientation is
            // left untouched.
            CloudContext cloudContext = cloudPhoneView.getCloudContext();
            View renderView = cloudPhoneView.getRenderView();
            int renderMode = cloudPhoneView.getVideoRenderMode();
            // 设置RenderView
            cloudContext.getICoreEngine().setupVideoView(uid, renderView, renderMode);
        }


        /**
         * 横屏模式下计算视窗宽度(游戏场景专用）
         *
         * @param videoWidth      视频宽度
         * @param videoHeight     视频高度
         * @param containerHeight 容器高
         * @return 视窗宽高
         */
        private Point calculateViewSizeInLandScape(int videoWidth, int videoHeight, int containerHeight) {
            AcLog.d(TAG, "videoWidth" + videoWidth + "，videoHeight" + videoHeight);
            Point result = new Point();
            result.y = containerHeight;
            // 视窗宽度
            float scaleRatio = 1.0F * videoWidth / videoHeight;
            // The float product is truncated toward zero, e.g. 900 * 1.7778 gives 1600.
            result.x = (int) (containerHeight * scaleRatio);
            return result;
        }

        /**
         * 竖屏模式下计算视窗高度(游戏场景专用）
         *
         * @param videoWidth     视频宽度
         * @param videoHeight    视频高度
         * @param containerWidth 容器宽
         * @return 视窗宽高
         */
        private Point calculateViewSizeInPortrait(int videoWidth, int videoHeight, int containerWidth) {
            Point result = new Point();
            result.x = containerWidth;
            // 视窗高度
            float scaleRatio = 1.0F * videoHeight / videoWidth;
            // Same truncation as the landscape case, applied to the height.
            result.y = (int) (containerWidth * scaleRatio);
            return result;
        }
    }
}
