package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one task per file entity and hands the pod's file-channel messages to the tasks they are
 * about. A task leaves the scheduler when it completes, fails or is cancelled.
 */
public class TaskScheduler {
    private static final String TAG = "FileChannel";

    private final TaskChannel mChannel;
    private final TaskCallback mCallback;
    private final TaskConfig mConfig = new TaskConfig();
    /**
     * Keyed by entity equality (type plus source path), so a freshly built entity for the same
     * file finds the running task. Callbacks remove entries from other threads while this map is
     * iterated.
     */
    private final Map<FileEntity, FileTask> mTasks = new ConcurrentHashMap<>();

    public TaskScheduler(TaskChannel channel, TaskCallback callback) {
        mChannel = channel;
        mCallback = callback;
    }

    public TaskConfig getConfig() {
        return mConfig;
    }

    /**
     * A transfer of an entity already running is not started twice.
     */
    public void startTask(FileEntity fileEntity) {
        if (mTasks.containsKey(fileEntity)) {
            AcLog.w(TAG, "startTask: already running " + fileEntity);
            return;
        }
        // Tasks get mTaskCallback, not the caller's callback, so the map is cleaned up before the
        // caller hears that a task ended.
        FileTask task = mChannel.factory().createTask(fileEntity, mChannel, mConfig, mTaskCallback);
        // The put comes before startTask, so a task that ends inside startTask is removed after it
        // was added, not before.
        mTasks.put(fileEntity, task);
        task.startTask();
    }

    public void stopTask(FileEntity fileEntity) {
        FileTask task = mTasks.get(fileEntity);
        if (task != null) {
            // The entry stays in the map until the task reports its end through a callback.
            task.stopTask();
        }
    }

    public void cancelAll() {
        // Iterates a snapshot, so tasks that remove themselves while stopping don't change the set
        // being walked.
        for (FileTask task : new ArrayList<>(mTasks.values())) {
            task.stopTask();
        }
    }

    /**
     * A message goes to the tasks whose file it names: by md5 where both know it, otherwise by
     * file name (and folder, where the task's source has one). Returns whether a task took it.
     */
    public boolean dispatchDataEvent(TaskChannel.DataEvent dataEvent) {
        TaskChannel.DataEvent.Carries carries = dataEvent.getCarries();
        List<FileTask> targets = new ArrayList<>();
        for (FileTask task : mTasks.values()) {
            if (matches(task.getEntity(), carries)) {
                targets.add(task);
            }
        }
        if (targets.isEmpty()) {
            AcLog.w(TAG, "dispatchDataEvent: no task for " + dataEvent);
        }
        // Targets are gathered first, so a task that finishes and leaves the map during
        // handleDataEvent doesn't disturb the walk.
        for (FileTask task : targets) {
            task.handleDataEvent(dataEvent);
        }
        return !targets.isEmpty();
    }

    private static boolean matches(FileEntity entity, TaskChannel.DataEvent.Carries carries) {
        if (carries == null || entity.getSourceFile() == null) return false;
        // When both sides have an md5, it decides alone and names are not compared. A same-named
        // file with a different md5 is rejected.
        if (!TextUtils.isEmpty(entity.getMD5()) && !TextUtils.isEmpty(carries.getMd5())) {
            return TextUtils.equals(entity.getMD5(), carries.getMd5());
        }
        if (!TextUtils.equals(entity.getSourceFile().getName(), carries.getName())) return false;
        // Only pull tasks compare the folder, and only when the message names one. Other types
        // match on the file name alone.
        if (entity.getType() == TaskType.PullFile && !TextUtils.isEmpty(carries.getFolder())) {
            return TextUtils.equals(entity.getSourceDirectoryPath(), carries.getFolder());
        }
        return true;
    }

    private final TaskCallback mTaskCallback = new TaskCallback() {
        @Override
        public void onStart(FileEntity fileEntity) {
            mCallback.onStart(fileEntity);
        }

        @Override
        public void onProgress(FileEntity fileEntity, int progress) {
            mCallback.onProgress(fileEntity, progress);
        }

        @Override
        public void onComplete(FileEntity fileEntity) {
            // The task is removed before the caller is told, so the caller can start the same
            // entity again from its callback.
            mTasks.remove(fileEntity);
            mCallback.onComplete(fileEntity);
        }

        @Override
        public void onCancel(FileEntity fileEntity) {
            mTasks.remove(fileEntity);
            mCallback.onCancel(fileEntity);
        }

        @Override
        public void onError(FileEntity fileEntity, int errorCode) {
            mTasks.remove(fileEntity);
            mCallback.onError(fileEntity, errorCode);
        }
    };
}
