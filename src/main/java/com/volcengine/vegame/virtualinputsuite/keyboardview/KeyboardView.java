/*
 * Builds the full-size on-screen keyboard by inflating its layout and then adding keys row by row
 * through the base-class helpers. Rows run from 0, the ESC and function-key row, down to 5, the
 * Ctrl/space/arrow row. Each row's keys are added left to right, and then linkLast is called for
 * that row. Text keys carry a key code and one or two labels, while delete and the arrows use a
 * default and a pressed drawable instead.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.volcengine.vegame.R;

public class KeyboardView extends AbsKeyboardView {


    public KeyboardView(Context context) {
        super(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Because inflate is called with attachToRoot true, it adds the layout under this view and
        // returns this view, so findViewById finds cl_keyboard inside what was just inflated.
        constraintLayout =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_keyboard, this, true).findViewById(R.id.cl_keyboard);
        // Key codes match each label in the Windows virtual-key numbering: 27 for ESC, and 112 to
        // 123 for F1 to F12.
        addKeyCode(0, 27, 84.0F, 12, "ESC");
        addKeyCode(0, 112, 40.3F, 12, "F1");
        addKeyCode(0, 113, 40.3F, 12, "F2");
        addKeyCode(0, 114, 40.3F, 12, "F3");
        addKeyCode(0, 115, 40.3F, 12, "F4");
        addKeyCode(0, 116, 40.3F, 12, "F5");
        addKeyCode(0, 117, 40.3F, 12, "F6");
        addKeyCode(0, 118, 40.3F, 12, "F7");
        addKeyCode(0, 119, 40.3F, 12, "F8");
        addKeyCode(0, 120, 40.3F, 12, "F9");
        addKeyCode(0, 121, 40.3F, 12, "F10");
        addKeyCode(0, 122, 40.3F, 12, "F11");
        addKeyCode(0, 123, 40.3F, 12, "F12");
        // linkLast runs once per row, right after that row's final key and before the next row's
        // first key, for every row from 0 to 5.
        linkLast(0);
        // Each key passes its unshifted label and then its shifted one, e.g. "1" and "!". The
        // digits use codes 48 to 57, the ASCII values of '0' to '9'.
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
        addKeyCodeImage(1, 8, R.drawable.delete_default, R.drawable.delete_press, 40.285F, "delete", 16, 16);
        linkLast(1);
        // TAB, Caps and Enter pass an empty second label because they have no shifted character.
        addKeyCode(2, 9, 16, "TAB", "");
        // Letters use the ASCII code of the uppercase letter, e.g. 81 for 'Q', with the lowercase
        // letter as the first label.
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
        addKeyCode(3, 13, 84.0F, 16, "Enter", "");
        linkLast(3);
        // Both Shift keys go through addShiftKey and show "Shift", but they have separate codes:
        // 160 on the left and 161 on the right.
        addShiftKey(4, 160, 40.285F, 16, "Shift");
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
        // Up sits in row 4, between "/" and the right Shift, while left, down and right fill the
        // end of row 5.
        addKeyCodeImage(4, 38, R.drawable.key_up, R.drawable.key_up_press, 62.33F, "up", 16, 16);
        addShiftKey(4, 161, 62.0F, 16, "Shift");
        linkLast(4);
        addKeyCode(5, 162, 70.33F, 16, "Ctrl");
        addKeyCode(5, 91, 70.33F, 16, "Win");
        addKeyCode(5, 18, 70.33F, 16, "Alt");
        // The label is Chinese for "space", and 32 is the space character's code.
        addKeyCode(5, 32, 195.0F, 16, "空格");
        addKeyCodeImage(5, 37, R.drawable.key_left, R.drawable.key_left_press, 62.33F, "left", 16, 16);
        addKeyCodeImage(5, 40, R.drawable.key_down, R.drawable.key_down_press, 62.33F, "down", 16, 16);
        addKeyCodeImage(5, 39, R.drawable.key_right, R.drawable.key_right_press, 62.33F, "right", 16, 16);
        linkLast(5);
    }
}
