// Stand-in of the cloud-command SDK's consumer result: success, message and error detail.
package com.monitor.cloudmessage.entity;

import org.json.JSONObject;

public final class ConsumerResult {
    private final boolean success;
    private final String message;
    private final JSONObject errorInfo;

    private ConsumerResult(boolean success, String message, JSONObject errorInfo) {
        this.success = success;
        this.message = message;
        this.errorInfo = errorInfo;
    }

    public static ConsumerResult build(boolean success, String message, JSONObject errorInfo) {
        return new ConsumerResult(success, message, errorInfo);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getErrorInfo() {
        return errorInfo;
    }
}
