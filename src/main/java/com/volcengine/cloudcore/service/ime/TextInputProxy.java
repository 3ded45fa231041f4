/*
 * Declares the contract for a keyboard input proxy and the listener it reports to. A caller
 * configures it with prepare, mirrors remote text with show and dismisses it with hide, and every
 * listener callback carries a uid naming the source.
 */
package com.volcengine.cloudcore.service.ime;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

public interface TextInputProxy {
    /**
     * Delay in milliseconds before EditTextInputView forces the keyboard after show.
     */
    int IME_ACTION_DELAY = 50;

    /**
     * Text, selection, key and keyboard-visibility reports from the proxy, each keyed by the
     * proxy's uid.
     */
    interface InputListener {
        void onTextChanged(String uid, String text);

        void send(String uid, String text, int imeActionId);

        void send(String uid, String text, int selectionStart, int selectionEnd, int keyCode,
                int action);

        void sendEditorAction(String uid, int actionId, KeyEvent event);

        void sendKeyEvent(String uid, int actionId, int keyCode);

        void onSelectionChanged(String uid, int currentSelectionStart, int currentSelectionEnd);

        void onKeyboardStateChanged(String uid, boolean keyboardVisible);
    }

    void prepare(int modifyInputType, int imeOptions, String modifyHint, String currentText,
            String actionName, int imeActionId);

    void show(String text, int selectStart, int selectEnd);

    void hide();

    View getFocusedView();

    void setInputListener(InputListener listener);

    InputListener getInputListener();

    View getView();

    Editable getText();

    void setInputViewVisibility(boolean visible);

    void setText(String text);

    boolean isKeyboardVisible();
}
