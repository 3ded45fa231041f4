package com.volcengine.cloudcore.common.bean;

/**
 * JSON event 33: replaces the text of the pod's focused edit box.
 */
public class EditTextCoverMessage {
    public String text;

    /**
     * The whole new content, not an insertion at the cursor.
     */
    public EditTextCoverMessage(String text) {
        this.text = text;
    }
}
