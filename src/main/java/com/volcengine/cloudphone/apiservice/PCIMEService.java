package com.volcengine.cloudphone.apiservice;

/**
 * The input method of a PC game pod.
 */
public interface PCIMEService {
    /**
     * Whatever is in the pod's input method is replaced by content.
     */
    int replaceIMEContent(String content);

    void setIMEPodControlListener(IMEPodControlListener listener);

    interface IMEPodControlListener {
        /**
         * text is what the pod's field already holds when input opens.
         */
        void onCommandShow(String text);

        void onCommandHide();
    }
}
