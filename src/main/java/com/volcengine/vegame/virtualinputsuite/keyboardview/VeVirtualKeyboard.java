/*
 * Holds one shared full-keyboard view and manages its life inside a caller's FrameLayout. prepare
 * must run first: until it does, setListener and setVisible do nothing and isVisible returns
 * false. The view starts hidden, and setVisible switches it between VISIBLE and GONE. release
 * detaches the listener, removes the view and clears both fields, so a later prepare builds a new
 * view.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class VeVirtualKeyboard {

    public static final String TAG = "VeVirtualKeyboard";

    public interface Listener {
        void onClickEvent(int virtualKeyCode, int innerKeyCode, String keyText, int keyAction);
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the single instance
     * is created lazily and exactly once.
     */
    private static class VirtualKeyboardHolder {
        private static final VeVirtualKeyboard instance = new VeVirtualKeyboard();
    }

    public static VeVirtualKeyboard getInstance() {
        return VirtualKeyboardHolder.instance;
    }

    private VeVirtualKeyboard() {
    }

    private KeyboardView mKeyboardView;

    private FrameLayout mContainer;

    /**
     * A repeated call changes nothing. The existing view, and the container reference, stay with
     * the container it was first added to.
     */
    public void prepare(FrameLayout container) {
        if (mKeyboardView == null) {
            mContainer = container;
            mKeyboardView = new KeyboardView(mContainer.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            );
            mContainer.addView(mKeyboardView, layoutParams);
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * A listener passed before prepare or after release is dropped, not stored for a later view.
     */
    public void setListener(Listener listener) {
        if (mKeyboardView != null) {
            mKeyboardView.setListener(listener);
        }
    }

    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible" + visible);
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
        return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each step checks for null, so this also works when nothing was prepared. Afterwards, prepare
     * may attach a new view to a different container.
     */
    public void release() {
        if (mKeyboardView != null) {
            mKeyboardView.setListener(null);
        }
        if (mContainer != null && mKeyboardView != null) {
            mContainer.removeView(mKeyboardView);
        }
        mContainer = null;
        mKeyboardView = null;
    }
}
