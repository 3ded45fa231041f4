package com.volcengine.cloudcore.common.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent;
import com.volcengine.vegame.virtualinputsuite.core.VirtualInputSuiteViewKt;

/**
 * Touch coordinates from the screen to the stream: fractions (0..1) of the view or of the video shown in it.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the point (view coordinates of the event's source) lies inside the view on screen. */
    public static boolean isInViewPort(View view, float x, float y) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // false means the view is fully clipped. rect holds the visible part in root-view
        // coordinates, and the point is compared with it as given.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // The casts truncate toward zero. Rect.contains excludes the right and bottom edges.
        return rect.contains((int) x, (int) y);
    }

    /**
     * The pointer at {@code pointerIndex} as fractions of the view's size; {@code clamp} keeps them in 0..1
     * (the virtual input suite's conversion).
     */
    public static BriefMotionEvent transform2BriefMotionEvent(View view, MotionEvent event, int pointerIndex,
                                                              boolean clamp) {
        // Before layout the size is 0. Returning null avoids dividing by zero.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        if (clamp) {
            return VirtualInputSuiteViewKt.transform2BriefMotionEvent(view, event, pointerIndex);
        }
        // These fractions are not clamped, so a pointer outside the view gives values below 0 or
        // above 1.
        return BriefMotionEvent.obtain().set(event.getX(pointerIndex) / view.getWidth(),
                event.getY(pointerIndex) / view.getHeight(), event.getActionMasked(), event.getPointerId(pointerIndex),
                event.getPointerId(event.getActionIndex()), event.getPressure(pointerIndex));
    }

    /**
     * The pointer as fractions of the video frame: the frame ({@code videoSize} = {width, height}) is
     * fitted centred in the view, turned by {@code videoRotation} degrees (0, 90, 180, 270); with
     * {@code flipped} the two axes are swapped. Points outside the frame give null.
     */
    public static BriefMotionEvent transform2BriefMotionEvent(View view, MotionEvent event, int pointerIndex,
                                                              boolean flipped, int videoRotation, int[] videoSize) {
        int viewW = view.getWidth();
        int viewH = view.getHeight();
        if (viewW == 0 || viewH == 0 || videoSize == null || videoSize.length < 2
                || videoSize[0] == 0 || videoSize[1] == 0) {
            return null;
        }
        // Example: video 1280x720 at rotation 0 in a 1080x1080 view gives scale = min(0.84375,
        // 1.5) = 0.84375 and a shown area of 1080x607.5. That makes top 236.25, so a touch at
        // y=540 gives fy=0.5.
        boolean sideways = videoRotation == 90 || videoRotation == 270;
        float frameW = sideways ? videoSize[1] : videoSize[0];
        float frameH = sideways ? videoSize[0] : videoSize[1];
        float scale = Math.min(viewW / frameW, viewH / frameH);
        float shownW = frameW * scale;
        float shownH = frameH * scale;
        float left = (viewW - shownW) / 2f;
        float top = (viewH - shownH) / 2f;
        float fx = (event.getX(pointerIndex) - left) / shownW;
        float fy = (event.getY(pointerIndex) - top) / shownH;
        // Touches on the bars around the fitted frame give null. The edges 0 and 1 count as
        // inside.
        if (fx < 0 || fx > 1 || fy < 0 || fy > 1) {
            return null;
        }
        float x;
        float y;
        // Maps the displayed fractions back onto the unturned frame. For example, at 90 the
        // display's top-left corner (0,0) becomes (0,1). Any value other than 90, 180 or 270 is
        // treated as 0.
        switch (videoRotation) {
            case 90:
                x = fy;
                y = 1 - fx;
                break;
            case 180:
                x = 1 - fx;
                y = 1 - fy;
                break;
            case 270:
                x = 1 - fy;
                y = fx;
                break;
            default:
                x = fx;
                y = fy;
                break;
        }
        // The swap is applied after the rotation mapping.
        if (flipped) {
            float t = x;
            x = y;
            y = t;
        }
        return BriefMotionEvent.obtain().set(x, y, event.getActionMasked(), event.getPointerId(pointerIndex),
                event.getPointerId(event.getActionIndex()), event.getPressure(pointerIndex));
    }
}
