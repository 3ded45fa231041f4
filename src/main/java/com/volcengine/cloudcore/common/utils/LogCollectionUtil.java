package com.volcengine.cloudcore.common.utils;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the key/value maps handed to the monitor.
 */
public final class LogCollectionUtil {
    private LogCollectionUtil() {
    }

    /** A category (dimension) entry. */
    public static Pair<String, Object> Category(String key, Object value) {
        return new Pair<>(key, value);
    }

    /** A metric (measured value) entry. */
    public static Pair<String, Object> Metric(String key, Object value) {
        return new Pair<>(key, value);
    }

    @SafeVarargs
    public static Map<String, Object> createMap(Pair<String, ?>... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (Pair<String, ?> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
