// Stand-in of the HTTP/WebSocket client SDK's URL (com.bytedance.http, not served): scheme, host, port and path of a request.
package com.bytedance.http;

import java.net.URI;
import java.net.URISyntaxException;

public final class HttpUrl {
    final String scheme;
    final String host;
    final int port;
    final String path;

    HttpUrl(String scheme, String host, int port, String path) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public URI uri() throws URISyntaxException {
        return new URI(scheme, null, host, port, path.isEmpty() ? null : path, null, null);
    }

    @Override
    public String toString() {
        return scheme + "://" + host + (port > 0 ? ":" + port : "") + path;
    }
}
