/*
 * Pulls a file from the server to the client as a three-state machine whose state is kept in the
 * entity: send a pull request, ask the server to upload the file, then done. Data events drive the
 * states. Actions 16, 17 and 18 bring the upload start, its progress and the resulting download
 * URL, and action 8 cancels. Because the state lives in the entity, a restart from the base class
 * resumes at the last stage reached.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import androidx.annotation.NonNull;

import com.volcengine.androidcloud.common.log.AcLog;

// 从Server拉取文件到Client。
public class PullFileTask extends FileTask
{
    /**
     * These values are stored in the entity and compared with >=, so their order matters.
     */
    private static final int TASK_STATE_SEND_PULL_REQUEST = 0; // 发送拉取请求。
    private static final int TASK_STATE_UPLOAD_FILE = 1; // Server上传文件，等待上报下载链接。
    private static final int TASK_STATE_ALL_DONE = 2; // 上传文件已经结束。

    public PullFileTask(@NonNull FileEntity fileEntity
        , @NonNull TaskChannel taskChannel
        , @NonNull TaskConfig taskConfig
        , @NonNull TaskCallback callback)
    {
        super(fileEntity, taskChannel, taskConfig, callback);
    }

    @Override
    protected void onStart()
    {
        do
        {
            // A finished task ignores start. Otherwise the stage already reached is entered again,
            // which resends its request after a retry.
            if (mFileEntity.getState() >= TASK_STATE_ALL_DONE)
            {
                break;
            }

            notifyStart();
            enterState(mFileEntity.getState());
        }
        while (false);
    }

    @Override
    protected void onStop()
    {
        do
        {
            // Stopping after completion does nothing. Otherwise the peer is told with action 24
            // and the task is cancelled.
            if (mFileEntity.getState() >= TASK_STATE_ALL_DONE)
            {
                break;
            }

            final TaskChannel.DataEvent event = new TaskChannel.DataEvent();
            event.setAction(24);
            {
                TaskChannel.DataEvent.Carries carries = new TaskChannel.DataEvent.Carries();
                carries.setFolder(mFileEntity.getSourceDirectoryPath());
                carries.setName(mFileEntity.getSourceFile().getName());
                carries.setMd5(mFileEntity.getMD5());
                event.setCarries(carries);
            }
            mTaskChannel.sendEventByDataChannel(event);
            notifyCancel();
        }
        while (false);
    }

    @Override
    protected void onDataEvent(@NonNull TaskChannel.DataEvent dataEvent)
    {
        super.onDataEvent(dataEvent);

        switch (dataEvent.getAction())
        {
        case 16:
            AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_START");
            do
            {
                // A null carries gives -9. A nonzero result is mapped by FileProtocol and may
                // trigger a retry. On success the server's MD5 is kept for the next request.
                if (null == dataEvent.getCarries())
                {
                    notifyError(-9, "carries is empty in 0x10");
                    break;
                }
                final int code = dataEvent.getCarries().getResult();
                if (code != 0)
                {
                    notifyError(FileProtocol.convertPodResultCode(code), "result fault in 0x10");
                    break;
                }
                // 文件上传已开始。

                mFileEntity.setMD5(dataEvent.getCarries().getMd5());

                enterState(TASK_STATE_UPLOAD_FILE);
            }
            while (false);
            break;
        case 17:
            AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_UPLOAD_PROGRESS");
            do
            {
                if (null == dataEvent.getCarries())
                {
                    notifyError(-9, "carries is empty in 0x11");
                    break;
                }
                final int code = dataEvent.getCarries().getResult();
                if (code != 0)
                {
                    notifyError(FileProtocol.convertPodResultCode(code), "result fault in 0x11");
                    break;
                }
                // 文件上传已更新进度。

                notifyProgress(dataEvent.getCarries().getProgress());
            }
            while (false);
            break;
        case 18:
            AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_DOWNLOAD_URL");
            do
            {
                if (null == dataEvent.getCarries())
                {
                    notifyError(-9, "carries is empty in 0x12");
                    break;
                }
                // On success, the URL is stored and the state set to done before progress and
                // completion are reported, so a later start or stop does nothing.
                final int code = dataEvent.getCarries().getResult();
                if (code != 0)
                {
                    notifyError(FileProtocol.convertPodResultCode(code), "result fault in 0x12");
                    break;
                }

                // Server已经上传文件成功，已获得下载链接。

                mFileEntity.setUrl(dataEvent.getCarries().getUrl());
                enterState(TASK_STATE_ALL_DONE);

                // Forces 100, so the callback sees a full transfer even if the last progress event
                // reported less.
                notifyProgress(100);
                notifyComplete();
            }
            while (false);
            break;
        case 8:
            // A server interrupt cancels without sending action 24.
            AcLog.d(TAG, "onDataEvent() - ACTION_GAME_SERVICE_NOTIFY_INTERRUPT_DOWNLOAD");
            notifyCancel();
            break;
        default:
            AcLog.w(TAG, "onDataEvent() - " + dataEvent.getAction());
            break;
        }
    }

    private void sendPullRequest()
    {
        final TaskChannel.DataEvent event = new TaskChannel.DataEvent();
        // The pull request names the file by folder and name only; no MD5 is known yet.
        event.setAction(19);
        {
            TaskChannel.DataEvent.Carries carries = new TaskChannel.DataEvent.Carries();
            carries.setFolder(mFileEntity.getSourceDirectoryPath());
            carries.setName(mFileEntity.getSourceFile().getName());
            event.setCarries(carries);
        }
        mTaskChannel.sendEventByDataChannel(event);
    }

    private void startUploadFile()
    {
        final TaskChannel.DataEvent event = new TaskChannel.DataEvent();
        event.setAction(16);
        {
            TaskChannel.DataEvent.Carries carries = new TaskChannel.DataEvent.Carries();
            carries.setFolder(mFileEntity.getSourceDirectoryPath());
            carries.setName(mFileEntity.getSourceFile().getName());
            carries.setMd5(mFileEntity.getMD5());
            // Also carries the MD5 received with action 16 and an expires value given as the
            // string 86400.
            carries.setExpires(Integer.toString(86400));
            event.setCarries(carries);
        }
        mTaskChannel.sendEventByDataChannel(event);
    }

    private void enterState(int newState)
    {
        // Records the transition as a State tick with the new state first and the old state
        // second, which also resets the heartbeat. The done state sends nothing.
        tick(TickEvent.obtain(TickType.State, Integer.toString(newState), Integer.toString(mFileEntity.getState())));
        mFileEntity.setState(newState);
        switch (mFileEntity.getState())
        {
        case TASK_STATE_SEND_PULL_REQUEST:
            sendPullRequest();
            break;
        case TASK_STATE_UPLOAD_FILE:
            startUploadFile();
            break;
        }
    }
}
