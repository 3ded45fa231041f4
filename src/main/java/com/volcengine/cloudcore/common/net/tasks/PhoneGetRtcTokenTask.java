/*
 * Requests an RTC token through a GET on the phone-service host, authorised with the supplied key
 * as a Bearer token. Because isNewInnerVersion is not overridden, the reply goes through the older
 * GET parser. Monitoring reports use the session-token event name.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PhoneGetRtcTokenTask extends PhoneBaseTask {
    private final String mSKey;

    public PhoneGetRtcTokenTask(NetTaskConfig netTaskConfig, String sKey, NetService.NetCallBack callBack) {
        super(netTaskConfig, callBack);
        this.mSKey = sKey;
    }

    @Override
    public String method() {
        return HTTP_METHOD_GET;
    }

    @Override
    protected String getMonitorEventName() {
        return "event_updateSessionToken";
    }

    @Override
    public List<String> pathSegments() {
        return Arrays.asList("openapi", "sdk", "cloudnative", "v2", "get_rtc_token");
    }

    @Override
    public Map<String, String> headers() {
        // The header value is "Bearer " followed by the key as given; a null key becomes the text
        // "null".
        return Collections.singletonMap("Authorization", "Bearer " + mSKey);
    }
}
