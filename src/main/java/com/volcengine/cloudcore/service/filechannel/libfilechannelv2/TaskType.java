package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * The four file transfers: send to and receive from a game pod, push to and pull from a pod.
 */
public enum TaskType {
    /**
     * FileEntity equality includes this type, so the same file can run once per type at the same
     * time.
     */
    SendFile,
    ReceiveFile,
    PushFile,
    PullFile
}
