/*
 * Declares a file channel to the pod's app in which every file travels with a string map of
 * options. A send is started per file with its own ISendFileListener and stopped by passing the
 * same File. Incoming files have no start call, only stopReceiveFile and one IReceiveFileListener
 * for all of them. Both listeners get the file and its options on every callback.
 */
package com.volcengine.cloudphone.apiservice;

import java.io.File;
import java.util.Map;

/**
 * Files sent to the pod's app and received from it, with options that travel with them.
 */
public interface IFileChannelExt {
    void startSendFile(File sourceFile, Map<String, String> options, ISendFileListener listener);

    void stopSendFile(File sourceFile);

    void stopReceiveFile(File sourceFile);

    void setReceiveFileListener(IReceiveFileListener listener);

    interface ISendFileListener {
        void onStart(File file, Map<String, String> options);

        void onProgress(File file, Map<String, String> options, int progress);

        void onCancel(File file, Map<String, String> options);

        void onError(File file, Map<String, String> options, int code);

        void onComplete(File file, Map<String, String> options);
    }

    interface IReceiveFileListener {
        void onStart(File file, Map<String, String> options);

        void onProgress(File file, Map<String, String> options, int progress);

        void onCancel(File file, Map<String, String> options);

        void onError(File file, Map<String, String> options, int code);

        void onComplete(File file, Map<String, String> options);
    }
}
