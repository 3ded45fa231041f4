package com.volcengine.cloudphone.apiservice;

import java.io.File;

/**
 * Files pushed to the pod and pulled from it.
 */
public interface FileExchange {
    /**
     * The File passed here is what stopPushFile takes to cancel this transfer.
     */
    void startPushFile(File sourceFile, File targetDirectory, IPushFileListener listener);

    void stopPushFile(File sourceFile);

    /**
     * With no target directory, the pod's location of the file comes back as the url in
     * onComplete.
     */
    void startPullFile(File sourceFile, IPullFileListener listener);

    void startPullFile(File sourceFile, File targetDirectory, IPullFileListener listener);

    /**
     * Takes the same File given to startPullFile.
     */
    void stopPullFile(File sourceFile);

    interface IPushFileListener {
        void onStart(File file);

        void onProgress(File file, int progress);

        void onCancel(File file);

        void onError(File file, int code);

        void onComplete(File file);
    }

    interface IPullFileListener {
        void onStart(File file);

        void onProgress(File file, int progress);

        void onCancel(File file);

        void onError(File file, int code);

        /** {@code url} is where the pod put the file when it was not downloaded here. */
        void onComplete(File file, String url);
    }
}
