/*
 * Gathers device facts for a start. The decoder support and the CPU name are slow to find, so each
 * is worked out once and cached in a volatile static. preInitInfo() can fill both caches early on
 * the IO executor. Memory and the screen metrics are read fresh on each call, and the GPU value
 * comes straight from Build.
 */
package com.volcengine.cloudcore.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.DisplayMetrics;

import com.volcengine.common.SDKContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about this device sent with a start: decoders, CPU, GPU, memory and screen.
 */
public final class DeviceUtil {
    /**
     * Null until first computed. Two threads calling at the same time may both compute it, and
     * each then stores a result built the same way.
     */
    private static volatile Pair<String, String> sMediaData;
    private static volatile String sCpuName;

    private DeviceUtil() {
    }

    /** Reads the slow facts once, off the main thread. */
    public static void preInitInfo() {
        // When the executor is not ready, nothing is done here, and the values are computed on
        // first use instead.
        if (SDKContext.getExecutorsService() != null) {
            SDKContext.getExecutorsService().executeIO(() -> {
                getMediaData();
                getCpuName();
            });
        }
    }

    /** (whether an H.264 decoder exists, whether an H.265 decoder exists), as "true"/"false". */
    public static Pair<String, String> getMediaData() {
        if (sMediaData == null) {
            boolean h264 = false;
            boolean h265 = false;
            try {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    // Encoders are skipped because only playback of the incoming stream matters
                    // here.
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        // The |= keeps a flag true once any decoder supports the type. A device
                        // whose decoders list only "video/avc" gives ("true", "false").
                        h264 |= "video/avc".equalsIgnoreCase(type);
                        h265 |= "video/hevc".equalsIgnoreCase(type);
                    }
                }
            } catch (RuntimeException e) {
                // no codec list on this device
            }
            // If listing codecs throws, the pair is cached as ("false", "false") and the list is
            // not tried again.
            sMediaData = new Pair<>(String.valueOf(h264), String.valueOf(h265));
        }
        return sMediaData;
    }

    public static String getCpuName() {
        if (sCpuName == null) {
            String name = null;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first "Hardware" or "model name" line wins. For example, "Hardware : X"
                    // yields "X".
                    if (line.startsWith("Hardware") || line.startsWith("model name")) {
                        int colon = line.indexOf(':');
                        // A line without a colon after its start is skipped, and the search goes
                        // on to the next line.
                        if (colon > 0) {
                            name = line.substring(colon + 1).trim();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // not readable here
            }
            // When nothing is found or the file cannot be read, Build.HARDWARE is used instead,
            // and String.valueOf turns a null there into "null".
            sCpuName = name != null ? name : String.valueOf(Build.HARDWARE);
        }
        return sCpuName;
    }

    public static String getGpuName() {
        // Reports the board name from Build as the GPU name.
        return String.valueOf(Build.BOARD);
    }

    /** Total memory in bytes. */
    public static long getMemory(Context context) {
        if (context == null) {
            // Without a Context or an ActivityManager, the total memory is reported as 0.
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    private static DisplayMetrics metrics() {
        Context context = SDKContext.getContext();
        // Without a Context, a new DisplayMetrics is returned, so the density, width and height
        // read from it all come back as 0.
        return context == null ? new DisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }
}
