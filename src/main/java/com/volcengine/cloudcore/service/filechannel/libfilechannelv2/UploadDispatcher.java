package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Uploads a file to the object the pod named (extras endpoint, bucket_name, object_key; the
 * temporary credentials go along as headers) with an HTTP PUT, reporting progress in percent.
 */
public class UploadDispatcher {
    private static final String TAG = "FileChannel";

    public interface Callback {
        void onUploadProgress(File file, int progress);

        void onUploadFailed(File file, int errorCode, String errorMsg);

        void onUploadCompleted(File file);

        void onUploadCancel(File file);
    }

    private final TaskChannel mChannel;
    private final Callback mCallback;
    private volatile boolean mCancelled;
    private volatile Future<?> mFuture;

    public UploadDispatcher(TaskChannel channel, Callback callback) {
        mChannel = channel;
        mCallback = callback;
    }

    public void uploadFile(File file, Map<String, String> extras) {
        mCancelled = false;
        mFuture = mChannel.executor().submit(() -> upload(file, extras));
    }

    public void cancel() {
        mCancelled = true;
        Future<?> future = mFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    private void upload(File file, Map<String, String> extras) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(objectUrl(extras));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            if (!TextUtils.isEmpty(extras.get("token"))) {
                connection.setRequestProperty("X-Security-Token", extras.get("token"));
            }
            if (!TextUtils.isEmpty(extras.get("access_key"))) {
                connection.setRequestProperty("X-Access-Key", extras.get("access_key"));
            }
            long total = Math.max(1, file.length());
            long sent = 0;
            int lastProgress = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (mCancelled) {
                        mCallback.onUploadCancel(file);
                        return;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    int progress = (int) (sent * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mCallback.onUploadProgress(file, progress);
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 == 2) {
                mCallback.onUploadCompleted(file);
            } else {
                mCallback.onUploadFailed(file, code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            AcLog.e(TAG, "upload failed: " + e);
            if (mCancelled) {
                mCallback.onUploadCancel(file);
            } else {
                mCallback.onUploadFailed(file, -1, String.valueOf(e.getMessage()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * endpoint may carry a scheme; without one the object is reached over https.
     */
    private static String objectUrl(Map<String, String> extras) {
        String endpoint = extras.get("endpoint");
        if (endpoint == null) endpoint = "";
        if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
            endpoint = "https://" + endpoint;
        }
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint + "/" + extras.get("bucket_name") + "/" + extras.get("object_key");
    }
}
