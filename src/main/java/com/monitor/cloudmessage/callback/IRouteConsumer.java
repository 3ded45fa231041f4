package com.monitor.cloudmessage.callback;

/**
 * 路由控制
 */
public interface IRouteConsumer extends IConsumerResultCallback {

    /**
     * 路由控制
     *
     * @param message
     */
    public void handleRouteUrl(String message);
}
