package com.volcengine.cloudcore.common.utils;

import java.util.HashMap;
import java.util.Map;

public final class MapUtil {
    private MapUtil() {
    }

    /** A mutable map of the pairs, later keys winning. */
    @SafeVarargs
    public static Map<String, Object> createMap(Pair<String, ?>... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Uses this package's Pair, not android.util.Pair. A null pair throws.
        for (Pair<String, ?> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
