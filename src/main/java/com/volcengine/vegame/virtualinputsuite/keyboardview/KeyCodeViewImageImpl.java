/*
 * An image key that inflates its layout in the constructor. init then stores the normal and
 * pressed image and background resources, sizes the icon, and shows the unpressed state.
 * updatePressState swaps the image and background together, and shift has no effect. getText and
 * getDrawable supply the label and the normal image sent with click events.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

public class KeyCodeViewImageImpl extends FrameLayout implements KeycodeView {

    private int mDefaultRes, mPressRes;
    private int mDefaultBackground, mPressBackground;
    private ImageView mCodeView;
    private String mText;

    public KeyCodeViewImageImpl(@NonNull Context context) {
        this(context, null);
    }

    public KeyCodeViewImageImpl(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyCodeViewImageImpl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the constructor, so mCodeView exists before init is called.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keycode_image, this);
        mCodeView = findViewById(R.id.img_code);
    }

    public void init(int defaultRes, int pressRes, int defaultBackground, int pressBackground, String defaultText, int width, int height) {
        mDefaultRes = defaultRes;
        mPressRes = pressRes;
        mDefaultBackground = defaultBackground;
        mPressBackground = pressBackground;
        // Width and height are given in dp and converted to pixels for the inner icon only; the
        // key's outer size comes from the layout parameters its parent sets.
        ViewGroup.LayoutParams layoutParams = mCodeView.getLayoutParams();
        layoutParams.width = ViewUtil.viewDpToPx(width);
        layoutParams.height = ViewUtil.viewDpToPx(height);
        mText = defaultText;
        mCodeView.setLayoutParams(layoutParams);
        // Applies the resources just stored so the key first appears unpressed.
        updatePressState(false);
    }

    @Override
    public void updatePressState(boolean isPressed) {
        if (isPressed) {
            setBackgroundResource(mPressBackground);
            mCodeView.setImageResource(mPressRes);
        } else {
            setBackgroundResource(mDefaultBackground);
            mCodeView.setImageResource(mDefaultRes);
        }
    }

    @Override
    public void updateShiftState(boolean isShift) {

    }

    public String getText() {
        return mText;
    }

    /**
     * Returns the normal image even while the key is pressed.
     */
    public int getDrawable() {
        return mDefaultRes;
    }
}
