package com.volcengine.common;

import com.volcengine.common.innerapi.ConfigService;

/**
 * On/off switches of SDK features, read from the "sdk_switch" config.
 */
public final class SDKSwitchSetting {
    private final ConfigService mConfigService;

    SDKSwitchSetting(ConfigService configService) {
        mConfigService = configService;
    }

    public boolean getEnable(String key, boolean defaultValue) {
        // A missing config, bad JSON or a missing key all yield defaultValue, since an unknown
        // config reads as an empty object.
        return mConfigService.getConfigJson("sdk_switch").optBoolean(key, defaultValue);
    }
}
