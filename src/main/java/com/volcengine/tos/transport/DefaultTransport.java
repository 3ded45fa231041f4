package com.volcengine.tos.transport;

import com.volcengine.tos.TosRequest;
import com.volcengine.tos.TosResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends each request over HTTP (OkHttp) with the configured timeouts.
 */
public class DefaultTransport implements Transport {
    private final OkHttpClient client;

    public DefaultTransport(TransportConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeoutMills(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeoutMills(), TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public TosResponse roundTrip(TosRequest request) throws IOException {
        RequestBody body = request.getContent() == null ? null
                : RequestBody.create(request.getContent(), MediaType.get("application/octet-stream"));
        Request.Builder builder = new Request.Builder().url(request.getUrl()).method(request.getMethod(), body);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name.toLowerCase(Locale.ROOT), response.header(name));
            }
            ResponseBody responseBody = response.body();
            return new TosResponse(response.code(), headers, responseBody == null ? new byte[0] : responseBody.bytes());
        }
    }
}
