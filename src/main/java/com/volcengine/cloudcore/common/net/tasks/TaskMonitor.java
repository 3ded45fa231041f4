package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.innerapi.HttpService;

/**
 * Reports the outcome of one HTTP call to the monitor: success, failure or warning, with the
 * SDK error and the server's own error.
 */
public interface TaskMonitor {
    /**
     * Called once per call with its outcome, carrying the SDK-side and server-side error pairs.
     */
    void monitorSuccess(HttpService.Response res, String successData);

    void monitorFailure(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr);

    void monitorWarning(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr);
}
