// Stand-in for a device-identifier SDK (not served here): it supplies this device's Android id as the identifier,
// through the listener, on the main thread.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /** The code returned when the identifiers will be handed to the listener. */
    public static final int INIT_OK = 0;

    private MdidSdkHelper() {}

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (log) Log.i("MdidSdkHelper", "identifier ready");
        new Handler(Looper.getMainLooper()).post(() -> listener.onSupport(() -> id));
        return INIT_OK;
    }
}
