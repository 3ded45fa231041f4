// Stand-in of the cloud-command SDK's consumer result (its command host, which reads it, is not here).
package com.monitor.cloudmessage.entity;

import org.json.JSONObject;

public final class ConsumerResult {
    private ConsumerResult() {
    }

    /**
     * Drops all arguments, unlike the SDK.
     */
    public static ConsumerResult build(boolean success, String message, JSONObject errorInfo) {
        return new ConsumerResult();
    }
}
