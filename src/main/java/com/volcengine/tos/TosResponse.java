package com.volcengine.tos;

import java.util.Map;

/**
 * The store's answer: status code, headers (names in lower case) and body.
 */
public class TosResponse {
    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] content;

    public TosResponse(int statusCode, Map<String, String> headers, byte[] content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase(java.util.Locale.ROOT));
    }

    public byte[] getContent() {
        return content;
    }
}
