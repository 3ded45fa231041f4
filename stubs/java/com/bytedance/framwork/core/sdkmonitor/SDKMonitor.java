// Stand-in for the monitoring SDK's monitor (outside code, not served): keeps the logs it is given instead of uploading them.
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKMonitor {
    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    final String aid;
    final JSONObject headerInfo;
    final IGetExtendParams extendParams;
    private final List<String> logs = new ArrayList<>();

    SDKMonitor(String aid, JSONObject headerInfo, IGetExtendParams extendParams) {
        this.aid = aid;
        this.headerInfo = headerInfo;
        this.extendParams = extendParams;
    }

    public synchronized void monitorCommonLog(String type, JSONObject log) {
        logs.add(type + " " + log);
    }
}
