// Stand-in of the APM SDK's agent: the alog upload entry and the status-rate monitor (logged).
package com.bytedance.apm;

import android.util.Log;

import com.bytedance.apm.alog.AlogActiveUploadManager;
import com.bytedance.apm.alog.IALogActiveUploadObserver;

import org.json.JSONObject;

public final class ApmAgent {
    private ApmAgent() {
    }

    public static void activeUploadAlog(String alogDirPath, long startTime, long endTime, String type,
                                        IALogActiveUploadObserver observer) {
        AlogActiveUploadManager.tryUploadAlog(alogDirPath, startTime, endTime, type, observer, null);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        Log.i("ApmAgent", serviceName + " status=" + status + (extra == null ? "" : " " + extra));
    }
}
