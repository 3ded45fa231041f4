// Stand-in for the ALog file logger (com.ss.android.agilelogger, not served here): lines go to one file per hour under the app's files dir.
package com.ss.android.agilelogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ALog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private static volatile ALogConfig sConfig;
    private static volatile int sLevel;
    private static volatile String sLastFetchError = "";
    private static Writer sWriter;
    private static String sFileName;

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
    }

    /** 0 verbose .. 4 error: lines below the level are dropped. */
    public static void changeLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        write(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(4, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        write(4, tag, msg + "\n" + android.util.Log.getStackTraceString(throwable));
    }

    public static synchronized void syncFlush() {
        if (sWriter != null) {
            try {
                sWriter.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** The log files written between the two times (ms). */
    public static synchronized List<String> getALogFiles(long startTime, long endTime) {
        List<String> files = new ArrayList<>();
        ALogConfig config = sConfig;
        File[] all = config == null ? null : config.dir.listFiles();
        if (all == null) {
            sLastFetchError = "no log directory";
            return files;
        }
        Arrays.sort(all);
        for (File f : all) {
            if (f.lastModified() >= startTime && f.lastModified() - 3_600_000L <= endTime) {
                files.add(f.getAbsolutePath());
            }
        }
        sLastFetchError = files.isEmpty() ? "no log file in range" : "";
        return files;
    }

    public static String getLastFetchErrorInfo() {
        return sLastFetchError;
    }

    private static synchronized void write(int level, String tag, String msg) {
        ALogConfig config = sConfig;
        if (config == null || level < sLevel) return;
        Date now = new Date();
        String name = new SimpleDateFormat("yyyyMMdd-HH", Locale.US).format(now) + ".log";
        try {
            if (!name.equals(sFileName)) {
                if (sWriter != null) sWriter.close();
                sWriter = new FileWriter(new File(config.dir, name), true);
                sFileName = name;
                trim(config);
            }
            sWriter.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + LEVELS[level] + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Drops the oldest files while the directory is over its size. */
    private static void trim(ALogConfig config) {
        File[] all = config.dir.listFiles();
        if (all == null) return;
        Arrays.sort(all);
        long size = 0;
        for (File f : all) size += f.length();
        for (int i = 0; i < all.length - 1 && size > config.maxDirSize; i++) {
            size -= all[i].length();
            all[i].delete();
        }
    }
}
