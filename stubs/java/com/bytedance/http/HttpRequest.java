// Stand-in of the HTTP/WebSocket client SDK's request (com.bytedance.http, not served): a GET on a URL built part by part.
package com.bytedance.http;

public final class HttpRequest {
    private final HttpUrl url;

    private HttpRequest(HttpUrl url) {
        this.url = url;
    }

    public HttpUrl url() {
        return url;
    }

    public static final class Builder {
        private String scheme = "https";
        private String host;
        private int port = -1;
        private final StringBuilder path = new StringBuilder();

        public Builder get() {
            return this;
        }

        public Builder wss() {
            scheme = "wss";
            return this;
        }

        public Builder addHost(String host) {
            this.host = host;
            return this;
        }

        /** A segment given with slashes ("/v2/report") adds each of its parts. */
        public Builder addPathSegment(String segment) {
            for (String part : segment.split("/")) {
                if (!part.isEmpty()) {
                    path.append('/').append(part);
                }
            }
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public HttpRequest build() {
            if (host == null || host.isEmpty()) {
                throw new IllegalStateException("host == null");
            }
            return new HttpRequest(new HttpUrl(scheme, host, port, path.toString()));
        }
    }
}
