package com.volcengine.common.innerapi;

import org.json.JSONObject;

/**
 * Named JSON configs of the SDK (e.g. "monitor_config", "engine_config"); never returns null.
 */
public interface ConfigService {
    JSONObject getConfigJson(String name);

    void register(String name, ConfigObserver observer);

    void unregister(String name, ConfigObserver observer);

    interface ConfigObserver {
        /**
         * The config arrives as a string, not as the JSONObject that getConfigJson returns.
         */
        void onReceiveConfig(String name, String config);
    }
}
