/*
 * Fetches the status of a pod through a GET on the phone-service host, with Bearer authorisation
 * from the supplied key. No query parameters are sent. The reply is parsed by the older GET
 * format, and outcomes are reported under the resource-status event name.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PhonePodStatusTask extends PhoneBaseTask {
    private final String mSKey;
    @SuppressWarnings("unused")
    private final String mPodId;
    @SuppressWarnings("unused")
    private final String mReservedId;

    /**
     * The argument order is reservedId, then sKey, then podId, which differs from
     * PhoneGetRtcTokenTask, where the key follows the config directly.
     */
    public PhonePodStatusTask(
            NetTaskConfig netTaskConfig,
            String reservedId,
            String sKey,
            String podId,
            NetService.NetCallBack callBack) {
        super(netTaskConfig, callBack);

        this.mReservedId = reservedId;
        this.mSKey = sKey;
        this.mPodId = podId;
    }

    @Override
    public String method() {
        return HTTP_METHOD_GET;
    }

    @Override
    public List<String> pathSegments() {
        return Arrays.asList("openapi", "sdk", "cloudnative", "v2", "pod", "get_status");
    }

    @Override
    public Map<String, String> headers() {
        // Built from mSKey exactly as in PhoneGetRtcTokenTask.
        return Collections.singletonMap("Authorization", "Bearer " + mSKey);
    }

    @Override
    protected String getMonitorEventName() {
        return "event_getResourceStatusRequest";
    }


}
