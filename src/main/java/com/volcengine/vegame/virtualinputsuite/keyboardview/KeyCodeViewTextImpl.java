/*
 * A text key whose label can switch between a default text and a shift text. The constructor
 * builds an empty frame; initView must then inflate the layout, set the label and size, and show
 * the unpressed look. Until then, the update methods return without doing anything.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

public class KeyCodeViewTextImpl extends FrameLayout implements KeycodeView {

    private TextView mTextView;
    private FrameLayout mBackground;
    private String mShiftText;
    private String mDefaultText;


    public KeyCodeViewTextImpl(Context context) {
        this(context, null);
    }

    public KeyCodeViewTextImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyCodeViewTextImpl(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("CustomViewStyleable")
    public void initView( String defaultText, String shiftText, int defaultTextSize) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keycode_text, this);
        mTextView = findViewById(R.id.tv_code);
        mBackground = findViewById(R.id.fl_bg);
        mShiftText = shiftText;
        mDefaultText = defaultText;
        mTextView.setText(defaultText);
        // setTextSize with one argument treats the value as scaled pixels (sp).
        mTextView.setTextSize(defaultTextSize);
        updatePressState(false);
    }

    @Override
    public void updatePressState(boolean isPressed) {
        if (mTextView == null) return;
        if (mBackground == null && TextUtils.isEmpty(mShiftText)) return;
        // Each state sets the text colour and the background frame's drawable together, so the two
        // stay matched.
        if (isPressed) {
            mTextView.setTextColor(getResources().getColor(R.color.text_press_color));
            mBackground.setBackgroundResource(R.drawable.keyboard_bg_presss);
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.text_default_color));
            mBackground.setBackgroundResource(R.drawable.keyboard_bg_default);
        }
    }

    @Override
    public void updateShiftState(boolean isShift) {
        if (mTextView == null) return;
        if (mBackground == null) return;
        // The shown text swaps, but getText keeps returning the default text, so click events
        // report the same label in either shift state.
        if (isShift) {
            mTextView.setText(mShiftText);
        } else {
            mTextView.setText(mDefaultText);
        }
    }

    public String getText() {
        return mDefaultText;
    }

    public int getDrawable() {
        // text keys have no drawable
        return -1;
    }
}
