// Stand-in of the HTTP/WebSocket client SDK's call handle (com.bytedance.http, not served): names one request in flight.
package com.bytedance.http;

public final class Call {
    private final HttpRequest request;

    Call(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest request() {
        return request;
    }
}
