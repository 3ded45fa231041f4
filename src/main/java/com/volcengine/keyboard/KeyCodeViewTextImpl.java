/*
 * Displays a keyboard key as a text label with a normal text and an optional shift text. Unlike
 * the image key, the constructors inflate nothing: initView must be called first, and until then
 * both update methods return early because mTextView is null. A press recolours the text and swaps
 * the inner frame's background. A shift change swaps the label between the two texts.
 */
package com.volcengine.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

public class KeyCodeViewTextImpl extends FrameLayout implements KeycodeView {
    private String mShiftText;
    private String mDefaultText;
    private TextView mTextView;
    private FrameLayout mBackground;

    public KeyCodeViewTextImpl(@NonNull Context context) {
        this(context, null);
    }

    public KeyCodeViewTextImpl(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyCodeViewTextImpl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates on every call, so calling it twice would add a second copy of the layout.
     */
    public void initView(String text, String shiftText, int textSize) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keycode_text, this);
        mTextView = findViewById(R.id.tv_code);
        mBackground = findViewById(R.id.fl_bg);
        mShiftText = shiftText;
        mDefaultText = text;
        mTextView.setText(text);
        mTextView.setTextSize(textSize);
        // Applies the unpressed colour and background straight after setup.
        updatePressState(false);
    }

    @Override
    public void updatePressState(boolean isPress) {
        if (mTextView == null) {
            return;
        }
        if (mBackground == null && TextUtils.isEmpty(mShiftText)) {
            return;
        }
        if (isPress) {
            mTextView.setTextColor(getResources().getColor(R.color.text_press_color));
            mBackground.setBackgroundResource(R.drawable.keyboard_bg_presss);
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.text_default_color));
            mBackground.setBackgroundResource(R.drawable.keyboard_bg_default);
        }
    }

    @Override
    public void updateShiftState(boolean isShift) {
        if (mTextView == null) {
            return;
        }
        if (mBackground == null) {
            return;
        }
        // KeyboardView registers for shift updates only keys whose shift text is non-empty, so no
        // registered key is blanked here.
        if (isShift) {
            mTextView.setText(mShiftText);
        } else {
            mTextView.setText(mDefaultText);
        }

    }

    @Override
    public int getDrawable() {
        // text keys have no drawable
        return -1;
    }

    @Override
    public String getText() {
        // Returns the normal text even while the shift text is being shown.
        return mDefaultText;
    }
}
