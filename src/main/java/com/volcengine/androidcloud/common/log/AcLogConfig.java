package com.volcengine.androidcloud.common.log;

import android.content.Context;

import com.volcengine.common.SDKContext;

/**
 * Switches of the SDK's file log, read from the "log_config" config: "alog" (keep a log file, on by
 * default) and "salvage" (let the log be fetched remotely, on by default).
 */
public final class AcLogConfig {
    private AcLogConfig() {
    }

    public static boolean alog(Context context) {
        // Off when there is no context or no config service. Otherwise it is the key's value,
        // which is true when the key is absent.
        return context != null && SDKContext.getConfigService() != null
                && SDKContext.getConfigService().getConfigJson("log_config").optBoolean("alog", true);
    }

    /**
     * Same rules as alog, read from the "salvage" key.
     */
    public static boolean salvage(Context context) {
        return context != null && SDKContext.getConfigService() != null
                && SDKContext.getConfigService().getConfigJson("log_config").optBoolean("salvage", true);
    }
}
