// Stand-in for a phone-number sign-in SDK (a sign-in service, not rebuilt): it takes the calls the app makes and
// keeps what it was given; it verifies nothing.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public final class JVerificationInterface {
    private static boolean debugMode;
    private static Context context;

    private JVerificationInterface() {}

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
