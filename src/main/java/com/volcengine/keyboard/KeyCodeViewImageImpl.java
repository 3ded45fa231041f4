/*
 * Displays a keyboard key as an icon on a background, with one image and background pair for the
 * normal state and one for the pressed state. The constructor inflates the layout. init stores the
 * four resource ids, sizes the icon in dp and applies the normal look. updatePressState swaps the
 * image and the background together. Shift changes are ignored, getDrawable reports the normal
 * icon and getText is always empty.
 */
package com.volcengine.keyboard;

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
    private ImageView mCodeView;

    /**
     * The four resource ids stay 0 until init runs, so a press update before init passes 0 to both
     * setters.
     */
    private int mDefaultRes;
    private int mPressRes;
    private int mDefaultBackground;
    private int mPressBackground;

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

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keycode_image, this);
        mCodeView = findViewById(R.id.img_code);
    }

    //图标
    public void init(int defaultRes, int pressRes, int defaultBackground, int pressBackground, int widthDp, int heightDp) {
        mDefaultRes = defaultRes;
        mPressRes = pressRes;
        mDefaultBackground = defaultBackground;
        mPressBackground = pressBackground;
        // Reuses the params from the inflated layout and changes only the icon's size, not the
        // key's own size.
        ViewGroup.LayoutParams layoutParams = mCodeView.getLayoutParams();
        layoutParams.width = ViewUtil.viewDpToPx(widthDp);
        layoutParams.height = ViewUtil.viewDpToPx(heightDp);
        mCodeView.setLayoutParams(layoutParams);
        // Applies the normal look at once, so the key is drawn correctly before any touch.
        updatePressState(false);

    }

    @Override
    public void updatePressState(boolean isPress) {
        if (isPress) {
            this.setBackgroundResource(mPressBackground);
            mCodeView.setImageResource(mPressRes);
        } else {
            this.setBackgroundResource(mDefaultBackground);
            mCodeView.setImageResource(mDefaultRes);
        }
    }

    @Override
    public void updateShiftState(boolean isShift) {
        //Do nothing
    }

    @Override
    public int getDrawable() {
        return mDefaultRes;
    }

    @Override
    public String getText() {
        return "";
    }

}
