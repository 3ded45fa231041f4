// Stand-in of the HTTP/WebSocket client SDK's WebSocket (com.bytedance.http, not served): hands on to OkHttp's WebSocket.
package com.bytedance.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

public final class WebSocket {
    private final HttpDispatcher dispatcher;
    private final HttpRequest request;
    private final Call call;
    private volatile okhttp3.WebSocket socket;
    private volatile boolean open;
    private volatile boolean canceled;

    WebSocket(HttpDispatcher dispatcher, HttpRequest request) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.call = new Call(request);
    }

    public HttpRequest request() {
        return request;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Connects in the background; the listener hears onOpen, or onResponse with a negative code
     * when the connection fails (a drop after opening also ends with onClosed, code 1006).
     */
    public void enqueue(WebSocketListener listener) {
        Request okRequest = new Request.Builder().url(dispatcher.resolve(request.url())).build();
        socket = dispatcher.client.newWebSocket(okRequest, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                if (canceled) return;
                open = true;
                listener.onOpen(call);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                if (!canceled) listener.onMessage(call, text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                if (!canceled) listener.onMessage(call, bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
                if (!canceled) listener.onClosing(call, code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                open = false;
                if (!canceled) listener.onClosed(call, code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                boolean wasOpen = open;
                open = false;
                if (canceled) return;
                String message = String.valueOf(t.getMessage());
                if (response != null && !wasOpen) {
                    listener.onDiagnosis(call, new HttpResponse(response.code(), response.message()));
                }
                listener.onResponse(call, new HttpResponse(failureCode(t, response, wasOpen), message));
                if (wasOpen) {
                    listener.onClosed(call, 1006, message);
                }
            }
        });
    }

    static int failureCode(Throwable t, Response response, boolean wasOpen) {
        if (t instanceof SocketTimeoutException) return HttpResponse.CODE_TIMEOUT;
        if (t instanceof SSLException) return HttpResponse.CODE_TLS_FAILED;
        if (!wasOpen && response != null) return HttpResponse.CODE_UPGRADE_REFUSED;
        if (t instanceof ConnectException || t instanceof UnknownHostException
                || t instanceof NoRouteToHostException) return HttpResponse.CODE_CONNECT_FAILED;
        return HttpResponse.CODE_IO_FAILED;
    }

    /** Queues a binary message; throws when the socket is not open. */
    public void send(byte[] data) throws IOException {
        okhttp3.WebSocket s = socket;
        if (s == null || !open || !s.send(ByteString.of(data))) {
            throw new IOException("web socket is not open");
        }
    }

    /** Drops the connection at once; no callback follows. */
    public void cancel() {
        canceled = true;
        open = false;
        okhttp3.WebSocket s = socket;
        if (s != null) s.cancel();
    }
}
