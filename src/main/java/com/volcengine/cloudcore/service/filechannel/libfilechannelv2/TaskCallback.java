/*
 * Reports a task's start, its progress and one ending (complete, cancel or error); TaskScheduler
 * drops the task from its map on any ending.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

/**
 * How a file task reports its course.
 */
public interface TaskCallback {

    void onStart(FileEntity fileEntity);

    void onProgress(FileEntity fileEntity, int progress);

    void onComplete(FileEntity fileEntity);

    void onCancel(FileEntity fileEntity);

    void onError(FileEntity fileEntity, int errorCode);
}
