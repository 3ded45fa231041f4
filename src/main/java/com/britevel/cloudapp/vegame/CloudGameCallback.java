/*
 * Receives the results of a cloud game session: play success with its ids, errors by code,
 * messages passed through, exit, measured delay, and edited virtual control configs.
 */
package com.britevel.cloudapp.vegame;

/**
 * 云游戏回调接口
 */
public interface CloudGameCallback {
    void onGamePlaySuccess(String volcGameId,String reservedId, String sessionId, String deviceId);
    void onGamePlayError(int code,String error);
    void onMessage(String message);
    void onExit();
    void onDetectDelay(long delay);
    /**
     * 虚拟按键配置更改
     * @param virtualInputSuiteConfig
     * @param virtualGamepadConfig
     */
    void onVirtualConfigChanged(String virtualInputSuiteConfig, String virtualGamepadConfig);
}
