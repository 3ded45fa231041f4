package com.volcengine.cloudphone.apiservice.outinterface;

/**
 * The SDK's own readiness: prepared (runtime installed), then initialised (ready to play).
 */
public interface ICloudCoreManagerStatusListener {
    /**
     * The runtime is in place, but play still waits for onInitialed.
     */
    void onPrepared();

    void onInitialed();
}
