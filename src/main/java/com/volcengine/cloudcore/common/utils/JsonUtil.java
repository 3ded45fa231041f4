package com.volcengine.cloudcore.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    /** Each key with its value as text; an empty map for null. */
    public static Map<String, String> convertMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings, including nested objects and arrays, are stored as
                // their text form.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * A null map gives an empty object. Entries that put rejects are left out.
     */
    public static JSONObject convertMapToJSONObject(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                try {
                    // wrap turns maps, collections and arrays into JSON values. A null value
                    // becomes JSON null.
                    json.put(e.getKey(), JSONObject.wrap(e.getValue()));
                } catch (JSONException ignored) {
                    // a null key: skipped
                }
            }
        }
        return json;
    }

    public static String convertJsonStr(Map<String, ?> map) {
        return convertMapToJSONObject(map).toString();
    }

    /** The value as text, or "" when the object or key is missing. */
    public static String getSafeString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    /**
     * Copies every key of {@code over} into {@code base} (objects merged key by key) and returns base.
     */
    public static JSONObject merge(JSONObject base, JSONObject over) {
        if (base == null) {
            base = new JSONObject();
        }
        if (over == null) {
            return base;
        }
        Iterator<String> keys = over.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = over.opt(key);
            try {
                Object old = base.opt(key);
                if (old instanceof JSONObject && value instanceof JSONObject) {
                    // Recurses only where both sides hold an object under this key.
                    merge((JSONObject) old, (JSONObject) value);
                } else {
                    base.put(key, value);
                }
            } catch (JSONException ignored) {
                // not reached: keys come from a JSONObject
            }
        }
        return base;
    }
}
