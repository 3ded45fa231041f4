/*
 * Uploads log files chosen from a directory for a time range, together with the app and device
 * identifiers, and reports every outcome through status-rate events and an optional callback. A
 * strategy stored once by init picks which files qualify; without it nothing is ever uploaded.
 * tryUploadAlog checks the context and directory, asks the observer to flush buffered data to
 * disk, then hands off to activeUploadAlogInternal, which builds and checks the request, zips the
 * files, uploads and deletes the temporary archive. The fail event's codes 0 to 5 mark which step
 * went wrong; code 3 is recorded but does not stop the upload.
 */
package com.bytedance.apm.alog;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.apm.ApmAgent;
import com.bytedance.apm.ApmContext;
import com.bytedance.apm.alog.net.AlogUploadService;
import com.bytedance.apm.entity.UploadRequest;
import com.bytedance.apm.util.FileUtils;
import com.bytedance.apm.util.ListUtils;
import com.bytedance.apm.util.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlogActiveUploadManager {
    /**
     * Shared by every call; stays null until init supplies a strategy.
     */
    private static volatile IAlogUploadStrategy sAlogUploadStrategy = null;

    public AlogActiveUploadManager() {
    }

    public static void init(Context context, IAlogUploadStrategy alogUploadStrategy) {
        // Only the first non-null strategy is kept and later calls are ignored, while passing null
        // leaves the slot open for a later init. The context argument is not used.
        if(sAlogUploadStrategy == null) {
            sAlogUploadStrategy = alogUploadStrategy;
        }

    }

    @Deprecated
    public static void activeUploadAlog(String alogDirPath, long startTime, long endTime, String type, IALogActiveUploadObserver callBack) {
        ApmAgent.activeUploadAlog(alogDirPath, startTime, endTime, type, callBack);
    }


    /**
     * The start event is counted before any check, so fail events with codes 0 to 5 can be
     * compared against it.
     */
    public static void tryUploadAlog(String alogDirPath, long startTime, long endTime, String type, IALogActiveUploadObserver observer, IALogActiveUploadCallback callback) {
        ApmAgent.monitorStatusRate("apm_event_stats_alog", 0, null);
        if (ApmContext.getContext() == null) {
            ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 0, null);
            if (callback != null) {
                callback.onCallback(false, null);
            }
        } else {
            if (TextUtils.isEmpty(alogDirPath)) {
                // An empty path falls back to the application's own log directory; code 1 means
                // that is empty too.
                alogDirPath = ApmContext.getAlogFilesDir();
                if (TextUtils.isEmpty(alogDirPath)) {
                    ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 1, null);
                    if (callback != null) {
                        callback.onCallback(false, null);
                    }

                    return;
                }
            }

            File logFile = new File(alogDirPath);
            if (!logFile.exists()) {
                ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 2, null);
                if (callback != null) {
                    callback.onCallback(false, null);
                }

                return;
            }

            // Flushing first lets recent in-memory entries land in files before they are listed;
            // with no observer the upload still goes ahead using whatever is already on disk.
            if (observer != null) {
                observer.flushAlogDataToFile();
            } else {
                ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 3, null);
            }

            activeUploadAlogInternal(alogDirPath, startTime, endTime, type, callback);
        }

    }

    private static void activeUploadAlogInternal(String alogDir, long startTime, long endTime, String type, IALogActiveUploadCallback callback) {
        List<String> alogFiles = null;
        // Without a strategy alogFiles stays null and the call ends in the code 4 branch below.
        if (sAlogUploadStrategy != null) {
            alogFiles = sAlogUploadStrategy.getUploadAlogFiles(ApmContext.getContext(), alogDir, startTime, endTime);
        }

        boolean isUploadSuccess;
        if (!ListUtils.isEmpty(alogFiles)) {
            UploadRequest requestInfo = buildUploadRequest(alogFiles);
            if (!checkParamsForUploadRequest(requestInfo)) {
                ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 5, null);
                if (callback != null) {
                    callback.onCallback(false, null);
                }

                return;
            }

            // If zipping fails the original files are uploaded as they are; otherwise only the
            // single archive is sent and then deleted whatever the upload result.
            String zipPath = zipUploadFile(requestInfo.getAlogFiles());
            if (TextUtils.isEmpty(zipPath)) {
                isUploadSuccess = AlogUploadService.uploadAlogFiles(requestInfo.getAid(), requestInfo.getDid(), requestInfo.getProcessName(), requestInfo.getAlogFiles(), type, requestInfo.getCommonParams());
            } else {
                List<String> accurateZipFile = new ArrayList<>();
                accurateZipFile.add(0, zipPath);
                isUploadSuccess = AlogUploadService.uploadAlogFiles(requestInfo.getAid(), requestInfo.getDid(), requestInfo.getProcessName(), accurateZipFile, type, requestInfo.getCommonParams());
                (new File(zipPath)).delete();
            }

            if (callback != null) {
                callback.onCallback(isUploadSuccess, null);
            }
        } else {
            // Diagnostics for the empty-selection case: the directory, the requested range and the
            // names actually present, so a wrong range can be told apart from an empty folder.
            JSONObject object = new JSONObject();

            try {
                object.put("e_dir", alogDir);
                object.put("e_start_time", startTime);
                object.put("e_end_time", endTime);
                File dir = new File(alogDir);
                if (dir.exists() && dir.listFiles() != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    File[] files = dir.listFiles();
                    int fileLength = files.length;

                    // Names are joined with a trailing comma, so a folder holding a.log and b.log
                    // yields "[a.log,b.log,]".
                    for(int i = 0; i < fileLength; ++i) {
                        File file = files[i];
                        builder.append(file.getName()).append(",");
                    }

                    builder.append("]");
                    object.put("e_file", builder.toString());
                } else {
                    object.put("e_file", "null");
                }
            } catch (Exception ignored) {
            }

            ApmAgent.monitorStatusRate("apm_event_stats_alog_fail", 4, object);
            if (callback != null) {
                // Only this callback is guarded, so an exception thrown from it cannot escape the
                // failure path.
                try {
                    callback.onCallback(false, null);
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * The archive sits beside the first file and takes its name, so /logs/app_1.alog becomes
     * /logs/app_1.zip; a leftover archive of that name is removed first so it is not zipped into
     * or reused. Any zip exception yields null.
     */
    private static String zipUploadFile(List<String> alogFiles) {
        File f = new File(alogFiles.get(0));
        File zipFile = new File(f.getParent(), getZipFileName(f.getName()));
        if (zipFile.exists()) {
            zipFile.delete();
        }

        try {
            FileUtils.zip(alogFiles, zipFile.getAbsolutePath());
            return zipFile.getAbsolutePath();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Only the last extension is replaced, so "a.b.log" gives "a.b.zip" and "log" gives "log.zip";
     * an empty name gives "".
     */
    private static String getZipFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            int index = fileName.lastIndexOf(".");
            return index == -1 ? fileName + ".zip" : fileName.substring(0, index) + ".zip";
        }
    }

    private static UploadRequest buildUploadRequest(List<String> alogFiles) {
        UploadRequest requestInfo = new UploadRequest();
        JSONObject commonParam = ApmContext.getHeader();
        if (commonParam != null) {
            requestInfo.setAid(commonParam.optString("aid"));
            requestInfo.setDid(commonParam.optString("device_id"));
        }

        // Process names containing a colon, such as "pkg:push", are kept as is; any other name is
        // reported as "main".
        requestInfo.setProcessName(ProcessUtils.getCurProcessName(ApmContext.getContext()).contains(":") ? ProcessUtils.getCurProcessName(ApmContext.getContext()) : "main");
        requestInfo.setAlogFiles(alogFiles);
        requestInfo.setCommonParams(commonParam);
        return requestInfo;
    }

    private static boolean checkParamsForUploadRequest(UploadRequest requestInfo) {
        // Upload needs non-empty aid, device id and process name plus at least one file; a missing
        // header leaves aid and device id unset, giving code 5.
        return !TextUtils.isEmpty(requestInfo.getAid()) && !TextUtils.isEmpty(requestInfo.getDid()) && !TextUtils.isEmpty(requestInfo.getProcessName()) && requestInfo.getAlogFiles() != null && requestInfo.getAlogFiles().size() != 0;
    }
}
