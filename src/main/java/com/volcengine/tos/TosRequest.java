package com.volcengine.tos;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request to the object store: method, full URL, headers and an optional body.
 */
public class TosRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] content;

    public TosRequest(String method, String url, Map<String, String> headers, byte[] content) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.emptyMap() : headers;
        this.content = content;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }
}
