package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tunables of file tasks, read from the "file_channel_config" config: retries, the heartbeat
 * that times a silent task out, and how many heartbeat events a task keeps for its reports.
 */
public class TaskConfig {
    /**
     * The fields are volatile so values parsed on one thread are seen by tasks on others. parse
     * sets them one by one, so a reader can see a mix of old and new values.
     */
    private volatile int retryCount = 0;
    private volatile long retryInterval = 1000L;
    private volatile int tickQueueSize = 20;
    private volatile int tickCount = 30;
    private volatile boolean ignoreDownloadTimeout = true;

    /**
     * Keys missing from the config keep their current values.
     */
    public void parse(JSONObject json) {
        // A null config leaves every value as it is.
        if (json == null) return;
        retryCount = json.optInt("retry_count", retryCount);
        retryInterval = json.optLong("retry_interval", retryInterval);
        tickQueueSize = json.optInt("tick_queue_size", tickQueueSize);
        tickCount = json.optInt("tick_count", tickCount);
        ignoreDownloadTimeout = json.optBoolean("ignore_download_timeout", ignoreDownloadTimeout);
    }

    public int retryCount() {
        return retryCount;
    }

    public long retryInterval() {
        return retryInterval;
    }

    public int tickQueueSize() {
        return tickQueueSize;
    }

    public int tickCount() {
        return tickCount;
    }

    public boolean ignoreDownloadTimeout() {
        return ignoreDownloadTimeout;
    }

    /**
     * The config as JSON, the form it is reported in.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("retry_count", retryCount);
            json.put("retry_interval", retryInterval);
            json.put("tick_queue_size", tickQueueSize);
            json.put("tick_count", tickCount);
            json.put("ignore_download_timeout", ignoreDownloadTimeout);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
