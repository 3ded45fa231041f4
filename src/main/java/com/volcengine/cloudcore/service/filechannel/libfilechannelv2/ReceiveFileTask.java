package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * Receives a file a game pod offers: it is pulled into the local receive folder the pull-to-local
 * way, from the step after the pull request, since the offer already carries the md5 (ask the pod
 * to upload it, then download it from the URL it answers).
 */
public class ReceiveFileTask extends PullFileToLocalTask {

    public ReceiveFileTask(FileEntity fileEntity, TaskChannel taskChannel, TaskConfig config, TaskCallback callback) {
        super(fileEntity, taskChannel, config, callback);
        // This is set after the base constructor has run, so it overrides any state the
        // pull-to-local constructor left.
        fileEntity.setState(1);
    }
}
