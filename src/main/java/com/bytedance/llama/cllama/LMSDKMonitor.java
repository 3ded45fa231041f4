/*
 * Wraps a monitoring SDK instance so the app can send typed JSON log events tagged with a device
 * id. The constructor keeps the given device id only if it is all digits. getSladarDid then
 * returns that id, or a random 16-digit id kept in shared preferences, and stores the result in
 * the field that monitorCommonLog adds to every event. init sets the SDK's config and report URLs,
 * starts it and sets the init flag. monitorCommonLog drops events before init has run and after
 * deInit, and getSladarDid must run before logging or events carry an empty device id.
 */
package com.bytedance.llama.cllama;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMSDKMonitor {

    private final String PREFERENCE_FILE_NAME = "llamaSDK";
    private SDKMonitor sdkMonitor = null;
    public final static String TAG = "LMSDKMonitor";

    public static final String PREFERENCE_DID = "device_id";
    private final String configUrl = "https://monitor.example/monitor/appmonitor/v2/settings";
    private final String reportUrl = "https://monitor.example/monitor/collect/";
    private static final String SDK_MONITOR_AID = "1050";
    /**
     * Guards isInit so that init, deInit and monitorCommonLog running on different threads see the
     * same flag value; sdkMonitor itself is read outside the lock.
     */
    private final Object initLock = new Object();
    private boolean isInit = false;
    private String mConfigDeviceId = "";
    private String sdkMonitorDeviceId = "";
    private Context mContext;

    public LMSDKMonitor(Context context, String configDeviceId) {
        this.mContext = context;
        // Only non-empty, all-digit ids are kept; anything else leaves mConfigDeviceId empty, so
        // getSladarDid falls back to the stored or generated id. A null configDeviceId throws
        // NullPointerException here.
        if (!(configDeviceId.isEmpty()) && configDeviceId.matches("\\d+")) {
            mConfigDeviceId = configDeviceId;
        } else {
            Log.w(TAG, "LMSDKMonitor: configDeviceId is not all number: " + configDeviceId);
        }
    }

    public void init(Map<String, String> initParams) {
        Log.i(TAG, "init initParams: " + initParams);
        if (this.mContext == null) {
            Log.e(TAG, "context is null");
            return;
        }
        final List<String> finalConfigUrlList = Arrays.asList(configUrl);
        final List<String> finalReportUrlList = Arrays.asList(reportUrl);
        JSONObject jsonObject = new JSONObject(initParams);

        SDKMonitorUtils.setConfigUrl(SDK_MONITOR_AID, finalConfigUrlList);
        SDKMonitorUtils.setDefaultReportUrl(SDK_MONITOR_AID, finalReportUrlList);
        SDKMonitorUtils.initMonitor(mContext.getApplicationContext(), SDK_MONITOR_AID, jsonObject,
                new SDKMonitor.IGetExtendParams() {
                    @Override
                    public Map<String, String> getCommonParams() {
                        return new ArrayMap<String, String>();
                    }

                    @Override
                    public String getSessionId() {
                        return null;
                    }
                });
        // The instance is fetched after initMonitor and before isInit is set under the lock, so a
        // caller that sees isInit true also finds sdkMonitor assigned.
        sdkMonitor = SDKMonitorUtils.getInstance(SDK_MONITOR_AID);
        synchronized (initLock) {
            isInit = true;
        }
    }

    public void monitorCommonLog(String type, String jsonParam) {
        JSONObject jsonObject;
        try {
            // Parsing runs before the init check, so malformed JSON throws a RuntimeException even
            // when the monitor is not initialised.
            jsonObject = new JSONObject(jsonParam);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        synchronized (initLock) {
            if (!isInit) {
                return;
            }
        }
        try {
            // Adds the id last stored by getSladarDid, which is still empty if that method has not
            // run yet.
            jsonObject.put("sdk_monitor_did", sdkMonitorDeviceId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        sdkMonitor.monitorCommonLog(type, jsonObject);
    }

    /**
     * Only clears the flag; sdkMonitor stays assigned, and a later init call configures the SDK
     * again and sets the flag.
     */
    public void deInit() {
        synchronized (initLock) {
            isInit = false;
        }
    }

    public String getSladarDid() {
        // A valid id given to the constructor wins, and shared preferences are neither read nor
        // written.
        if (!TextUtils.isEmpty(mConfigDeviceId)) {
            sdkMonitorDeviceId = mConfigDeviceId;
            return mConfigDeviceId;
        }
        if (mContext == null) {
            throw new IllegalArgumentException("mContext is null, please check");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String uid = preferences.getString(PREFERENCE_DID, "");
        // The first call on a device generates an id and saves it with apply, so later calls and
        // later app runs reuse the same value.
        if (TextUtils.isEmpty(uid)) {
            uid = generateRandomDid();
            preferences.edit().putString(PREFERENCE_DID, uid).apply();
        }
        sdkMonitorDeviceId = uid;
        Log.i(TAG, "getSladarDid: " + sdkMonitorDeviceId);
        return sdkMonitorDeviceId;
    }

    private String generateRandomDid() {
        SecureRandom random = new SecureRandom();
        StringBuilder uidBuilder = new StringBuilder();

        // The first digit is 1–9, so the id never starts with zero and always has exactly 16
        // digits, e.g. 7 followed by fifteen digits 0–9.
        uidBuilder.append(random.nextInt(9) + 1);

        for (int i = 1; i < 16; i++) {
            uidBuilder.append(random.nextInt(10));
        }
        return uidBuilder.toString();
    }
}
