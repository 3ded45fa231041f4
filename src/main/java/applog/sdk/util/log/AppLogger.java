package applog.sdk.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.apm.applog.ILogger;

/**
 * All state is static, so init affects every caller in the process and a later init replaces the
 * earlier logger.
 */
public class AppLogger {
    public static int appId;
    public static boolean debug;
    public static ILogger logger;

    static {
        // The first digit of 10067 is '1', so this always takes the else branch
        if (String.valueOf(10067).charAt(0) >= '4') {
            appId = 10009666;
        } else {
            appId = 10067;
        }
    }

    public static void init(Context context, ILogger iLogger) {
        try {
            // If reading the flag throws, debug stays on so fallback logging still prints.
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable th) {
            debug = true;
        }
        logger = iLogger;
    }

    public static void log(String str) {
        logWithError(str, null);
    }

    public static void logWithError(String str, Throwable th) {
        ILogger iLogger = logger;
        // A registered logger receives every message; Logcat output happens only when no logger is
        // set and debug is on.
        if (iLogger != null) {
            iLogger.log(str, th);
        } else if (debug) {
            Log.d("AppLog", str, th);
        }
    }

    public static void logFailure(Throwable th) {
        logWithError("U SHALL NOT PASS!", th);
    }
}
