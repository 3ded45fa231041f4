package com.volcengine.cloudcore.service.filechannel;

/**
 * The message channel as the file channel uses it: file-transfer messages to the pod.
 */
public interface IFileMessageChannel {

    /**
     * Sends one file-transfer message, given as JSON text, to the pod.
     */
    String sendFileTransMessage(String json);
}
