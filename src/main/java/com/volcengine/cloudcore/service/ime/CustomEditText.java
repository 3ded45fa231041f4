/*
 * An EditText that forwards selection changes and Enter and Delete key events to optional
 * listeners set through its setters, while still passing every event to the base class. Listeners
 * are plain fields and may be null, so each callback site checks for null first. Key listeners run
 * before the base class handles the key, so a Delete listener sees the text and selection as they
 * were before the key took effect.
 */
package com.volcengine.cloudcore.service.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.volcengine.androidcloud.common.log.AcLog;

/**
 * Custom EditText
 */
class CustomEditText extends EditText {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();

    interface onSelectionChangeListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    interface IOnDelClickedListener {
        void onDel(KeyEvent event);
    }

    interface IOnEnterClickedListener {
        void onEnter(KeyEvent event);
    }

    /**
     * Public and nullable, so they can be assigned directly as well as through the setters below.
     */
    public onSelectionChangeListener mOnSelectionChangeListener;
    public IOnDelClickedListener mOnDelClickedListener;
    public IOnEnterClickedListener mOnEnterClickedListener;


    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The base class runs first and the listener then gets the new range; the listener cannot veto
     * the change.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        AcLog.v(TAG,
                "CustomEditText onSelectionChanged selStart " + selStart + " selEnd " + selEnd);
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setOnSelectionChangeListener(onSelectionChangeListener listener) {
        this.mOnSelectionChangeListener = listener;
    }

    public void setOnDelClickedListener(
            IOnDelClickedListener onDelClickedListener) {
        this.mOnDelClickedListener = onDelClickedListener;
    }

    public void setOnEnterClickedListener(
            IOnEnterClickedListener onEnterClickedListener) {
        this.mOnEnterClickedListener = onEnterClickedListener;
    }

    /**
     * The action is not checked, so each listener fires for both the down and the up event of one
     * press, and the base class still decides whether the event is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AcLog.i(TAG, "CustomEditText dispatchKeyEvent " + event.toString());

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                if (mOnEnterClickedListener != null) {
                    mOnEnterClickedListener.onEnter(event);
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                if (mOnDelClickedListener != null) {
                    mOnDelClickedListener.onDel(event);
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
