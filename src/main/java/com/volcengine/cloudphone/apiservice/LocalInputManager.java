/*
 * Declares the link between the local keyboard and text input on the pod. Pod-side events arrive
 * on RemoteInputCallBack: prepare with a hint and input type, text changes, show and hide
 * commands, and keyboard state. Text leaves through sendInputText, the EditText in use is exposed
 * by getEditText, and keyboard enable and keyboard type each have an int-returning setter and a
 * getter.
 */
package com.volcengine.cloudphone.apiservice;

import android.widget.EditText;

/**
 * Text input for the pod through the local keyboard.
 */
public interface LocalInputManager {
    void setRemoteInputCallBack(RemoteInputCallBack callback);

    void coverCurrentEditTextMessage(String text);

    void enableShowCurrentInputText(boolean enable);

    void closeAutoKeyBoard(boolean enable);

    int setKeyBoardEnable(boolean enable);

    boolean getKeyboardEnable();

    EditText getEditText();

    int sendInputText(String text);

    boolean isTextInputEnable();

    int setKeyboardType(int type);

    int getKeyboardType();

    interface RemoteInputCallBack {
        void onKeyboardTypeChanged(int code, int type, String msg);

        void onGetKeyboardTypeResult(int type);

        void onPrepare(String hintText, int inputType);

        void onTextChange(String text);

        void onCommandShow();

        void onCommandHide();

        void onRemoteKeyBoardEnabled(boolean enable);

        void onTextInputEnableStateChanged(boolean enable);
    }
}
