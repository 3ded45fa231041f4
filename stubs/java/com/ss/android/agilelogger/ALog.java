// Stand-in of the ALog SDK: buffers log lines, writes them to one file a day in its folder, lists the files of a time range.
package com.ss.android.agilelogger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ALog {
    private static volatile ALogConfig sConfig;
    private static volatile boolean sDebug;
    private static volatile int sLevel = Log.VERBOSE;
    private static volatile JSONObject sLastFetchError;
    private static final StringBuilder sBuffer = new StringBuilder();

    private ALog() {
    }

    public static synchronized void init(ALogConfig config) {
        if (!config.dir.isDirectory() && !config.dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + config.dir);
        }
        sConfig = config;
    }

    public static boolean isInitSuccess() {
        return sConfig != null;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** The lowest priority written (android.util.Log's VERBOSE 2 .. ERROR 6). */
    public static void changeLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) { write(Log.VERBOSE, tag, msg, null); }
    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }
    public static void i(String tag, String msg) { write(Log.INFO, tag, msg, null); }
    public static void w(String tag, String msg) { write(Log.WARN, tag, msg, null); }
    public static void e(String tag, String msg) { write(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }

    private static void write(int level, String tag, String msg, Throwable tr) {
        if (sDebug) Log.println(level, tag, msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        if (sConfig == null || level < sLevel) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (sBuffer) {
            sBuffer.append(time).append(' ').append("VDIWE".charAt(Math.min(Math.max(level - 2, 0), 4)))
                    .append('/').append(tag).append(": ").append(msg).append('\n');
            if (tr != null) sBuffer.append(Log.getStackTraceString(tr)).append('\n');
        }
    }

    /** Writes the buffered lines to today's file, then keeps the folder under its cap (oldest files go first). */
    public static void syncFlush() {
        ALogConfig config = sConfig;
        if (config == null) return;
        String lines;
        synchronized (sBuffer) {
            lines = sBuffer.toString();
            sBuffer.setLength(0);
        }
        if (!lines.isEmpty()) {
            File file = new File(config.dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".alog");
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(lines);
            } catch (IOException e) {
                Log.e("ALog", "flush failed", e);
            }
        }
        File[] files = config.dir.listFiles();
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; i < files.length - 1 && total > config.maxDirSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /** The log files written to between start and end (ms); when there are none, the reason is kept for getLastFetchErrorInfo. */
    public static List<String> getALogFiles(long startTime, long endTime) {
        List<String> result = new ArrayList<>();
        ALogConfig config = sConfig;
        File[] files = config == null ? null : config.dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".alog") && f.lastModified() >= startTime && f.lastModified() - 24L * 3600 * 1000 <= endTime) {
                    result.add(f.getAbsolutePath());
                }
            }
        }
        if (result.isEmpty()) {
            JSONObject error = new JSONObject();
            try {
                error.put("reason", config == null ? "not initialized" : "no file in range")
                        .put("start_time", startTime).put("end_time", endTime);
            } catch (JSONException ignored) {
            }
            sLastFetchError = error;
        }
        return result;
    }

    public static JSONObject getLastFetchErrorInfo() {
        return sLastFetchError;
    }
}
