/*
 * Pushes a local file to the pod through cloud storage, using a resumable chain of stages whose
 * index is kept in the file entity. The task first computes the file's MD5 and asks the pod for an
 * upload URL (action 0). The pod's reply carries storage credentials, which are stored in the
 * entity's extras and handed to UploadDispatcher for the upload. When the upload completes, the
 * pod is asked to download the object (action 1). The pod then reports download progress (1) and
 * success (2). Reported progress is split in two: the local upload covers 0–50 and the pod-side
 * download covers 50–100.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PushFileTask extends FileTask implements UploadDispatcher.Callback {
    private static final int TASK_STATE_QUERY_URL = 0;
    private static final int TASK_STATE_UPLOAD_FILE = 1;
    private static final int TASK_STATE_DOWNLOAD_FILE = 2;
    private static final int TASK_STATE_ALL_DONE = 3;

    /**
     * Performs the cloud-storage upload and reports back through this task's
     * UploadDispatcher.Callback methods.
     */
    private final UploadDispatcher mUploadDispatcher;

    public PushFileTask(FileEntity fileEntity, TaskChannel taskChannel, TaskConfig config, TaskCallback callback) {
        super(fileEntity, taskChannel, config, callback);
        mUploadDispatcher = new UploadDispatcher(taskChannel, this);
    }

    @Override
    public void onDataEvent(TaskChannel.DataEvent dataEvent) {
        super.onDataEvent(dataEvent);
        switch (dataEvent.getAction()) {
            case 0: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_UPLOAD_URL");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // The storage details sit on the event itself, not inside carries, so both
                        // must be present before the upload can start.
                        TaskChannel.DataEvent.CloudStorage cloudStorage = dataEvent.getCloud_storage();
                        if (cloudStorage != null) {
                            // These extras keys are exactly what startUploadFile hands to the
                            // dispatcher, so they must all be filled before entering the upload
                            // stage.
                            mFileEntity.extras().put("endpoint", cloudStorage.getEndpoint());
                            mFileEntity.extras().put("region", cloudStorage.getRegion());
                            mFileEntity.extras().put("access_key", cloudStorage.getAk());
                            mFileEntity.extras().put("secret_key", cloudStorage.getSk());
                            mFileEntity.extras().put("token", cloudStorage.getSecurity_token());
                            mFileEntity.extras().put("bucket_name", cloudStorage.getBucket());
                            mFileEntity.extras().put("object_key", cloudStorage.getObject());
                            enterState(TASK_STATE_UPLOAD_FILE);
                        } else {
                            notifyError(-9, "cloud_storage is empty in 0x00");
                        }
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x00");
                    }
                } else {
                    notifyError(-9, "carries is empty in 0x00");
                }
            }
            break;
            case 1: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_DOWNLOAD_PROGRESS");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // the pod-side download fills the second half of the progress
                        notifyProgress((int) (dataEvent.getCarries().getProgress() / 2.0f + 50.0f));
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x01");
                    }
                } else {
                    notifyError(-9, "carries is empty in 0x01");
                }
            }
            break;
            case 2: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_DOWNLOAD_SUCCESS");
                if (dataEvent.getCarries() != null) {
                    int result = dataEvent.getCarries().getResult();
                    if (result == 0) {
                        // The target directory is replaced by the folder the pod reports, and this
                        // happens before completion is reported.
                        mFileEntity.setTargetDirectory(new File(dataEvent.getCarries().getFolder()));
                        enterState(TASK_STATE_ALL_DONE);
                        notifyComplete();
                    } else {
                        notifyError(FileProtocol.convertPodResultCode(result), "result fault in 0x02");
                    }
                } else {
                    notifyError(-9, "carries is empty in 0x02");
                }
            }
            break;
            case 24: {
                AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_INTERRUPT_UPLOAD");
                // The dispatcher is only active during the upload stage, so it is only cancelled
                // there.
                if (mFileEntity.getState() == TASK_STATE_UPLOAD_FILE) {
                    mUploadDispatcher.cancel();
                }
                notifyCancel();
            }
            break;
            default: {
                AcLog.w(TAG, "PushFileTask.handleDataEvent() - " + dataEvent.getAction());
            }
            break;
        }
    }

    @Override
    protected void onStart() {
        // A finished task (state 3) neither reports a start nor re-enters a stage, and any lower
        // stored state resumes at that stage.
        if (mFileEntity.getState() < TASK_STATE_ALL_DONE) {
            notifyStart();
            enterState(mFileEntity.getState());
        }
    }

    @Override
    protected void onStop() {
        if (mFileEntity.getState() < TASK_STATE_ALL_DONE) {
            // At every unfinished stage, the pod is told to abort the transfer, identified by
            // target folder, file name and MD5.
            TaskChannel.DataEvent event = new TaskChannel.DataEvent();
            event.setAction(8);
            TaskChannel.DataEvent.Carries carries = new TaskChannel.DataEvent.Carries();
            carries.setFolder(mFileEntity.getTargetDirectoryPath());
            carries.setName(mFileEntity.getSourceFile().getName());
            carries.setMd5(mFileEntity.getMD5());
            event.setCarries(carries);
            mTaskChannel.sendEventByDataChannel(event);

            // The local upload is cancelled as well, but only while it is running.
            if (mFileEntity.getState() == TASK_STATE_UPLOAD_FILE) {
                mUploadDispatcher.cancel();
            }
            notifyCancel();
        }
    }

    @Override
    public void onUploadProgress(File file, int progress) {
        AcLog.d(TAG, "PushFileTask.onUploadProgress() - " + progress);
        tick(TickEvent.obtain(TickType.TOS, "onUploadProgress", Integer.toString(progress)));
        // the local upload fills the first half of the progress
        notifyProgress((int) (progress / 2.0f));
    }

    @Override
    public void onUploadFailed(File file, int errorCode, String errorMsg) {
        AcLog.d(TAG, "PushFileTask.onUploadFailed() - " + errorCode + " - " + errorMsg);
        tick(TickEvent.obtain(TickType.TOS, "onUploadFailed", Integer.toString(errorCode)));

        Map<String, Object> args = new HashMap<>();
        args.put("originErrCode", errorCode);
        args.put("originErrMsg", errorMsg);
        // The original code and message are reported to the monitor. The task error then passes
        // the dispatcher's code through unchanged rather than replacing it with a fixed code.
        mTaskChannel.monitor().reportCategory("event_fileChannelUploadError", args);

        notifyError(errorCode, String.format(Locale.getDefault(), "%d - %s", errorCode, errorMsg));
    }

    @Override
    public void onUploadCompleted(File file) {
        AcLog.d(TAG, "PushFileTask.onUploadCompleted() - " + file.getAbsolutePath());
        tick(TickEvent.obtain(TickType.TOS, "onUploadCompleted"));
        // Entering state 2 sends the download request to the pod.
        enterState(TASK_STATE_DOWNLOAD_FILE);
    }

    @Override
    public void onUploadCancel(File file) {
        AcLog.d(TAG, "PushFileTask.onUploadCancel() - " + file.getAbsolutePath());
        tick(TickEvent.obtain(TickType.TOS, "onUploadCancel"));
        notifyCancel();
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
            case TASK_STATE_QUERY_URL: {
                startQueryUploadURL();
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

    private void startQueryUploadURL() {
        AcLog.d(TAG, "PushFileTask.startQueryUploadURL()");
        // A missing path or a path that is not a regular file fails with -1 before any hashing is
        // done.
        if (mFileEntity.getSourceFile().exists() && mFileEntity.getSourceFile().isFile()) {
            // The MD5 is recomputed each time this stage is entered, and mCancelled is passed
            // along to the checksum routine. An empty result fails with -6.
            String md5 = Utils.getMD5Checksum(mFileEntity.getSourceFile().getAbsolutePath(), mCancelled);
            if (!TextUtils.isEmpty(md5)) {
                mFileEntity.setMD5(md5);
                TaskChannel.DataEvent event = new TaskChannel.DataEvent();
                event.setAction(0);
                TaskChannel.DataEvent.Carries carries =
                        new TaskChannel.DataEvent.Carries();
                carries.setFolder(mFileEntity.getTargetDirectoryPath());
                carries.setName(mFileEntity.getSourceFile().getName());
                carries.setMd5(mFileEntity.getMD5());
                // The expiry is sent as a string of a fixed number, the same value the pull task
                // uses.
                carries.setExpires(Integer.toString(86400));
                event.setCarries(carries);
                mTaskChannel.sendEventByDataChannel(event);
            } else {
                notifyError(-6, "md5 is empty when query url");
            }
        } else {
            notifyError(-1, mFileEntity.getSourceFile().getAbsolutePath() + " not found");
        }
    }

    private void startUploadFile() {
        AcLog.d(TAG, "PushFileTask.startUploadFile()");
        // Relies on the credentials that the action 0 reply stored in extras. A task resumed
        // directly at stage 1 uses whatever extras the entity already holds.
        mUploadDispatcher.uploadFile(
                mFileEntity.getSourceFile(),
                mFileEntity.extras()
        );
    }

    private void startDownloadFile() {
        AcLog.d(TAG, "PushFileTask.startDownloadFile()");
        // Asks the pod to fetch the uploaded file into the target folder, identified by name and
        // the MD5 computed earlier.
        TaskChannel.DataEvent event = new TaskChannel.DataEvent();
        event.setAction(1);
        TaskChannel.DataEvent.Carries carries =
                new TaskChannel.DataEvent.Carries();
        carries.setFolder(mFileEntity.getTargetDirectoryPath());
        carries.setName(mFileEntity.getSourceFile().getName());
        carries.setMd5(mFileEntity.getMD5());
        event.setCarries(carries);
        mTaskChannel.sendEventByDataChannel(event);
    }
}
