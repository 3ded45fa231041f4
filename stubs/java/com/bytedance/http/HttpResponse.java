// Stand-in of the HTTP/WebSocket client SDK's response (com.bytedance.http, not served): an HTTP status, or a negative code for a transport failure.
package com.bytedance.http;

public final class HttpResponse {
    /** Transport failures, as the SDK's callers read them. */
    public static final int CODE_TIMEOUT = -8;
    public static final int CODE_CONNECT_FAILED = -11;
    public static final int CODE_TLS_FAILED = -13;
    public static final int CODE_IO_FAILED = -14;
    public static final int CODE_UPGRADE_REFUSED = -15;

    private final int code;
    private final String message;

    public HttpResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
