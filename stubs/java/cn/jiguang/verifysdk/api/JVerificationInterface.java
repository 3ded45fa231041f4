// Stand-in for a phone-number sign-in SDK (a sign-in service, not rebuilt): it takes the calls the app makes and
// verifies nothing.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public final class JVerificationInterface {
    private JVerificationInterface() {}

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context appContext) {
    }
}
