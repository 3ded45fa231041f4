package com.volcengine.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.common.impl.ConfigServiceImpl;
import com.volcengine.common.impl.DownloadServiceImpl;
import com.volcengine.common.impl.ExecutorsServiceImpl;
import com.volcengine.common.impl.HttpServiceImpl;
import com.volcengine.common.impl.MonitorServiceImpl;
import com.volcengine.common.innerapi.ConfigService;
import com.volcengine.common.innerapi.DownloadService;
import com.volcengine.common.innerapi.ExecutorsService;
import com.volcengine.common.innerapi.HttpService;
import com.volcengine.common.innerapi.IJsonConverter;
import com.volcengine.common.innerapi.MonitorService;
import com.volcengine.json.JsonConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's runtime, reached statically from everywhere: the application context, the account and device
 * ids, and the shared services. Installed once by {@link #init(Context)} (from VeGameEngine.prepare).
 */
public final class SDKContext {
    private static final String TAG = "SDKContext";

    /** Manifest meta-data: the account id the app plays under; required by every play. */
    public static final String META_ACCOUNT_ID = "com.volcengine.cloudgame.ACCOUNT_ID";
    /** Manifest meta-data (or the system property of the same name): the base URL every control-plane host maps to. */
    public static final String META_HTTP_BASE_URL = "com.volcengine.cloudgame.HTTP_BASE_URL";

    public static final String SDK_VERSION = "1.47.19";

    private static final String PREFS = "volc_cloud_sdk";
    private static final String PREF_DID = "did";

    private static volatile Context sContext;
    private static volatile String sAccountId;
    private static volatile String sDid;
    private static final String sUUId = UUID.randomUUID().toString();
    private static volatile long sServiceTimeOffset;
    private static volatile boolean sServiceTimeSynced;

    private static volatile ExecutorsService sExecutorsService;
    private static volatile ConfigService sConfigService;
    private static volatile MonitorService sMonitorService;
    private static volatile IJsonConverter sJsonConverter;
    private static volatile HttpService sHttpService;
    private static volatile DownloadService sDownloadService;
    private static volatile SDKSwitchSetting sSwitchSetting;

    private SDKContext() {
    }

    /**
     * Installs the runtime for this process; later calls keep the first installation.
     */
    public static synchronized void init(Context context) {
        if (sContext != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta = readMetaData(app);
        sAccountId = metaString(meta, META_ACCOUNT_ID);
        String baseUrl = System.getProperty(META_HTTP_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = metaString(meta, META_HTTP_BASE_URL);
        }
        sExecutorsService = new ExecutorsServiceImpl();
        sConfigService = new ConfigServiceImpl();
        sMonitorService = new MonitorServiceImpl();
        sJsonConverter = new JsonConverter();
        sHttpService = new HttpServiceImpl(sExecutorsService, baseUrl);
        sDownloadService = new DownloadServiceImpl(sExecutorsService);
        sSwitchSetting = new SDKSwitchSetting(sConfigService);
        sContext = app;
        AcLog.i(TAG, "init: account " + (TextUtils.isEmpty(sAccountId) ? "missing" : "set")
                + ", http " + (TextUtils.isEmpty(baseUrl) ? "direct" : baseUrl));
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String metaString(Bundle meta, String key) {
        if (meta == null) {
            return null;
        }
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAccountId() {
        return sAccountId;
    }

    /** Device id: made once per install and kept. */
    public static String getDid() {
        if (sDid == null) {
            synchronized (SDKContext.class) {
                if (sDid == null) {
                    Context context = sContext;
                    String did = null;
                    SharedPreferences prefs = null;
                    if (context != null) {
                        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                        did = prefs.getString(PREF_DID, null);
                    }
                    if (TextUtils.isEmpty(did)) {
                        did = UUID.randomUUID().toString().replace("-", "");
                        if (prefs != null) {
                            prefs.edit().putString(PREF_DID, did).apply();
                        }
                    }
                    sDid = did;
                }
            }
        }
        return sDid;
    }

    /** Id of this process run of the SDK. */
    public static String getUUId() {
        return sUUId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean checkSimulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public static Rotation getDisplayRotation() {
        Context context = sContext;
        if (context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return Rotation.LANDSCAPE;
        }
        return Rotation.PORTRAIT;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Learns the server clock from a response's Date header.
     */
    public static void updateServiceTime(Map<String, String> responseHeaders) {
        if (responseHeaders == null) {
            return;
        }
        String date = null;
        for (Map.Entry<String, String> e : responseHeaders.entrySet()) {
            if ("date".equalsIgnoreCase(e.getKey())) {
                date = e.getValue();
            }
        }
        if (TextUtils.isEmpty(date)) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            Date serverDate = format.parse(date);
            if (serverDate != null) {
                sServiceTimeOffset = serverDate.getTime() - System.currentTimeMillis();
                sServiceTimeSynced = true;
            }
        } catch (ParseException e) {
            AcLog.w(TAG, "updateServiceTime: " + date);
        }
    }

    /**
     * The server's clock in ms; before any sync, the local clock if {@code allowLocal}, else 0.
     */
    public static long getServiceTime(boolean allowLocal) {
        if (sServiceTimeSynced) {
            return System.currentTimeMillis() + sServiceTimeOffset;
        }
        return allowLocal ? System.currentTimeMillis() : 0;
    }

    public static ConfigService getConfigService() {
        return sConfigService;
    }

    public static MonitorService getMonitorService() {
        return sMonitorService;
    }

    public static IJsonConverter getJsonConverter() {
        return sJsonConverter;
    }

    public static ExecutorsService getExecutorsService() {
        return sExecutorsService;
    }

    public static HttpService getHttpService() {
        return sHttpService;
    }

    public static DownloadService getDownloadService() {
        return sDownloadService;
    }

    public static SDKSwitchSetting getSDKSwitchSetting() {
        return sSwitchSetting;
    }
}
