// Stand-in of the APM SDK's assertion reporter: logs what should not happen.
package com.bytedance.services.apm.api;

import android.util.Log;

public final class EnsureManager {
    private EnsureManager() {
    }

    public static void ensureNotReachHere(String message) {
        Log.e("EnsureManager", message);
    }

    public static void ensureNotReachHere(Throwable error, String message) {
        Log.e("EnsureManager", message, error);
    }
}
