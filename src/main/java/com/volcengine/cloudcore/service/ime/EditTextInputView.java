/*
 * A hidden 1x1 CustomEditText in the parent view stands in for the soft keyboard, and its edits,
 * selection moves, editor actions and delete presses go to an InputListener, each tagged with
 * mUid. prepare sets input type, options and hint and asks for the keyboard implicitly. show
 * mirrors the text and selection it is given and posts a forced keyboard request, and hide
 * dismisses the keyboard. mSetTextFlag keeps text set in code from being reported back, and
 * mInputFlag limits text and editor-action reports to the span between show and hide. Keyboard
 * visibility is inferred from jumps in the visible window height, and an optional overlay TextView
 * echoes the typed text.
 */
package com.volcengine.cloudcore.service.ime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Text input proxy implemented by EditText
 */
public class EditTextInputView implements TextInputProxy {
    private final String TAG = "TextInputProxy";

    /**
     * Passed as the first argument of every InputListener callback to identify this proxy.
     */
    private final String mUid;
    /**
     * Set by show and cleared by hide; text changes and editor actions are reported only while it
     * is true.
     */
    private boolean mInputFlag = false;
    /**
     * True only inside setTextWithFlag, so the TextWatcher can tell code-driven text from typing.
     */
    private boolean mSetTextFlag;
    /**
     * Written only by the global layout listener.
     */
    private boolean mIsKeyboardVisible = false;
    private InputListener mInputListener;
    /**
     * Set once the forced show task has run and cleared by prepare and hide, so the next show
     * posts the task again.
     */
    private boolean mRequestImeShowForced;
    /**
     * Only controls whether the overlay is shown or hidden at the next keyboard transition.
     */
    private boolean mIsLocalInputVisible;

    private final TextView mLocalTestView;

    /**
     * Selection last given by show or setText; used to drop the echo of that selection and as the
     * range for delete reports.
     */
    private int mLastSelectionStart;
    private int mLastSelectionEnd;

    private final InputMethodManager mInputMethodManager;
    private final CustomEditText mInputView;


    /**
     * getFocusedView requests focus before the forced show, since the input method serves the
     * focused view.
     */
    private final Runnable mShowKeyboardTask = new Runnable() {
        @Override
        public void run() {
            mInputMethodManager.showSoftInput(getFocusedView(), InputMethodManager.SHOW_FORCED);
            mRequestImeShowForced = true;
        }
    };

    /**
     * The parent's context is cast to Activity, so the parent must belong to an Activity window.
     */
    public EditTextInputView(Context context, ViewGroup parentView, String uid) {
        mUid = uid;
        mInputMethodManager =
                (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputView = new CustomEditText(context);
        mLocalTestView = new TextView(context);

        // A one-pixel field stays out of sight but can still take focus and receive input.
        mInputView.setHeight(1);
        mInputView.setWidth(1);

        initKeyBoardListener(parentView);
        initInputViewListeners(parentView);
    }


    /**
     * Text is set through setTextWithFlag, so configuring the field sends no onTextChanged to the
     * listener.
     */
    @Override
    public void prepare(int inputType, int imeOptions, String hintText, String text,
            String actionLabel, int actionId) {
        AcLog.d(
                TAG,
                "prepare inputType "
                        + inputType
                        + " imeOptions "
                        + imeOptions
                        + " hintText "
                        + hintText
                        + " actionId"
                        + actionId
                        + " actionLabel"
                        + actionLabel
                        + (imeOptions & EditorInfo.IME_MASK_ACTION));

        setTextWithFlag(text);

        mInputView.setInputType(inputType);
        // IME_FLAG_NO_EXTRACT_UI keeps the input method from opening its full-screen extract
        // editor, which would show the field's text.
        mInputView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        if (!TextUtils.isEmpty(actionLabel)) {
            mInputView.setImeActionLabel(actionLabel, actionId);
        }

        if (hintText != null) {
            mInputView.setHint(hintText);
        }

        // Resetting the flag makes the next show post a forced request even if the keyboard is
        // already up.
        mRequestImeShowForced = false;
        mInputMethodManager.showSoftInput(getFocusedView(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Example: with the field holding "ab" at 2,2 and show("abc", 3, 3), the task is re-posted if
     * needed, the text is replaced without a report, and the selection moves to 3,3.
     */
    @Override
    public void show(String text, int selectionStart, int selectionEnd) {
        String oldText = mInputView.getText().toString();
        int oldSelectionStart = mInputView.getSelectionStart();
        int oldSelectionEnd = mInputView.getSelectionEnd();

        AcLog.v(TAG,
                "show: keyboardVisible=" + mIsKeyboardVisible
                        + ", currentText=" + text
                        + ", selectionStart=" + selectionStart
                        + ", selectionEnd=" + selectionEnd
                        + "| mInputView=" + oldText
                        + ", selectionStart=" + oldSelectionStart
                        + ", selectionEnd=" + oldSelectionEnd);

        mInputFlag = true;
        if (!mIsKeyboardVisible || !mRequestImeShowForced) {
            // Removing first keeps at most one forced show pending when show is called again
            // within IME_ACTION_DELAY.
            mInputView.removeCallbacks(mShowKeyboardTask);
            mInputView.postDelayed(mShowKeyboardTask, IME_ACTION_DELAY);
        }

        // Stored before text and selection are applied, so the selection listener already knows
        // this range is the one to ignore.
        mLastSelectionStart = selectionStart;
        mLastSelectionEnd = selectionEnd;

        if (!TextUtils.equals(text, oldText)) {
            setTextWithFlag(text);
        }

        if (selectionStart != oldSelectionStart || selectionEnd != oldSelectionEnd) {
            // setSelection throws if the range is past the text length; the error is logged and
            // the old selection stays.
            try {
                mInputView.setSelection(selectionStart, selectionEnd);
            } catch (Exception e) {
                AcLog.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void hide() {
        AcLog.d(TAG, "hide");
        mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        // Later typing is not reported until show is called again.
        mInputFlag = false;
        mRequestImeShowForced = false;
    }

    /**
     * Has the side effect of requesting focus for the hidden field.
     */
    @Override
    public View getFocusedView() {
        mInputView.requestFocus();
        return mInputView;
    }


    @Override
    public View getView() {
        return mInputView;
    }


    @Override
    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    @Override
    public InputListener getInputListener() {
        return mInputListener;
    }


    @Override
    public Editable getText() {
        return mInputView.getText();
    }

    @Override
    public void setInputViewVisibility(boolean visible) {
        mIsLocalInputVisible = visible;
    }


    /**
     * Puts the cursor at the end; for "abc" the selection becomes 3,3. A null text throws at
     * length().
     */
    @Override
    public void setText(String text) {
        mLastSelectionStart = mLastSelectionEnd = text.length();
        setTextWithFlag(text);
        mInputView.setSelection(mLastSelectionStart, mLastSelectionEnd);
    }

    @Override
    public boolean isKeyboardVisible() {
        return mIsKeyboardVisible;
    }


    /**
     * TextWatcher callbacks run synchronously inside setText, so the flag is set for exactly those
     * calls.
     */
    private void setTextWithFlag(String text) {
        mSetTextFlag = true;
        mInputView.setText(text);
        mSetTextFlag = false;
    }

    /**
     * Example: if the visible height drops from 2000 to 1100 pixels, 2000 > 1100 + 150, so the
     * keyboard counts as shown; the reverse counts as hidden, and changes of 150 or less are
     * ignored.
     */
    private void initKeyBoardListener(ViewGroup parentView) {
        // Detects keyboard show/hide from changes of the visible window height
        final Activity activity = (Activity) parentView.getContext();
        final View contentView = activity.getWindow().getDecorView();
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused on each layout pass to avoid allocating a Rect per callback.
                    private final Rect windowVisibleDisplayFrame = new Rect();
                    private int lastVisibleDecorViewHeight;

                    @Override
                    public void onGlobalLayout() {
                        contentView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                        // The first layout only records a baseline, since no earlier height exists
                        // to compare.
                        if (lastVisibleDecorViewHeight != 0) {
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                AcLog.d(TAG, "onGlobalLayout keyboard show");
                                mIsKeyboardVisible = true;

                                if (mIsLocalInputVisible) {
                                    mLocalTestView.setVisibility(View.VISIBLE);
                                }

                                if (mInputListener != null) {
                                    mInputListener.onKeyboardStateChanged(mUid, true);
                                }
                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                AcLog.d(TAG, "onGlobalLayout keyboard hide");
                                mIsKeyboardVisible = false;

                                if (mIsLocalInputVisible) {
                                    mLocalTestView.setVisibility(View.GONE);
                                }

                                if (mInputListener != null) {
                                    mInputListener.onKeyboardStateChanged(mUid, false);
                                }
                            }
                        }

                        // Updated on every pass, so each comparison is against the previous layout
                        // rather than a fixed starting height.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });
    }

    private void initInputViewListeners(final ViewGroup parentView) {
        mInputView.setFocusableInTouchMode(true);

        mInputView.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before,
                            int count) {
                    }

                    // len is characters removed minus characters inserted; a backspace that
                    // removes one char gives before=1, count=0, len=1.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String txt = "onTextChanged: s=" + s
                                + ", start=" + start + ", before=" + before + ", count=" + count
                                + ", " + "setTextFlag=" + mSetTextFlag + ", inputFlag="
                                + mInputFlag;
                        if (!mSetTextFlag && mInputFlag && mInputListener != null) {
                            int len = before - count;
                            String text = mInputView.getText().toString();

                            txt += ", text=" + text + ", len=" + len;

                            // Net removals of one or two chars are sent as a delete key down with
                            // the last known selection instead of the new text; everything else
                            // sends the whole text.
                            if (len == 1 || len == 2) {
                                mInputListener
                                        .send(mUid, text, mLastSelectionStart,
                                                mLastSelectionEnd,
                                                KeyEvent.KEYCODE_DEL,
                                                KeyEvent.ACTION_DOWN);
                            } else {
                                mInputListener.onTextChanged(mUid, s.toString());
                            }
                        }

                        // The overlay mirrors the field even when the change is not reported.
                        mLocalTestView.setText(s);
                        AcLog.v(TAG, txt);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        // Sends the full text with the action id, and also a key event when the event is present
        // and not a down event; returning true marks the action handled.
        mInputView.setOnEditorActionListener(
                (v, actionId, event) -> {
                    if (mInputFlag && mInputListener != null) {
                        AcLog.i(TAG,
                                "onEditorAction actionId " + actionId + " event " + event);
                        mInputListener.send(mUid, mInputView.getText().toString(), actionId);
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                            mInputListener.sendKeyEvent(mUid, actionId, event.getKeyCode());
                        }
                    }
                    return true;
                });
        mInputView.setOnSelectionChangeListener((selStart, selEnd) -> {
            // While input is active, a selection equal to the one last set by show or setText is
            // that call's own echo and is not reported.
            if (mInputFlag && selStart == mLastSelectionStart && selEnd == mLastSelectionEnd) {
                return;
            }

            if (mInputListener != null) {
                mInputListener.onSelectionChanged(mUid, selStart, selEnd);
            }
        });

        mInputView.setOnEnterClickedListener((event) -> {

        });
        // A backspace with the cursor at 0 changes no text, so the TextWatcher never sees it; this
        // path reports only that case, once per press on key down.
        mInputView.setOnDelClickedListener(
                (event) -> {
                    String text = mInputView.getText().toString();
                    int selectionStart = mInputView.getSelectionStart();
                    int selectionEnd = mInputView.getSelectionEnd();

                    if (selectionStart == selectionEnd) {
                        if (selectionStart == 0) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && mInputListener != null) {
                                mInputListener.send(mUid, text, selectionStart, selectionEnd,
                                        event.getKeyCode(), event.getAction());
                                AcLog.v(TAG,
                                        "send del keycode: " + text);
                            }
                        }
                    }
                });

        // Placed at the top of the parent with a one-pixel size, matching the field's own size.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(1, 1, Gravity.TOP);
        parentView.addView(mInputView, params);

        mLocalTestView.setTextColor(0x5fffffff);
        mLocalTestView.setTextSize(20);
        FrameLayout.LayoutParams params2 =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 50, 10, 10);
        parentView.addView(mLocalTestView, params2);
        // After attaching, the overlay's own layout params get a 100-pixel left and top margin,
        // and it starts hidden until a keyboard show with local visibility on.
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mLocalTestView
                .getLayoutParams();
        params3.setMargins(100, 100, 0, 0);
        mLocalTestView.setLayoutParams(params3);
        mLocalTestView.setVisibility(View.GONE);
    }


}
