// Stand-in for the monitoring SDK's set-up calls (outside code, not served): one monitor per aid, kept in memory.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new HashMap<>();

    public static synchronized void setConfigUrl(String aid, List<String> urls) {
    }

    public static synchronized void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static synchronized void initMonitor(Context context, String aid, JSONObject headerInfo,
                                                SDKMonitor.IGetExtendParams extendParams) {
        monitors.put(aid, new SDKMonitor());
    }

    public static synchronized SDKMonitor getInstance(String aid) {
        return monitors.get(aid);
    }
}
