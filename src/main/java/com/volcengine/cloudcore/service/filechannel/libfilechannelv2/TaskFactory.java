package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * Makes the task that carries out a file entity's transfer.
 */
public interface TaskFactory {

    /**
     * The scheduler passes its own callback here, which removes the task from its map before the
     * caller is told.
     */
    FileTask createTask(FileEntity fileEntity, TaskChannel channel, TaskConfig config, TaskCallback callback);
}
