// Stand-in of the HTTP/WebSocket client SDK's dispatcher (com.bytedance.http, not served): opens WebSockets through OkHttp.
package com.bytedance.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The setting {@value #HOST_MAP_PROPERTY} (a system property, "host=baseUrl[,host=baseUrl]") sends a
 * request for a host to another base URL, e.g. "report-online.example=ws://127.0.0.1:8090" to run
 * against a server on this machine; unmapped hosts are reached as the request names them.
 */
public final class HttpDispatcher {
    public static final String HOST_MAP_PROPERTY = "bytedance.http.hostMap";

    final OkHttpClient client;

    private HttpDispatcher(Builder builder) {
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    public WebSocket newWebSocket(HttpRequest request) {
        return new WebSocket(this, request);
    }

    /** The URL OkHttp is asked for: the setting's base URL for a mapped host, else the request's own. */
    String resolve(HttpUrl url) {
        String map = System.getProperty(HOST_MAP_PROPERTY, "");
        for (String entry : map.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equals(url.host)) {
                String base = entry.substring(eq + 1).trim();
                return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.path;
            }
        }
        return url.toString();
    }

    public static final class Builder {
        private long connectTimeoutMs = 10_000;

        // The reporter resends by itself; the dispatcher does not retry.
        public Builder retryCount(int count) {
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        public Builder logger(boolean enabled) {
            return this;
        }

        public HttpDispatcher build() {
            return new HttpDispatcher(this);
        }
    }
}
