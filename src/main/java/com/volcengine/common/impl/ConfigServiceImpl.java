/*
 * Keeps configs as raw JSON strings keyed by name, guarded by this object's lock. getConfigJson
 * parses a fresh JSONObject on each call, so every caller gets its own object, and an absent or
 * malformed config reads as empty. setConfig stores the string and then notifies the observers
 * registered under that name, whose per-name lists register and unregister edit.
 */
package com.volcengine.common.impl;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.innerapi.ConfigService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named configs held in memory; an unknown name reads as an empty object. A config set later is
 * handed to the observers registered for its name.
 */
public final class ConfigServiceImpl implements ConfigService {
    private final Map<String, String> mConfigs = new HashMap<>();
    private final Map<String, List<ConfigObserver>> mObservers = new HashMap<>();

    @Override
    public JSONObject getConfigJson(String name) {
        String config;
        synchronized (this) {
            // Only the map lookup holds the lock; parsing happens outside it.
            config = mConfigs.get(name);
        }
        if (config != null) {
            try {
                return new JSONObject(config);
            } catch (JSONException e) {
                AcLog.w("ConfigService", "bad config " + name);
            }
        }
        return new JSONObject();
    }

    public void setConfig(String name, String config) {
        List<ConfigObserver> observers;
        synchronized (this) {
            mConfigs.put(name, config);
            List<ConfigObserver> list = mObservers.get(name);
            // The observers are copied under the lock and called after it is released, so
            // callbacks run without this monitor held. An observer registered later does not get
            // the stored value, only later sets.
            observers = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (ConfigObserver observer : observers) {
            observer.onReceiveConfig(name, config);
        }
    }

    @Override
    public synchronized void register(String name, ConfigObserver observer) {
        List<ConfigObserver> list = mObservers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mObservers.put(name, list);
        }
        // Registering an equal observer twice under one name has no effect.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    @Override
    public synchronized void unregister(String name, ConfigObserver observer) {
        List<ConfigObserver> list = mObservers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }
}
