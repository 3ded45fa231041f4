// Stand-in for the monitoring SDK's monitor (outside code, not served): takes the logs it is given; there is no
// monitoring server to upload them to.
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONObject;

import java.util.Map;

public class SDKMonitor {
    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    public void monitorCommonLog(String type, JSONObject log) {
    }
}
