// Stand-in of the APM SDK's context: the application, its process, the log folder and the report header.
package com.bytedance.apm;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.apm.util.ProcessUtils;

import java.io.File;

import org.json.JSONObject;

public final class ApmContext {
    private static volatile Context sContext;
    private static volatile JSONObject sHeader;

    private ApmContext() {
    }

    static void setContext(Context context) {
        sContext = context;
    }

    static void setHeader(JSONObject header) {
        sHeader = header;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isMainProcess() {
        Context context = sContext;
        return context == null || context.getPackageName().equals(ProcessUtils.getCurProcessName(context));
    }

    /** Where ALog writes its files. */
    public static String getAlogFilesDir() {
        Context context = sContext;
        return context == null ? null : new File(context.getFilesDir(), "alog").getAbsolutePath();
    }

    /** The common report header (aid, device_id, app_version, channel), once APM has started. */
    public static JSONObject getHeader() {
        return sHeader;
    }

    public static boolean isDebugMode() {
        Context context = sContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
