package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * Sends a local file to a game pod. It goes the push way (upload credentials, upload, pod
 * download); its own task type makes the pod's replies and the reports name it a send.
 */
public class SendFileTask extends PushFileTask {

    public SendFileTask(FileEntity fileEntity, TaskChannel taskChannel, TaskConfig config, TaskCallback callback) {
        // Adds nothing to the push flow; only the entity's task type differs.
        super(fileEntity, taskChannel, config, callback);
    }
}
