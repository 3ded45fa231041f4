package com.volcengine.cloudphone.apiservice;

/**
 * Progress and result of a network probe before play.
 */
public interface IProbeNetworkListener {
    /**
     * Every method is abstract, so an implementer handles all four, even when only the result
     * matters.
     */
    void onProbeStarted();

    void onProbeProgress(int progress);

    void onProbeCompleted(int quality);

    void onProbeError(int code, String msg);
}
