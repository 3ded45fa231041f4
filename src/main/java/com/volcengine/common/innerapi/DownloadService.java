package com.volcengine.common.innerapi;

/**
 * Downloads a file over HTTP into a directory; callbacks report progress, ticks and the end.
 */
public interface DownloadService {
    void downloadFile(String url, String fileName, String directory, String md5, Callback callback);

    /**
     * A download is named by url, file name and directory together, the three that downloadFile
     * also takes.
     */
    void cancel(String url, String fileName, String directory);

    void cancelAll();

    interface Response {
    }

    interface Callback {
        void onProgress(Response response, int progress);

        void onSuccess(Response response);

        void onFailure(Response response, int code, String message);

        void onTick(Response response, String tick);
    }
}
