package com.monitor.cloudmessage.callback;

/**
 * Plugin升级
 */
public interface IPluginConsumer extends IConsumerResultCallback {
    /**
     * Plugin升级消息回调
     *
     * @param name
     * @param version
     * @param url
     * @param md5
     * @param isPreload
     */
    public void handlePluginMessage(String name, int version, String url, String md5, boolean isPreload);

}
