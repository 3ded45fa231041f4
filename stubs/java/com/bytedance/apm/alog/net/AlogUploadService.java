// Stand-in of the APM SDK's alog upload service (its upload host is not here): accepts files that can be read.
package com.bytedance.apm.alog.net;

import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class AlogUploadService {
    private AlogUploadService() {
    }

    public static boolean uploadAlogFiles(String aid, String deviceId, String processName, List<String> files,
                                          String type, JSONObject commonParams) {
        for (String path : files) {
            if (!new File(path).canRead()) {
                return false;
            }
        }
        Log.i("AlogUploadService", "upload " + files + " type=" + type + " aid=" + aid + " did=" + deviceId + " process=" + processName);
        return true;
    }
}
