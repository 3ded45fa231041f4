/*
 * Builds a four-row digit pad on the same base class. Rows 0 to 2 hold 1–3, 4–6 and 7–9, row 3
 * holds 0 alone, and linkLast closes each row after its last key.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.volcengine.vegame.R;

public class SmallKeyBoardView extends AbsKeyboardView {

    public SmallKeyBoardView(Context context) {
        super(context);
    }

    public SmallKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void initView() {
        constraintLayout =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_small_keyboard, this, true).findViewById(R.id.cl_keyboard);
        // These digits use codes 96 to 105, not the 48 to 57 used on the full keyboard, so the
        // same label carries a different code here.
        addKeyCode(0, 97, 40.3F, 12, "1");
        addKeyCode(0, 98, 40.3F, 12, "2");
        addKeyCode(0, 99, 40.3F, 12, "3");
        linkLast(0);
        addKeyCode(1, 100, 40.3F, 12, "4");
        addKeyCode(1, 101, 40.3F, 12, "5");
        addKeyCode(1, 102, 40.3F, 12, "6");
        linkLast(1);
        addKeyCode(2, 103, 40.3F, 12, "7");
        addKeyCode(2, 104, 40.3F, 12, "8");
        addKeyCode(2, 105, 40.3F, 12, "9");
        linkLast(2);
        addKeyCode(3, 96, 40.3F, 12, "0");
        linkLast(3);
    }
}
