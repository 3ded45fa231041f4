package com.volcengine.tos;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects what request options set (headers such as the Range of an HttpRange) and builds the request.
 */
public class RequestBuilder {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RequestBuilder withHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public TosRequest buildRequest(String method, String url, byte[] content, RequestOptionsBuilder... options) {
        for (RequestOptionsBuilder option : options) {
            option.withOption(this);
        }
        return new TosRequest(method, url, new LinkedHashMap<>(headers), content);
    }
}
