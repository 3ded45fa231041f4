package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * Receives a file a game pod offers: it is pulled into the local receive folder the pull-to-local
 * way (ask for its URL, then download it).
 */
public class ReceiveFileTask extends PullFileToLocalTask {

    public ReceiveFileTask(FileEntity fileEntity, TaskChannel taskChannel, TaskConfig config, TaskCallback callback) {
        super(fileEntity, taskChannel, config, callback);
    }
}
