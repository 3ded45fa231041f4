/*
 * Base for on-screen keyboard panels that lay key views out in rows inside a ConstraintLayout and
 * report key releases to a listener. A subclass's initView, run from the constructor, must assign
 * constraintLayout and then add keys row by row through the add methods, each of which ends in
 * addCodeView. Each row becomes a horizontal chain between the left and right guidelines, with its
 * top on one of six row guidelines, and linkLast closes the row.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbsKeyboardView extends FrameLayout {

    private final String TAG = "KeyboardView";
    protected ConstraintLayout constraintLayout;
    /**
     * Maps a row index to its key codes in insertion order; the last entry is the key the next one
     * chains to.
     */
    private final Map<Integer, LinkedList<Integer>> DataMap = new HashMap<>();
    /**
     * Maps a key code to its view; adding the same key code twice replaces the earlier view.
     */
    private final Map<Integer, View> viewMap = new HashMap<>();
    /**
     * Holds only text keys created with non-empty shift text, whose labels flip with shift.
     */
    private final List<KeycodeView> mShiftViewList = new ArrayList<>();
    private VeVirtualKeyboard.Listener keyEventListener;


    /**
     * Top anchors for rows 0 to 5; an indexRow outside that range throws when the key is placed.
     */
    private final int[] lineArray = {
            R.id.kb_line0,
            R.id.kb_line1,
            R.id.kb_line2,
            R.id.kb_line3,
            R.id.kb_line4,
            R.id.kb_line5
    };

    public AbsKeyboardView(Context context) {
        this(context, null);
    }

    public AbsKeyboardView(@NonNull Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsKeyboardView(@NonNull Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    abstract void initView();

    /**
     * The shift key gets no shift text itself, so it is not added to mShiftViewList.
     */
    protected void addShiftKey(int indexRow, int key, float horizontalWeight, int textSize, String defaultText) {
        KeyCodeViewTextImpl shiftCodeView = new KeyCodeViewTextImpl(getContext());
        shiftCodeView.initView(defaultText, "", textSize);
        addCodeView(indexRow, horizontalWeight, 32f, key, shiftCodeView, null);
    }



    private void updateShiftKey(boolean shiftState) {
        for (KeycodeView keycodeView : mShiftViewList) {
            keycodeView.updateShiftState(shiftState);
        }
    }

    protected void addKeyCodeImage(int indexRow, int key, int defaultDrawable, int pressDrawable, float horizontalWeight, String defaultText, int width, int height) {
        KeyCodeViewImageImpl keyCodeView = new KeyCodeViewImageImpl(getContext());
        keyCodeView.init(defaultDrawable, pressDrawable, R.drawable.keyboard_bg_default, R.drawable.keyboard_bg_presss, defaultText, width, height);
        addCodeView(indexRow, horizontalWeight, 32f, key, keyCodeView, null);
    }


    protected void addKeyCode(int indexRow, int key, int defaultTextSize, String defaultText, String shiftText) {
        addKeyCode(indexRow, key, 40.285f, defaultTextSize, defaultText, shiftText);
    }

    protected void addKeyCode(int indexRow, int key, float canvasWeight, int defaultTextSize, String defaultText, String shiftText) {
        KeyCodeViewTextImpl keyCodeView = new KeyCodeViewTextImpl(getContext());
        keyCodeView.initView(defaultText, shiftText, defaultTextSize);
        if (!TextUtils.isEmpty(shiftText)) {
            mShiftViewList.add(keyCodeView);
        }
        addCodeView(indexRow, canvasWeight, 32f, key, keyCodeView, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void addKeyCode(int indexRow, int key, float canvasWeight, int textSize, String defaultText) {
        KeyCodeViewTextImpl keyCodeView = new KeyCodeViewTextImpl(getContext());
        keyCodeView.initView(defaultText, "", textSize);
        addCodeView(indexRow, canvasWeight, 32f, key, keyCodeView, null);
    }


    @SuppressLint("ClickableViewAccessibility")
    protected void addCodeView(int indexRow, float horizontalWeight, float viewHeightDpi, int key, View keyCodeView, View.OnTouchListener onTouchListener) {
        keyCodeView.setId(View.generateViewId());
        // A supplied listener sees each event first and can consume it. Otherwise, down events
        // show the pressed look, and up, cancel or pointer-up events restore it and send
        // onClickEvent with the key code, count 1, and the view's text and drawable. Returning
        // true keeps the gesture's later events coming to this key.
        keyCodeView.setOnTouchListener((v, event) -> {
            if (onTouchListener != null && onTouchListener.onTouch(v, event)) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (keyCodeView instanceof KeycodeView) {
                        ((KeycodeView) keyCodeView).updatePressState(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    if (keyCodeView instanceof KeycodeView) {
                        KeycodeView codeView = (KeycodeView) keyCodeView;
                        codeView.updatePressState(false);
                        if (keyEventListener != null) {
                            keyEventListener.onClickEvent(key, 1, codeView.getText(), codeView.getDrawable());
                        }
                    }
                    break;
            }
            v.performClick();
            return true;
        });
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewUtil.viewDpToPx(0), ViewUtil.viewDpToPx(viewHeightDpi));
        // The weight divides the free row width among chained match-constraint keys; for example,
        // weights 1 and 3 give a quarter and three quarters.
        params.horizontalWeight = horizontalWeight;
        viewMap.put(key, keyCodeView);
        LinkedList<Integer> keyCodes = DataMap.get(indexRow);
        if (keyCodes == null) {
            keyCodes = new LinkedList<>();
            DataMap.put(indexRow, keyCodes);
        }
        // The first key of a row anchors its start to the left guideline and sets the chain style,
        // which ConstraintLayout reads from the head of the chain.
        if (keyCodes.size() == 0) {
            params.startToStart = R.id.kb_v_line_left;
            params.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            params.leftMargin = ViewUtil.viewDpToPx(2f);
        } else {
            /** Chain the last View */
            View lastView = viewMap.get(keyCodes.getLast());
            if (lastView == null){
                Log.d(TAG,"lastView is empty");
            }else{
                // Linking the previous key's end to this key, and this key's start to the previous
                // one, makes the two-way link ConstraintLayout needs to treat them as a chain.
                ConstraintLayout.LayoutParams lastLayoutParams = (ConstraintLayout.LayoutParams) lastView.getLayoutParams();
                if (lastLayoutParams==null){
                    // If the previous key has no layout parameters, the method returns here, and
                    // the new key is neither recorded in its row nor added to the layout.
                    return;
                }
                lastLayoutParams.endToStart = keyCodeView.getId();
                params.rightMargin = ViewUtil.viewDpToPx(2f);
                params.leftMargin = ViewUtil.viewDpToPx(2f);
                params.startToEnd = lastView.getId();
            }
        }
        params.topToTop = lineArray[indexRow];
        // Recorded only after the constraints are set, so the lookup above still found the
        // previous key as the last one.
        keyCodes.add(key);
        constraintLayout.addView(keyCodeView, params);
    }

    /**
     * Call after a row's last key is added; anchoring that key's end to the right guideline closes
     * the chain. Rows with no keys are ignored.
     */
    protected void linkLast(int indexRow) {
        LinkedList<Integer> keyCodes = DataMap.get(indexRow);
        if (keyCodes != null && keyCodes.size() != 0) {
            View lastView = viewMap.get(keyCodes.getLast());
            if (lastView!=null){
                ConstraintLayout.LayoutParams lastLayoutParams = (ConstraintLayout.LayoutParams) lastView.getLayoutParams();
                if (lastLayoutParams != null) {
                    lastLayoutParams.endToEnd = R.id.kb_v_line_right;
                    lastLayoutParams.rightMargin = ViewUtil.viewDpToPx(0);
                }
            }
        }
    }


    public void setListener(VeVirtualKeyboard.Listener listener) {
        this.keyEventListener = listener;
    }
}
