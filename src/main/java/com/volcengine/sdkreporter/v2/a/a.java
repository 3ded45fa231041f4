package com.volcengine.sdkreporter.v2.a;

/**
 * Close states handed to the native listener: 1 closed by this side, 2 connection lost or
 * failed, 3 closed by the server; anything else is 0 (unknown).
 */
public final class a {
    private a() {
    }

    public static int a(int status) {
        return status >= 1 && status <= 3 ? status : 0;
    }
}
