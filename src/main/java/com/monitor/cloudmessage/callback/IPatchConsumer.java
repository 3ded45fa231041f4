package com.monitor.cloudmessage.callback;

/**
 * PATCH升级
 */
public interface IPatchConsumer extends IConsumerResultCallback {

    /**
     * Patch升级
     * Patch升级消息回调
     *
     * @param message
     * @param source
     */
    public void handlePatchMessage(String message, String source);

}
