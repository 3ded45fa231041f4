/*
 * Pulls a file from the pod into a local target directory as a resumable chain of stages whose
 * index is kept in the file entity. The task first sends a pull request. The pod's start reply
 * (action 16) carries the MD5, and the task answers by asking the pod to upload. The pod then
 * reports upload progress (17) and finally a download URL (18), which the shared downloader
 * fetches locally with an MD5 check. Reported progress is split in two: the pod-side upload covers
 * 0–50 and the local download covers 50–100.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.innerapi.DownloadService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PullFileToLocalTask extends FileTask {
    private static final int TASK_STATE_SEND_PULL_REQUEST = 0;
    private static final int TASK_STATE_UPLOAD_FILE = 1;
    private static final int TASK_STATE_DOWNLOAD_FILE = 2;
    private static final int TASK_STATE_ALL_DONE = 3;

    public PullFileToLocalTask(FileEntity fileEntity, TaskChannel taskChannel, TaskConfig config, TaskCallback callback) {
        super(fileEntity, taskChannel, config, callback);
    }

    @Override
    protected void onStart() {
        // The stored state decides where the task resumes, so a restarted task continues from its
        // last recorded stage instead of from the pull request.
        AcLog.d(TAG, "Start to pull file at " + mFileEntity.getState());
        // Clears any heartbeat exemption left over from an earlier download, because only
        // startDownloadFile turns it on.
        resetState();
        // A finished task (state 3) neither reports a start nor re-enters a stage.
        if (mFileEntity.getState() < TASK_STATE_ALL_DONE) {
            notifyStart();
            enterState(mFileEntity.getState());
        }
    }

    @Override
    protected void onStop() {
        if (mFileEntity.getState() < TASK_STATE_ALL_DONE) {
            // Before the download stage the work is still on the pod, so the pod is told to drop
            // the transfer, identified by folder, name and MD5. From the download stage on, only
            // the local download has to be cancelled.
            if (mFileEntity.getState() < TASK_STATE_DOWNLOAD_FILE) {
                TaskChannel.DataEvent event = new TaskChannel.DataEvent();
                event.setAction(24);
                TaskChannel.DataEvent.Carries carries = new TaskChannel.DataEvent.Carries();
                carries.setFolder(mFileEntity.getSourceDirectoryPath());
                carries.setName(mFileEntity.getSourceFile().getName());
                carries.setMd5(mFileEntity.getMD5());
                event.setCarries(carries);
                mTaskChannel.sendEventByDataChannel(event);
            } else {
                // The cancel uses the same url, name and directory triple that startDownloadFile
                // passed to downloadFile.
                mTaskChannel.downloader().cancel(
                        mFileEntity.getUrl(),
                        mFileEntity.getSourceFile().getName(),
                        mFileEntity.getTargetDirectory().getAbsolutePath()
                );
            }
            // The cancel notification is sent only for an unfinished task, so stopping a completed
            // task stays silent.
            notifyCancel();
        }
    }

    @Override
    protected void onDataEvent(TaskChannel.DataEvent dataEvent) {
        super.onDataEvent(dataEvent);
        switch (dataEvent.getAction()) {
            case 16: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_START");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // The MD5 has to be stored before entering the upload stage, because
                        // startUploadFile sends it back to the pod.
                        mFileEntity.setMD5(dataEvent.getCarries().getMd5());
                        enterState(TASK_STATE_UPLOAD_FILE);
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x10");
                    }
                } else {
                    // A reply with no carries is reported as -9, separate from a non-zero pod
                    // result, which goes through convertPodResultCode.
                    notifyError(-9, "carries is empty in 0x10");
                }
            }
            break;
            case 18: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_DOWNLOAD_URL");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // The URL is stored before entering state 2, because startDownloadFile
                        // reads it from the entity.
                        mFileEntity.setUrl(dataEvent.getCarries().getUrl());
                        // Marks the midpoint: the pod-side upload is done and the local download
                        // has not started.
                        notifyProgress(50);
                        enterState(TASK_STATE_DOWNLOAD_FILE);
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x12");
                    }
                } else {
                    notifyError(-9, "carries is empty in 0x12");
                }

            }
            break;
            case 17: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_UPLOAD_PROGRESS");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // the pod-side upload fills the first half of the progress
                        notifyProgress((dataEvent.getCarries().getProgress() / 2));
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x11");
                    }
                } else {
                    notifyError(-9, "carries is empty in 0x11");
                }
            }
            break;
            case 8: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_INTERRUPT_DOWNLOAD");
                // The pod interrupted the transfer, so the cancel is reported without sending
                // anything back.
                notifyCancel();
            }
            break;
            default: {
                AcLog.w(TAG, "onDataEvent() - " + dataEvent.getAction());
            }
            break;
        }
    }

    private final DownloadService.Callback mDownloadCallback = new DownloadService.Callback() {
        @Override
        public void onProgress(DownloadService.Response response, int progress) {
            tick(TickEvent.obtain(TickType.Download, "onDownloadProgress", Integer.toString(progress)));
            // the local download fills the second half of the progress
            notifyProgress((int) (progress / 2.0f + 50));
        }

        @Override
        public void onSuccess(DownloadService.Response response) {
            AcLog.d(TAG, "onDownloadCompleted()");
            tick(TickEvent.obtain(TickType.Download, "onDownloadSuccess"));
            // State 3 is recorded before completion is reported, so a later onStart or onStop
            // treats the task as finished.
            enterState(TASK_STATE_ALL_DONE);
            notifyComplete();
        }

        @Override
        public void onFailure(DownloadService.Response response, int code, String message) {
            AcLog.e(TAG, "onDownloadFailed() - " + code);
            tick(TickEvent.obtain(TickType.Download, "onDownloadFailed", Integer.toString(code)));

            Map<String, Object> args = new HashMap<>();
            args.put("originErrCode", code);
            args.put("originErrMsg", message);
            // The downloader's own code and message go to the monitor. The task error itself uses
            // the fixed code -14, with the original pair kept in its text as "code - message".
            mTaskChannel.monitor().reportCategory("event_fileChannelDownloadError", args);

            notifyError(
                    -14,
                    String.format(Locale.getDefault(), "%d - %s", code, message)
            );
        }

        @Override
        public void onTick(DownloadService.Response response, String tick) {
            tick(TickEvent.obtain(TickType.Download, "onDownloadTick", tick));
        }
    };

    private void sendPullRequest() {
        // Write access to the target directory is checked before the pod is asked to do any work.
        if (checkPermission(mFileEntity.getTargetDirectory())) {
            TaskChannel.DataEvent event = new TaskChannel.DataEvent();
            event.setAction(19);
            TaskChannel.DataEvent.Carries carries =
                    new TaskChannel.DataEvent.Carries();
            carries.setFolder(mFileEntity.getSourceDirectoryPath());
            carries.setName(mFileEntity.getSourceFile().getName());
            event.setCarries(carries);
            mTaskChannel.sendEventByDataChannel(event);
        } else {
            notifyError(
                    -16,
                    "no permission to " + mFileEntity.getTargetDirectoryPath()
            );
        }
    }

    private void startUploadFile() {
        TaskChannel.DataEvent event = new TaskChannel.DataEvent();
        event.setAction(16);
        TaskChannel.DataEvent.Carries carries =
                new TaskChannel.DataEvent.Carries();
        carries.setFolder(mFileEntity.getSourceDirectoryPath());
        carries.setName(mFileEntity.getSourceFile().getName());
        carries.setMd5(mFileEntity.getMD5());
        // The expiry is sent as a string of a fixed number.
        carries.setExpires(Integer.toString(86400));
        event.setCarries(carries);
        mTaskChannel.sendEventByDataChannel(event);
    }

    private void startDownloadFile() {
        // The permission check is repeated here because a resumed task can enter the download
        // stage directly, without passing through sendPullRequest.
        if (checkPermission(mFileEntity.getTargetDirectory())) {
            // The heartbeat exemption follows the config for as long as the download runs;
            // resetState clears it on the next start.
            setIgnoreHeartbeat(mTaskConfig.ignoreDownloadTimeout());
            mTaskChannel.downloader().downloadFile(
                    mFileEntity.getUrl(),
                    mFileEntity.getSourceFile().getName(),
                    mFileEntity.getTargetDirectory().getAbsolutePath(),
                    mFileEntity.getMD5(),
                    mDownloadCallback
            );
        } else {
            notifyError(
                    -16,
                    "no permission to " + mFileEntity.getTargetDirectoryPath()
            );
        }
    }

    private void resetState() {
        setIgnoreHeartbeat(false);
    }

    /**
     * Records the new state and the previous one, stores the new state on the entity, then starts
     * that stage's action. State 3 has no branch, so entering it only records the state.
     */
    private void enterState(int state) {
        tick(TickEvent.obtain(
                TickType.State,
                Integer.toString(state),
                Integer.toString(mFileEntity.getState())
        ));
        mFileEntity.setState(state);
        switch (mFileEntity.getState()) {
            case TASK_STATE_SEND_PULL_REQUEST: {
                sendPullRequest();
            }
            break;
            case TASK_STATE_UPLOAD_FILE: {
                startUploadFile();
            }
            break;
            case TASK_STATE_DOWNLOAD_FILE: {
                startDownloadFile();
            }
            break;
        }
    }
}
