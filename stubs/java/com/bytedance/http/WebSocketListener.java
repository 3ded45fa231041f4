// Stand-in of the HTTP/WebSocket client SDK's WebSocket callbacks (com.bytedance.http, not served).
package com.bytedance.http;

public interface WebSocketListener {
    void onOpen(Call call);

    void onMessage(Call call, String text);

    void onMessage(Call call, byte[] data);

    void onClosing(Call call, int code, String reason);

    void onClosed(Call call, int code, String reason);

    /** An HTTP answer other than the upgrade, for diagnosis. */
    void onDiagnosis(Call call, HttpResponse response);

    /** A transport failure, with a negative code (see HttpResponse). */
    void onResponse(Call call, HttpResponse response);
}
