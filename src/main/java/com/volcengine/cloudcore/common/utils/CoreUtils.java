/*
 * Keeps small values across sessions in one private SharedPreferences file: an RTC app id per
 * product and the expected RTC data centre. It also reads feature switches from the debug config
 * and the remote engine config, and reports the versions of the RTC and LLM engines.
 */
package com.volcengine.cloudcore.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.llama.cllama.engine.LMEngine;
import com.ss.bytertc.engine.RTCVideo;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import org.json.JSONObject;

/**
 * Values kept between sessions (the RTC app id of a product, the expected RTC data centre), the
 * switches around them and the engines' versions.
 */
public final class CoreUtils {
    private static final String PREFS = "volc_cloud_core";
    private static final String KEY_APP_ID = "rtc_app_id_";
    private static final String KEY_EXPECTED_IDC = "expected_rtc_idc";

    private CoreUtils() {
    }

    /**
     * Returns null when SDKContext has no Context yet. Every getter then returns null, and every
     * setter does nothing.
     */
    private static SharedPreferences prefs() {
        Context context = SDKContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The key is the prefix plus the product id, so product "p1" uses "rtc_app_id_p1". A null
     * product id is ignored.
     */
    public static void setCachedAppId(String productId, String appId) {
        SharedPreferences prefs = prefs();
        if (prefs != null && productId != null) {
            // apply() writes to disk in the background, but a get right after it already sees the
            // new value.
            prefs.edit().putString(KEY_APP_ID + productId, appId).apply();
        }
    }

    public static String getCachedAppId(String productId) {
        SharedPreferences prefs = prefs();
        return prefs == null || productId == null ? null : prefs.getString(KEY_APP_ID + productId, null);
    }

    public static String getCachedExpectedRtcIdc() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_EXPECTED_IDC, null);
    }

    public static void setCachedExpectedRtcIdc(String idc) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_EXPECTED_IDC, idc).apply();
        }
    }

    /** Debug key "use_expected_rtc_idc", on unless set false. */
    public static boolean allowUseExpectedRtcIdc(JSONObject debugConfig) {
        // With no debug config, or with the key absent, the switch is on. Only an explicit false
        // turns it off.
        return debugConfig == null || debugConfig.optBoolean("use_expected_rtc_idc", true);
    }

    /** Debug key "preheat_engine", else the engine config's "preheat_engine", on by default. */
    public static boolean allowPreheatEngine(CloudConfig config) {
        // The remote engine config gives the default, and the debug config's key overrides it. For
        // example, remote false with no debug key gives false, while a debug value of true gives
        // true.
        JSONObject engineConfig = SDKContext.getConfigService().getConfigJson("engine_config");
        boolean byConfig = engineConfig.optBoolean("preheat_engine", true);
        return config.getDebugConfig().optBoolean("preheat_engine", byConfig);
    }

    /** The engine config's "byte_rtc_config" merged over the given parameters. */
    public static JSONObject mergeEngineConfig(JSONObject params) {
        JSONObject engineConfig = SDKContext.getConfigService().getConfigJson("engine_config");
        return JsonUtil.merge(params, engineConfig.optJSONObject("byte_rtc_config"));
    }

    public static String getRtcVersion() {
        return RTCVideo.getSDKVersion();
    }

    public static String getLlamaVersion() {
        return LMEngine.getSDKVersion();
    }
}
