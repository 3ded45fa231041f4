/*
 * downloadFile builds an OkHttp call, records it in mCalls under a url|directory|fileName key so
 * cancel can find it, and runs the transfer on the IO executor. run streams the body into the
 * target path plus ".part", reports percent progress and checks the MD5 when one is given. It then
 * replaces the target by renaming the part file. Callbacks are posted through executeMain, and a
 * cancelled call's IOException produces no failure callback.
 */
package com.volcengine.common.impl;

import android.text.TextUtils;

import com.volcengine.common.innerapi.DownloadService;
import com.volcengine.common.innerapi.ExecutorsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okhttp3.ResponseBody;

/**
 * Downloads over OkHttp into directory/fileName (through a ".part" file), checks the MD5 when one is
 * given, and reports progress and the end on the main thread.
 */
public final class DownloadServiceImpl implements DownloadService {
    /**
     * One shared client: connecting is limited to 10 s, and a gap of more than 30 s between reads
     * fails the download with an IOException.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final ExecutorsService mExecutors;
    private final Map<String, Call> mCalls = new ConcurrentHashMap<>();

    public DownloadServiceImpl(ExecutorsService executors) {
        mExecutors = executors;
    }

    private static String key(String url, String fileName, String directory) {
        // The key identifies a download by its source and destination. Starting the same triple
        // twice overwrites the entry, so cancel then reaches the latest call.
        return url + "|" + directory + "|" + fileName;
    }

    @Override
    public void downloadFile(String url, String fileName, String directory, String md5, Callback callback) {
        File target = new File(directory, fileName);
        Call call;
        try {
            call = mClient.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            Resp resp = new Resp();
            mExecutors.executeMain(() -> callback.onFailure(resp, -1, "bad url: " + url));
            return;
        }
        String key = key(url, fileName, directory);
        mCalls.put(key, call);
        mExecutors.executeIO(() -> {
            try {
                run(call, target, md5, callback);
            } finally {
                // The two-argument remove deletes the entry only if it still maps to this call, so
                // a newer download under the same key stays cancellable.
                mCalls.remove(key, call);
            }
        });
    }

    private void run(Call call, File target, String md5, Callback callback) {
        File part = new File(target.getPath() + ".part");
        try (okhttp3.Response response = call.execute()) {
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and progress is then never
            // reported.
            long length = body == null ? -1 : body.contentLength();
            Resp resp = new Resp();
            if (!response.isSuccessful() || body == null) {
                // HTTP errors pass the server's status code and message, while the negative codes
                // used elsewhere mark local failures.
                mExecutors.executeMain(() -> callback.onFailure(resp, response.code(), response.message()));
                return;
            }
            mExecutors.executeMain(() -> callback.onTick(resp, "connected"));
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                mExecutors.executeMain(() -> callback.onFailure(resp, -3, "cannot create " + dir));
                return;
            }
            long read = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // The percentage is computed in long so large files cannot overflow it;
                        // 5242880 of 10485760 bytes gives 50. Only changes in the integer percent
                        // are posted, so there are at most 101 progress callbacks.
                        int progress = (int) (read * 100 / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // progress is a fresh local in each iteration, so the lambda captures
                            // this iteration's value.
                            mExecutors.executeMain(() -> callback.onProgress(resp, progress));
                        }
                    }
                }
            }
            // The comparison ignores case, so an uppercase expected hash matches the lowercase hex
            // from md5Of.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(part))) {
                part.delete();
                mExecutors.executeMain(() -> callback.onFailure(resp, -4, "md5 mismatch"));
                return;
            }
            if (target.exists()) {
                // The existing file is deleted first because File.renameTo can fail when the
                // destination exists on some platforms.
                target.delete();
            }
            if (!part.renameTo(target)) {
                mExecutors.executeMain(() -> callback.onFailure(resp, -3, "cannot write " + target));
                return;
            }
            mExecutors.executeMain(() -> callback.onSuccess(resp));
        } catch (IOException e) {
            part.delete();
            Resp resp = new Resp();
            // A cancel makes execute or the read throw, and in that case no callback is sent.
            if (!call.isCanceled()) {
                mExecutors.executeMain(() -> callback.onFailure(resp, -1, String.valueOf(e.getMessage())));
            }
        }
    }

    private static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void cancel(String url, String fileName, String directory) {
        // Removing the call before cancelling it makes a second cancel for the same key do
        // nothing.
        Call call = mCalls.remove(key(url, fileName, directory));
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void cancelAll() {
        for (Call call : mCalls.values()) {
            call.cancel();
        }
        // The map is cleared after cancelling, so each run task's final remove finds nothing left.
        mCalls.clear();
    }

    private static final class Resp implements Response {
    }
}
