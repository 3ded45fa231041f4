/*
 * Holds one process-wide keyboard, created lazily through a holder class. prepare must run before
 * setListener: a listener set earlier is dropped, not kept. setVisible does nothing before
 * prepare. prepare adds a hidden, full-size KeyboardView to the given container and shows it only
 * on setVisible(true). release detaches the listener, removes the view and clears both fields, so
 * a later prepare builds a new keyboard.
 */
package com.volcengine.keyboard;

import android.view.View;
import android.widget.FrameLayout;

import com.volcengine.androidcloud.common.log.AcLog;

public class VeVirtualKeyboard {
    public static final String TAG = "VeVirtualKeyboard";

    private KeyboardView mKeyboardView;
    private FrameLayout mContainer;

    private VeVirtualKeyboard() {
    }

    public static VeVirtualKeyboard getInstance() {
        return VirtualKeyboardHolder.instance;
    }

    /**
     * Only the first call creates the view; later calls leave it, and mContainer, in the original
     * container.
     */
    public void prepare(FrameLayout container) {
        if (mKeyboardView == null) {
            mContainer = container;
            // The keyboard view is created with the container's context.
            mKeyboardView = new KeyboardView(mContainer.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mContainer.addView(mKeyboardView, layoutParams);
            // The keyboard starts hidden and appears only when setVisible(true) is called.
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    public void setListener(Listener keyEventListener) {
        if (mKeyboardView != null) {
            mKeyboardView.setListener(keyEventListener);
        }
    }

    public void setVisible(boolean visible) {
        AcLog.d(TAG, "setVisible" + visible);
        if (visible) {
            if (mKeyboardView != null) {
                mKeyboardView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mKeyboardView != null) {
                mKeyboardView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        if (mKeyboardView != null) {
            // Clearing the listener first stops key events from reaching the old listener after
            // release.
            mKeyboardView.setListener(null);
        }
        if (mContainer != null && mKeyboardView != null) {
            mContainer.removeView(mKeyboardView);
        }
        mContainer = null;
        mKeyboardView = null;
    }

    public interface Listener {
        void onClickEvent(int keycode, int action);
    }

    private static class VirtualKeyboardHolder {
        /**
         * The JVM creates this on the first getInstance call, and class initialisation runs once
         * even across threads.
         */
        private static final VeVirtualKeyboard instance = new VeVirtualKeyboard();
    }
}
