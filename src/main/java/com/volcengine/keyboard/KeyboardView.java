/*
 * Builds a six-row virtual PC keyboard inside a ConstraintLayout and forwards key touches to one
 * listener. Each row is a horizontal chain: addCodeView links each new key to the previous key in
 * that row, and linkLast then pins the row's last key to the right guide. Keys take 0dp width, so
 * their horizontal weights split each row's free width. dataMap and viewMap let a later key find
 * its predecessor. A touch updates the key's pressed look and reports the key code with a down or
 * up action. Either Shift key switches the label of every key registered in mShiftViewList.
 */
package com.volcengine.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.KeycodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyboardView extends FrameLayout {
    private final String TAG = "KeyboardView";
    //每一行对应的按键码
    private final Map<Integer, LinkedList<Integer>> dataMap = new HashMap();
    //按键码对应的 codeView
    private final Map<Integer, View> viewMap = new HashMap<>();
    //shift数据集合
    private final List<KeycodeView> mShiftViewList = new ArrayList();
    //每一行的参考线 id
    private final int[] lineArray =
            new int[]{R.id.kb_line0, R.id.kb_line1, R.id.kb_line2, R.id.kb_line3, R.id.kb_line4, R.id.kb_line5};
    private ConstraintLayout constraintLayout;
    private VeVirtualKeyboard.Listener keyEventListener;


    public KeyboardView(@NonNull Context context) {
        this(context, null);
    }

    public KeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // inflate with this view as the root attaches the layout and returns this view, which is
        // then searched for the ConstraintLayout.
        constraintLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_keyboard, this).findViewById(R.id.cl_keyboard);
        //添加按键
        addKeyCode(0, 27, 84, 12, "ESC");
        // Weights are relative within a row. Row 0 totals 84 + 12 × 40.3 = 567.6, so ESC gets
        // about 84 / 567.6 ≈ 14.8% of the free width and each F key about 7.1%.
        addKeyCode(0, 112, 40.3f, 12, "F1");
        addKeyCode(0, 113, 40.3f, 12, "F2");
        addKeyCode(0, 114, 40.3f, 12, "F3");
        addKeyCode(0, 115, 40.3f, 12, "F4");
        addKeyCode(0, 116, 40.3f, 12, "F5");
        addKeyCode(0, 117, 40.3f, 12, "F6");
        addKeyCode(0, 118, 40.3f, 12, "F7");
        addKeyCode(0, 119, 40.3f, 12, "F8");
        addKeyCode(0, 120, 40.3f, 12, "F9");
        addKeyCode(0, 121, 40.3f, 12, "F10");
        addKeyCode(0, 122, 40.3f, 12, "F11");
        addKeyCode(0, 123, 40.3f, 12, "F12");
        // Each row must be closed after its last key is added, or the chain has no right anchor.
        linkLast(0);

        // The five-argument overload uses the default weight of 40.285 and registers the key for
        // shift, because the shift text is non-empty.
        addKeyCode(1, 192, 16, "`", "~");
        addKeyCode(1, 49, 16, "1", "!");
        addKeyCode(1, 50, 16, "2", "@");
        addKeyCode(1, 51, 16, "3", "#");
        addKeyCode(1, 52, 16, "4", "$");
        addKeyCode(1, 53, 16, "5", "%");
        addKeyCode(1, 54, 16, "6", "^");
        addKeyCode(1, 55, 16, "7", "&");
        addKeyCode(1, 56, 16, "8", "*");
        addKeyCode(1, 57, 16, "9", "(");
        addKeyCode(1, 48, 16, "0", ")");
        addKeyCode(1, 189, 16, "-", "_");
        addKeyCode(1, 187, 16, "=", "+");
        //Delete
        addKeyCodeImage(1, 8, R.drawable.delete_default, R.drawable.delete_press, 40.285f, 16, 16);
        linkLast(1);

        // An empty shift text keeps TAB out of the shift list, so its label never changes.
        addKeyCode(2, 9, 16, "TAB", "");
        addKeyCode(2, 81, 16, "q", "Q");
        addKeyCode(2, 87, 16, "w", "W");
        addKeyCode(2, 69, 16, "e", "E");
        addKeyCode(2, 82, 16, "r", "R");
        addKeyCode(2, 84, 16, "t", "T");
        addKeyCode(2, 89, 16, "y", "Y");
        addKeyCode(2, 85, 16, "u", "U");
        addKeyCode(2, 73, 16, "i", "I");
        addKeyCode(2, 79, 16, "o", "O");
        addKeyCode(2, 80, 16, "p", "P");
        addKeyCode(2, 219, 16, "[", "{");
        addKeyCode(2, 221, 16, "]", "}");
        addKeyCode(2, 220, 16, "\\", "|");
        linkLast(2);


        addKeyCode(3, 20, 16, "Caps", "");
        addKeyCode(3, 65, 16, "a", "A");
        addKeyCode(3, 83, 16, "s", "S");
        addKeyCode(3, 68, 16, "d", "D");
        addKeyCode(3, 70, 16, "f", "F");
        addKeyCode(3, 71, 16, "g", "G");
        addKeyCode(3, 72, 16, "h", "H");
        addKeyCode(3, 74, 16, "j", "J");
        addKeyCode(3, 75, 16, "k", "K");
        addKeyCode(3, 76, 16, "l", "L");
        addKeyCode(3, 186, 16, ";", ":");
        addKeyCode(3, 222, 16, "'", "\"");
        // Enter uses the six-argument overload to get a wider weight of 84.
        addKeyCode(3, 13, 84, 16, "Enter", "");
        linkLast(3);

        // Shift keys get an extra touch listener that toggles the shift labels. Both the left key
        // (160) and the right key (161) do this.
        addShiftKey(4, 160, 40.285f, 16, "Shift");
        addKeyCode(4, 90, 16, "z", "Z");
        addKeyCode(4, 88, 16, "x", "X");
        addKeyCode(4, 67, 16, "c", "C");
        addKeyCode(4, 86, 16, "v", "V");
        addKeyCode(4, 66, 16, "b", "B");
        addKeyCode(4, 78, 16, "n", "N");
        addKeyCode(4, 77, 16, "m", "M");
        addKeyCode(4, 188, 16, ",", "<");
        addKeyCode(4, 190, 16, ".", ">");
        addKeyCode(4, 191, 16, "/", "?");
        addKeyCodeImage(4, 38, R.drawable.key_up, R.drawable.key_up_press, 62.33f, 16, 16);
        addShiftKey(4, 161, 62f, 16, "Shift");
        linkLast(4);


        addKeyCode(5, 17, 70.33f, 16, "Ctrl");
        addKeyCode(5, 91, 70.33f, 16, "Win");
        addKeyCode(5, 18, 70.33f, 16, "Alt");
        // Row 5 totals 3 × 70.33 + 195 + 3 × 62.33 ≈ 593, so the space bar takes about a third of
        // the row.
        addKeyCode(5, 32, 195f, 16, "空格");
        addKeyCodeImage(5, 37, R.drawable.key_left, R.drawable.key_left_press, 62.33f, 16, 16);
        addKeyCodeImage(5, 40, R.drawable.key_down, R.drawable.key_down_press, 62.33f, 16, 16);
        addKeyCodeImage(5, 39, R.drawable.key_right, R.drawable.key_right_press, 62.33f, 16, 16);
        linkLast(5);

    }

    /**
     * The shift key's own shift text is empty, so it stays out of mShiftViewList. Its listener
     * returns false, so addCodeView's handler still runs and reports the press and the key code.
     */
    private void addShiftKey(int line, int keyCode, float widthWeight, int textSize, String text) {
        KeyCodeViewTextImpl keyCodeViewText = new KeyCodeViewTextImpl(getContext());
        keyCodeViewText.initView(text, "", textSize);
        addCodeView(line, widthWeight, 32f, keyCode, keyCodeViewText, new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        AcLog.d(TAG, "shift down");
                        // Releasing either Shift key restores the normal labels, even if the other
                        // Shift key is still held.
                        updateShiftKey(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        AcLog.d(TAG, "shift up");
                        updateShiftKey(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Passes the state to each registered key, which then shows either its shift text or its
     * normal text.
     */
    private void updateShiftKey(boolean isShift) {
        for (KeycodeView keycodeView : mShiftViewList) {
            keycodeView.updateShiftState(isShift);
        }
    }

    /**
     * width and height are the icon size in dp, not the key size. No extra touch listener is
     * attached.
     */
    private void addKeyCodeImage(int line, int keyCode, int imageResId, int pressImageResId, float widthWeight, int width, int height) {
        KeyCodeViewImageImpl keyCodeViewImage = new KeyCodeViewImageImpl(getContext());
        keyCodeViewImage.init(imageResId, pressImageResId, R.drawable.keyboard_bg_default, R.drawable.keyboard_bg_presss, width, height);
        addCodeView(line, widthWeight, 32f, keyCode, keyCodeViewImage, null);
    }

    private void addKeyCode(int line, int keyCode, int textSize, String text, String shift) {
        addKeyCode(line, keyCode, 40.285f, textSize, text, shift);
    }

    private void addKeyCode(int line, int keyCode, float widthWeight, int textSize, String text, String shift) {
        KeyCodeViewTextImpl keyCodeViewText = new KeyCodeViewTextImpl(getContext());
        keyCodeViewText.initView(text, shift, textSize);
        if (!TextUtils.isEmpty(shift)) {
            mShiftViewList.add(keyCodeViewText);
        }
        addCodeView(line, widthWeight, 32f, keyCode, keyCodeViewText, null);
    }


    /**
     * Unlike the six-argument overload, this one never registers the key for shift.
     */
    private void addKeyCode(int line, int keyCode, float widthWeight, int textSize, String text) {
        KeyCodeViewTextImpl keyCodeViewText = new KeyCodeViewTextImpl(getContext());
        keyCodeViewText.initView(text, "", textSize);
        addCodeView(line, widthWeight, 32f, keyCode, keyCodeViewText, null);
    }

    /**
     * @param line        第几行
     * @param widthWeight 所占权重
     * @param height      所占高度
     * @param keyCode     keycode
     * @param codeView    codeView
     */
    private void addCodeView(int line, float widthWeight, float height, int keyCode, View codeView, OnTouchListener onTouchListener) {
        // A generated unique id is needed because neighbouring keys refer to this view by id in
        // their constraints.
        codeView.setId(generateViewId());
        // The optional extra listener runs first and can take the event by returning true.
        // Otherwise this handler updates the key and always returns true, so the view keeps the
        // gesture and receives its later up or cancel event.
        codeView.setOnTouchListener((v, event) -> {
            if (onTouchListener != null && onTouchListener.onTouch(v, event)) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (codeView instanceof KeycodeView) {
                        ((KeycodeView) codeView).updatePressState(true);
                    }
                    if (keyEventListener != null) {
                        // Pointer-down is reported as ACTION_DOWN, and pointer-up and cancel are
                        // reported as ACTION_UP, so the listener sees only these two action
                        // values.
                        keyEventListener.onClickEvent(keyCode, MotionEvent.ACTION_DOWN);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (codeView instanceof KeycodeView) {
                        ((KeycodeView) codeView).updatePressState(false);
                    }
                    if (keyEventListener != null) {
                        keyEventListener.onClickEvent(keyCode, MotionEvent.ACTION_UP);
                    }
                    break;
            }
            return true;
        });
        // A 0dp width is a match-constraint width, which lets horizontalWeight decide the key's
        // share of the row.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewUtil.viewDpToPx(0), ViewUtil.viewDpToPx(height));
        layoutParams.horizontalWeight = widthWeight;
        // The view is recorded before chaining, so later keys and linkLast can look it up by key
        // code.
        viewMap.put(keyCode, codeView);
        LinkedList<Integer> linkedList = dataMap.get(line);
        if (linkedList == null) {
            linkedList = new LinkedList<>();
            dataMap.put(line, linkedList);
        }
        int size = linkedList.size();
        // The first key of a row becomes the chain head, anchored to the left guide with a 2dp
        // margin.
        if (size == 0) {
            layoutParams.startToStart = R.id.kb_v_line_left;
            // The head sets the chain style for the whole row.
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            layoutParams.leftMargin = ViewUtil.viewDpToPx(2);
        } else {
            // Links are set in both directions: the previous key's end points to this key and this
            // key's start points to the previous key, which forms the chain.
            Integer preKeycodeId = linkedList.getLast();
            View preView = viewMap.get(preKeycodeId);
            if (preView == null) {
                Log.d(TAG, "lastView is empty");
            } else {
                ConstraintLayout.LayoutParams preLayoutParams = (ConstraintLayout.LayoutParams) preView.getLayoutParams();
                if (preLayoutParams == null) {
                    return;
                }
                preLayoutParams.endToStart = codeView.getId();
                layoutParams.rightMargin = ViewUtil.viewDpToPx(2f);
                layoutParams.leftMargin = ViewUtil.viewDpToPx(2f);
                layoutParams.startToEnd = preView.getId();
            }
        }
        // Every key in the row aligns its top with that row's guide.
        layoutParams.topToTop = lineArray[line];
        // The code is appended only after linking, so getLast above still returns the previous
        // key.
        linkedList.add(keyCode);
        constraintLayout.addView(codeView, layoutParams);
    }

    /**
     * A row with no keys is left unchanged. Otherwise the last key is tied to the right guide with
     * no margin, which closes the chain.
     */
    private void linkLast(int line) {
        LinkedList<Integer> linkedList = dataMap.get(line);
        if (linkedList != null && linkedList.size() != 0) {
            Integer lastKeyCode = linkedList.getLast();
            View lastView = viewMap.get(lastKeyCode);
            if (lastView == null || lastView.getLayoutParams() == null) {
                return;
            }
            ConstraintLayout.LayoutParams lastLayout = (ConstraintLayout.LayoutParams) lastView.getLayoutParams();
            lastLayout.endToEnd = R.id.kb_v_line_right;
            lastLayout.rightMargin = ViewUtil.viewDpToPx(0);
        }
    }

    /**
     * Passing null stops the key events from being forwarded.
     */
    public void setListener(VeVirtualKeyboard.Listener listener) {
        this.keyEventListener = listener;
    }
}
