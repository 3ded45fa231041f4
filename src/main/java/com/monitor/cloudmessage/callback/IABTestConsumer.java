package com.monitor.cloudmessage.callback;

/**
 * 更新AB实验
 */
public interface IABTestConsumer extends IConsumerResultCallback {

    /**
     * ABTestModel更新回调
     *
     * @param message
     * @param result
     */
    public void notifyABTestModelUpdate(String message, Object result);

    /**
     * ABTest SP缓存更新
     *
     * @param message
     * @param result
     */
    public void notifyABTestSPUpdate(String message, Object result);

    /**
     * Tells the caller whether AB test info is also kept in SP. The notifyABTestSPUpdate callback
     * concerns that cache.
     */
    boolean isUpdateABTestInfoInSP();

}
