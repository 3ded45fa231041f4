package com.volcengine.sdkreporter.v2.ws;

import android.text.TextUtils;
import android.util.Log;

import com.volcengine.sdkreporter.v2.b.b;
import com.volcengine.sdkreporter.v2.b.d;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;

/**
 * Relays WebSocket events to a native listener identified by q. Each callback reads q and calls
 * native code while holding nativeLock, so a concurrent disConnect cannot reset the handle meanwhile.
 */
public class QuickWebSocketTransmitter extends d {

    // native handle of the listener; 0 when detached
    public long q;

    private final Object nativeLock = new Object();

    public QuickWebSocketTransmitter() {
        q = 0L;
    }

    public static QuickWebSocketTransmitter create() {
        return new QuickWebSocketTransmitter();
    }

    /**
     * connect to WebSocket server
     *
     * @param domain  target domain to connect to.
     * @param uniqId  native handle of the listener that receives the connection events
     * @return  true if attempting to connect, false to indicate a failure of the attempt to connect
     */
    public boolean connect(String domain, long uniqId) {
        if (TextUtils.isEmpty(domain)) {
            Log.e("WebSocketTransmitter", "invalid host: " + domain);
            return false;
        }

        if (!domain.startsWith("wss://")) {
            domain = "wss://" + domain;
        }

        URI uri;
        try {
            uri = URI.create(domain);
        } catch (Throwable e) {
            // invalid domain for build URI
            Log.e("WebSocketTransmitter", "invalid host: " + domain);
            return false;
        }

        // Set before the thread starts, so the earliest callbacks already reach the listener.
        q = uniqId;
        Map<String, String> httpHeader = new HashMap<>();

        j = false;
        d = Executors.newCachedThreadPool();
        b = new SecureRandom();
        c_3 = new ArrayBlockingQueue<>(32);
        p = uri;
        n = new TreeMap<>();
        n.putAll(httpHeader);
        o = 30 * 1000;

        Log.e("WebSocketTransmitter", "start to connect to the websocket server...");
        // A second connect on one instance throws here instead of returning false. disConnect does
        // not clear m, so get a new instance from create().
        if (m != null) {
            throw new IllegalStateException("WebSocketClient object is not reusable");
        }
        m = new Thread(this);
        // Daemon, so this thread does not keep the process alive.
        m.setDaemon(true);
        m.setName("WebSocketConnectReadThread-" + m.getId());
        m.start();

        return true;
    }

    /**
     * disconnect to WebSocket server
     */
    public void disConnect() {
        // q is zeroed under nativeLock before the native side is reset; callbacks arriving
        // afterwards skip the native calls.
        long nativeHandle;
        synchronized (nativeLock) {
            nativeHandle = q;
            q = 0L;
        }
        if (nativeHandle != 0L) {
            resetNativeHandleForListener(nativeHandle);
        }
        j = true;

        synchronized (a_4) {
            i = true;
            a_4.notify();
            if (c_3 != null) {
                c_3.clear();
                c_3 = null;
            }
        }

        if (d != null) {
            d.shutdown();
            d = null;
        }

        // Close failures are only printed, so disConnect never throws IOException.
        if (f != null) {
            try {
                f.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (g != null) {
            try {
                g.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * transmit raw event data(maybe compressed) asynchronously
     *
     * @param eventData      target event data. DONOT CHANGE IT's INNER DATA!!!
     * @param extNameValues  extra name-value pairs, not used here
     * @return  false if sending failed, true otherwise
     */
    public boolean transmitEventDataAsync(byte[] eventData, Map<String, String> extNameValues) {
        // Returns true even when h is not 2 and nothing is sent; false only when sending throws.
        try {
            if (h == 2) {
                a(new b(2, eventData, false));
            }
            return true;
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * native method for reset native handle pointer in listener
     * @param nativeHandle native handle of the listener
     */
    private static native void resetNativeHandleForListener(long nativeHandle);
    private static native void nativeReceiveMsg(long handle, byte[] data);
    private static native void nativeError(long handle);
    private static native void nativeClosed(long handle, int state);
    private static native void nativeOpen(long handle);

    @Override
    public void onOpen(Map<String, String> headers) {
        synchronized (nativeLock) {
            long nativeHandle = q;
            if (nativeHandle != 0L) {
                nativeOpen(nativeHandle);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        synchronized (nativeLock) {
            long nativeHandle = q;
            if (nativeHandle != 0L) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                nativeReceiveMsg(nativeHandle, message.getBytes());
            }
        }
    }

    @Override
    public void onMessage(byte[] bytes) {
        synchronized (nativeLock) {
            long nativeHandle = q;
            if (nativeHandle != 0L) {
                nativeReceiveMsg(nativeHandle, bytes);
            }
        }
    }

    @Override
    public void onClosing(int code, String reason) {
    }

    @Override
    public void onClosed(int code, String reason) {
        // Example: -3 gives 2, -2 gives 1, and any other code gives 3 before conversion.
        int status = code == -3 ? 2 : code == -2 ? 1 : 3;
        synchronized (nativeLock) {
            long nativeHandle = q;
            if (nativeHandle != 0L) {
                nativeClosed(nativeHandle, com.volcengine.sdkreporter.v2.a.a.a(status));
            }
        }
    }

    @Override
    public void onError(int code, String reason) {
        synchronized (nativeLock) {
            long nativeHandle = q;
            if (nativeHandle != 0L) {
                nativeError(nativeHandle);
            }
        }
    }
}
