/*
 * Runs one file transfer on its own HandlerThread. The public calls startTask, stopTask and
 * handleDataEvent only post messages, and handleMessage dispatches them to the onStart, onStop and
 * onDataEvent hooks that subclasses override. A Timer-driven heartbeat counts idle seconds and
 * calls onTimeout when activity stops; data events, ticks and retries reset that count. Subclasses
 * end the task through notifyError, notifyComplete or notifyCancel, which fire at most one
 * terminal callback, send a monitoring report and post a quit message that stops the heartbeat and
 * the thread. While retries remain, notifyError schedules a delayed restart instead.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.SDKContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FileTask implements Handler.Callback
{
    /**
     * Kinds of activity recorded in a TickEvent. Only the ordinal is written to JSON, so
     * reordering the constants changes the reported values.
     */
    protected enum TickType
    {
        MCC,
        DataChannel,
        State,
        TOS,
        Download,
    }

    /**
     * Outcome passed to notifyCloudApp, one value for each terminal path: error, complete and
     * cancel.
     */
    protected enum Result
    {
        SUCCESS,
        FAIL,
        CANCEL,
    }

    /**
     * 事件标记内容
     */
    protected static class TickEvent
    {
        private final TickType mType;
        /**
         * Wall-clock time taken when the event is built, not when it is reported.
         */
        private final long mTimestamp;
        private final String mArg1;
        private final String mArg2;

        /**
         * Both factories allocate a new event each time; the two-argument form stores an empty
         * second argument.
         */
        public static TickEvent obtain(@NonNull TickType type
            , @NonNull String arg1
            , @NonNull String arg2)
        {
            return new TickEvent(type, arg1, arg2);
        }

        public static TickEvent obtain(@NonNull TickType type, @NonNull String arg1)
        {
            return new TickEvent(type, arg1, "");
        }

        protected TickEvent(TickType type
            , String arg1
            , String arg2)
        {
            mType = type;
            mTimestamp = System.currentTimeMillis();
            mArg1 = arg1;
            mArg2 = arg2;
        }

        @NonNull
        @Override
        public String toString()
        {
            // Serializes to a JSON object with type ordinal, ts, arg1 and arg2. The error report
            // parses this string back into JSON, so it must stay valid JSON. If a put fails, the
            // failure is logged and the fields added so far are returned.
            JSONObject result = new JSONObject();
            try
            {
                result.put("type", mType.ordinal());
                result.put("ts", mTimestamp);
                result.put("arg1", mArg1);
                result.put("arg2", mArg2);
            }
            catch (Exception e)
            {
                AcLog.e(TAG, e.getMessage());
            }

            return result.toString();
        }
    }

    protected static final String TAG = "FileChannel";

    /**
     * Codes handled on the task thread by handleMessage. START is also posted with a delay by
     * notifyError when it schedules a retry.
     */
    private static final int MSG_INVOCATION_START_TASK = 0;
    private static final int MSG_INVOCATION_STOP_TASK = 1;
    private static final int MSG_INVOCATION_DATA_EVENT = 2;
    private static final int MSG_INVOCATION_QUIT_TASK = 3;

    /**
     * The heartbeat first runs one second after start and then every second, so tickCount() works
     * out to a number of idle seconds.
     */
    private static final long HEARTBEAT_DELAY_MILLISECONDS = 1000L;
    private static final long HEARTBEAT_PERIOD_MILLISECONDS = 1000L;

    /**
     * Keys of the parameter map that reportEvent sends to the monitor.
     */
    private static final String TASK_ACTIVE_COUNT = "active_count";
    private static final String TASK_CANCELLED = "cancelled";
    private static final String TASK_CONFIG = "task_config";
    private static final String TASK_CORE_POOL_SIZE = "core_pool_size";
    private static final String TASK_FILE_MD5 = "md5";
    private static final String TASK_FILE_SIZE = "file_size";
    private static final String TASK_MAX_POOL_SIZE = "max_pool_size";
    private static final String TASK_POOL_SIZE = "pool_size";
    private static final String TASK_PROGRESS = "progress";
    private static final String TASK_RETRY_COUNT = "task_retry_count";
    private static final String TASK_SHUTDOWN = "shutdown";
    private static final String TASK_SOURCE_FILE = "source";
    private static final String TASK_STATE = "state";
    private static final String TASK_STAY_SUSPEND_QUEUE = "stay_suspend_queue";
    private static final String TASK_TARGET_FILE = "target";
    private static final String TASK_TERMINATED = "terminated";
    private static final String TASK_TICK = "tick";
    private static final String TASK_TOS_URL = "tos_url";
    private static final String TASK_TYPE = "type";

    private final Handler mHandler;
    @NonNull
    protected final FileEntity mFileEntity;
    @NonNull
    protected final TaskChannel mTaskChannel;
    @NonNull
    protected final TaskCallback mCallback;
    /**
     * Set to true by stopTask before the stop message is posted, so onStop and the reports it
     * triggers see the task as cancelled.
     */
    protected final boolean[] mCancelled = new boolean[1];
    private final HandlerThread mHandlerThread;
    /**
     * Number of restarts already scheduled by notifyError; it is compared with retryCount() from
     * the config.
     */
    private int mRetryCount;
    protected TaskConfig mTaskConfig;
    protected long mStartElapseTime;
    /**
     * Keeps notifyStart to one callback, even when retries run onStart again.
     */
    private volatile boolean mStartNotified = false;
    /**
     * Set by the first terminal notification (error, complete or cancel). After that, further
     * terminal calls and progress callbacks are skipped.
     */
    private volatile boolean mTerminateNotified = false;
    /**
     * Created on the first START message and null while no heartbeat runs.
     */
    private Timer mHeartbeatTimer;
    private boolean mIgnoreHeartbeat = false; // 是否忽略心跳。
    /**
     * Idle ticks since the last reset. It is incremented on the Timer thread and reset to zero by
     * tickHeartbeat.
     */
    private int mTick = 0; // 心跳计数。
    /**
     * Recent TickEvents, kept to about tickQueueSize() entries and drained into the error report.
     */
    private final Queue<TickEvent> mTickEventQueue = new LinkedBlockingDeque<>();

    protected FileTask(@NonNull FileEntity fileEntity
        , @NonNull TaskChannel taskChannel
        , @NonNull TaskConfig taskConfig
        , @NonNull TaskCallback callback)
    {
        mFileEntity = fileEntity;
        mTaskChannel = taskChannel;
        mCallback = callback;

        mRetryCount = 0;
        mTaskConfig = taskConfig;

        // Each task owns a thread named after its runtime class. The hooks dispatched by
        // handleMessage run on it until the quit message.
        mHandlerThread = new HandlerThread(getClass().getName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        // Baseline for the elapse value in every report.
        mStartElapseTime = System.currentTimeMillis();
    }

    @NonNull
    public FileEntity getEntity()
    {
        return mFileEntity;
    }

    public void startTask()
    {
        AcLog.d(TAG, "FileTask.startTask()");

        // SendFile and PushFile count as sending and every other type as receiving; the same split
        // picks the event names throughout.
        if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
        {
            reportEvent("event_fileChannelStartSendFile");
        }
        else
        {
            reportEvent("event_fileChannelStartReceiveFile");
        }
        // Only posts START. The heartbeat and onStart run later on the task thread.
        mHandler.sendEmptyMessage(MSG_INVOCATION_START_TASK);
    }

    public void stopTask()
    {
        AcLog.d(TAG, "FileTask.stopTask()");

        if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
        {
            reportEvent("event_fileChannelStopSendFile");
        }
        else
        {
            reportEvent("event_fileChannelStopReceiveFile");
        }
        // The flag is set before posting, so the stop handler already sees the cancellation.
        mCancelled[0] = true;
        mHandler.sendEmptyMessage(MSG_INVOCATION_STOP_TASK);
    }

    public void handleDataEvent(@NonNull TaskChannel.DataEvent dataEvent)
    {
        // The message is taken from the pool with this handler as its target and carries the event
        // in obj.
        Message msg = Message.obtain(mHandler);
        msg.what = MSG_INVOCATION_DATA_EVENT;
        msg.obj = dataEvent;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg)
    {
        switch (msg.what)
        {
        case MSG_INVOCATION_START_TASK:
            // The heartbeat starts before the hook, so a slow onStart is already covered by the
            // timeout. On a retry the timer already exists and only the idle count is reset.
            startHeartbeat();
            onStart();
            break;
        case MSG_INVOCATION_STOP_TASK:
            stopHeartbeat();
            onStop();
            break;
        case MSG_INVOCATION_DATA_EVENT:
            // Every incoming data event resets the idle count before the subclass sees it.
            tickHeartbeat();
            onDataEvent((TaskChannel.DataEvent)msg.obj);
            break;
        case MSG_INVOCATION_QUIT_TASK:
            // The heartbeat is stopped first, so no timeout can fire during shutdown.
            stopHeartbeat();
            onDestroy();
            // This drops pending retry starts posted by notifyError. Other pending message types
            // are left queued.
            mHandler.removeMessages(MSG_INVOCATION_START_TASK);

            // quitSafely lets messages that are already due run and then ends the looper. Messages
            // posted to mHandler afterwards are not delivered.
            mHandlerThread.quitSafely();
            break;
        }
        // Returning false lets Handler.handleMessage run after this callback too.
        return false;
    }

    protected void onStart()
    {

    }

    protected void onStop()
    {

    }

    /**
     * Called from the heartbeat Timer's thread, not the task thread. It reports error -12, which
     * may schedule a retry.
     */
    protected void onTimeout()
    {
        notifyError(-12, "timeout");
    }

    protected void onDestroy()
    {
        AcLog.d(TAG, "FileTask.onDestroy()");
    }

    protected void onDataEvent(@NonNull final TaskChannel.DataEvent dataEvent)
    {
        // Records the action code as a DataChannel tick, which also resets the heartbeat.
        tick(TickEvent.obtain(TickType.DataChannel, Integer.toString(dataEvent.getAction())));
    }

    /**
     * Builds a snapshot of the task and entity and sends it to the monitor under eventName. Any
     * exception is logged, so reporting never throws to the caller. Here tick is the current idle
     * count, not the event history.
     */
    protected void reportEvent(@NonNull final String eventName)
    {
        try
        {
            Map<String, Object> params = new HashMap<>();

            // If this block throws, for example when the config string is not valid JSON, its
            // remaining fields are skipped but the report is still sent.
            try
            {
                params.put(TASK_RETRY_COUNT, mRetryCount);
                params.put(TASK_CONFIG, new JSONObject(mTaskConfig.toString()));
                params.put(TASK_STAY_SUSPEND_QUEUE, mFileEntity.isStaySuspendQueue());
                params.put(TASK_TOS_URL, mFileEntity.getUrl());
                params.put(TASK_TYPE, mFileEntity.getType().ordinal());
                params.put(TASK_STATE, mFileEntity.getState());
            }
            catch (Exception e)
            {
                AcLog.e(TAG, e.getMessage());
            }
            if (!TextUtils.isEmpty(mFileEntity.getMD5()))
            {
                params.put(TASK_FILE_MD5, mFileEntity.getMD5());
            }

            // files.
            if (mFileEntity.getSourceFile() != null && mFileEntity.getSourceFile().exists() && mFileEntity.getSourceFile().isFile())
            {
                // File size is added only for an existing regular file.
                params.put(TASK_FILE_SIZE, mFileEntity.getSourceFile().length());
            }
            params.put(TASK_PROGRESS, mFileEntity.getProgress());
            params.put(TASK_CANCELLED, mCancelled[0]);
            params.put(TASK_TERMINATED, mTerminateNotified);
            if (mFileEntity.getSourceFile() != null)
            {
                params.put(TASK_SOURCE_FILE, mFileEntity.getSourceFile().getAbsolutePath());
            }
            if (mFileEntity.getTargetDirectory() != null)
            {
                params.put(TASK_TARGET_FILE, mFileEntity.getTargetDirectory().getAbsolutePath());
            }
            params.put(TASK_TICK, mTick);

            // custom options.
            if (mFileEntity.options() != null && mFileEntity.options().size() > 0)
            {
                // Only option keys are sent, joined by commas. For keys a and b the value is a,b,
                // in the map's iteration order.
                StringBuilder optionsString = new StringBuilder();
                boolean isFirst = true;
                for (String key : mFileEntity.options().keySet())
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        optionsString.append(",");
                    }
                    optionsString.append(key);
                }
                params.put("options", optionsString.toString());
            }
            params.put("elapse", System.currentTimeMillis() - mStartElapseTime);

            mTaskChannel.monitor().reportCategory(eventName, params);
        }
        catch (Exception e)
        {
            AcLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Error form of the report. It adds the tick history, the IO pool state and both error codes,
     * and sets level to error.
     */
    protected void reportEvent(@NonNull final String eventName, final int originErrCode, final String originErrMsg)
    {
        try
        {
            Map<String, Object> params = new HashMap<>();

            try
            {
                params.put(TASK_RETRY_COUNT, mRetryCount);
                params.put(TASK_CONFIG, new JSONObject(mTaskConfig.toString()));
                params.put(TASK_STAY_SUSPEND_QUEUE, mFileEntity.isStaySuspendQueue());
                params.put(TASK_TOS_URL, mFileEntity.getUrl());
                params.put(TASK_TYPE, mFileEntity.getType().ordinal());
                params.put(TASK_STATE, mFileEntity.getState());
            }
            catch (Exception e)
            {
                AcLog.e(TAG, e.getMessage());
            }
            if (!TextUtils.isEmpty(mFileEntity.getMD5()))
            {
                params.put(TASK_FILE_MD5, mFileEntity.getMD5());
            }

            // files.
            if (mFileEntity.getSourceFile() != null && mFileEntity.getSourceFile().exists() && mFileEntity.getSourceFile().isFile())
            {
                params.put(TASK_FILE_SIZE, mFileEntity.getSourceFile().length());
            }
            params.put(TASK_PROGRESS, mFileEntity.getProgress());
            params.put(TASK_CANCELLED, mCancelled[0]);
            params.put(TASK_TERMINATED, mTerminateNotified);
            if (mFileEntity.getSourceFile() != null)
            {
                params.put(TASK_SOURCE_FILE, mFileEntity.getSourceFile().getAbsolutePath());
            }
            if (mFileEntity.getTargetDirectory() != null)
            {
                params.put(TASK_TARGET_FILE, mFileEntity.getTargetDirectory().getAbsolutePath());
            }

            // ticks.
            do
            {
                try
                {
                    JSONArray ticks = new JSONArray();
                    // Drains the whole queue, so a later report carries only the ticks recorded
                    // after this one.
                    while (!mTickEventQueue.isEmpty())
                    {
                        ticks.put(new JSONObject(Objects.requireNonNull(mTickEventQueue.poll()).toString()));
                    }
                    params.put(TASK_TICK, ticks);
                }
                catch (Exception e)
                {
                    AcLog.e(TAG, e.getMessage());
                }
            }
            while (false);

            // custom options.
            if (mFileEntity.options() != null && mFileEntity.options().size() > 0)
            {
                StringBuilder optionsString = new StringBuilder();
                boolean isFirst = true;
                for (String key : mFileEntity.options().keySet())
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        optionsString.append(",");
                    }
                    optionsString.append(key);
                }
                params.put("options", optionsString.toString());
            }

            // thread pool states.
            if (SDKContext.getExecutorsService().getIOExecutor() instanceof ThreadPoolExecutor)
            {
                // Pool figures are added only when the shared IO executor is a ThreadPoolExecutor.
                ThreadPoolExecutor threadPool = (ThreadPoolExecutor)SDKContext.getExecutorsService().getIOExecutor();
                params.put(TASK_SHUTDOWN, threadPool.isShutdown());
                params.put(TASK_ACTIVE_COUNT, threadPool.getActiveCount());
                params.put(TASK_POOL_SIZE, threadPool.getPoolSize());
                params.put(TASK_CORE_POOL_SIZE, threadPool.getCorePoolSize());
                params.put(TASK_MAX_POOL_SIZE, threadPool.getMaximumPoolSize());
            }

            params.put("elapse", System.currentTimeMillis() - mStartElapseTime);

            // error holds the code mapped by FileProtocol, while originErrCode keeps the raw value
            // passed in.
            params.put("error", FileProtocol.getErrorCode(originErrCode).first);
            params.put("originErrCode", originErrCode);
            params.put("originErrMsg", originErrMsg);
            params.put("level", "error");

            mTaskChannel.monitor().reportCategory(eventName, params);
        }
        catch (Exception e)
        {
            AcLog.e(TAG, e.getMessage());
        }
    }

    protected void notifyStart()
    {
        AcLog.d(TAG, "notifyStart()");

        // Runs once per task; the report and the callback happen only on the first call.
        if (!(null == mCallback || mStartNotified))
        {
            mStartNotified = true;
            if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
            {
                reportEvent("event_fileChannelSendOnStart");
            }
            else
            {
                reportEvent("event_fileChannelReceiveOnStart");
            }
            mCallback.onStart(mFileEntity);
        }
    }

    protected void notifyCloudApp(@NonNull final FileTask.Result result)
    {
    }

    protected void notifyProgress(int progress)
    {
        AcLog.d(TAG, "notifyProgress() - " + progress);

        // Progress only moves forward. After 40, a call with 30 is ignored and a call with 60 is
        // stored and reported.
        if (mFileEntity.getProgress() < progress)
        {
            mFileEntity.setProgress(progress);

            // After a terminal notification the value is still stored, but no callback fires.
            if (!(null == mCallback || mTerminateNotified))
            {
                mCallback.onProgress(mFileEntity, mFileEntity.getProgress());
            }
        }
    }

    protected void notifyError(int errorCode, String errMessage)
    {
        AcLog.e(TAG, "notifyError() - " + errorCode + " " + errMessage);

        // With retryCount() 2, the first two errors only schedule a restart after retryInterval(),
        // and the third reaches the callback. The idle reset keeps the heartbeat from timing out
        // while the task waits.
        if (mRetryCount < mTaskConfig.retryCount())
        {
            mRetryCount++;
            tickHeartbeat();
            mHandler.sendEmptyMessageDelayed(MSG_INVOCATION_START_TASK, mTaskConfig.retryInterval());
        }
        else if (!(null == mCallback || mTerminateNotified))
        {
            mTerminateNotified = true;
            // The cloud-app notification, report and callback all happen before the quit message
            // is posted.
            notifyCloudApp(Result.FAIL);
            if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
            {
                reportEvent("event_fileChannelSendOnError", errorCode, errMessage);
            }
            else
            {
                reportEvent("event_fileChannelReceiveOnError", errorCode, errMessage);
            }
            // The callback receives the mapped error code, not the raw one.
            mCallback.onError(mFileEntity, FileProtocol.getErrorCode(errorCode).first);

            quitTask();
        }
    }

    protected void notifyComplete()
    {
        AcLog.d(TAG, "notifyComplete()");

        if (!(null == mCallback || mTerminateNotified))
        {
            mTerminateNotified = true;
            notifyCloudApp(Result.SUCCESS);
            if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
            {
                reportEvent("event_fileChannelSendOnComplete");
            }
            else
            {
                reportEvent("event_fileChannelReceiveOnComplete");
            }
            mCallback.onComplete(mFileEntity);

            quitTask();
        }
    }

    protected void notifyCancel()
    {
        AcLog.w(TAG, "notifyCancel()");

        if (!(null == mCallback || mTerminateNotified))
        {
            mTerminateNotified = true;
            notifyCloudApp(Result.CANCEL);
            if (mFileEntity.getType() == TaskType.SendFile || mFileEntity.getType() == TaskType.PushFile)
            {
                reportEvent("event_fileChannelSendOnCancel");
            }
            else
            {
                reportEvent("event_fileChannelReceiveOnCancel");
            }
            mCallback.onCancel(mFileEntity);

            quitTask();
        }
    }

    /**
     * Returns true only when the directory exists and is writable, or when mkdirs has just created
     * it. A null argument, an existing plain file or any exception gives false.
     */
    protected boolean checkPermission(File readWriteDirectory)
    {
        try
        {
            if (readWriteDirectory != null)
            {
                if (!readWriteDirectory.exists())
                {
                    return readWriteDirectory.mkdirs();
                }
                else
                {
                    if (readWriteDirectory.isDirectory())
                    {
                        return readWriteDirectory.canWrite();
                    }
                    else
                    {
                        AcLog.w(TAG, readWriteDirectory.getAbsolutePath() + " is not a directory, but a file.");
                    }
                }
            }
        }
        catch (Exception e)
        {
            AcLog.e(TAG, e.getMessage());
        }
        return false;
    }

    // 标记心跳，防止文件通道超时退出。
    protected void tick(@NonNull TickEvent tickEvent)
    {
        // The queue is trimmed after the insert. With tickQueueSize() 3, the fourth event pushes
        // out the oldest.
        mTickEventQueue.offer(tickEvent);
        if (mTickEventQueue.size() > mTaskConfig.tickQueueSize())
        {
            mTickEventQueue.poll();
        }

        tickHeartbeat();
    }

    /**
     * While true, the timer keeps counting but never calls onTimeout.
     */
    protected void setIgnoreHeartbeat(boolean ignore)
    {
        mIgnoreHeartbeat = ignore;
    }

    private void quitTask()
    {
        // Posting is skipped once the thread has ended.
        if (mHandlerThread.isAlive())
        {
            mHandler.sendEmptyMessage(MSG_INVOCATION_QUIT_TASK);
        }
    }

    private void startHeartbeat()
    {
        // A timer that is already present means a retry, so only the idle count is reset.
        if (null == mHeartbeatTimer)
        {
            mHeartbeatTimer = new Timer();
            mHeartbeatTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    AcLog.i(TAG, "Timer.tick()");

                    mTick++;
                    // With tickCount() 10, ten timer runs without a reset stop the timer and time
                    // out the task, about ten seconds after the last activity.
                    if (mTick >= mTaskConfig.tickCount() && !mIgnoreHeartbeat)
                    {
                        stopHeartbeat();
                        onTimeout();
                    }
                }
            }, HEARTBEAT_DELAY_MILLISECONDS, HEARTBEAT_PERIOD_MILLISECONDS);
        }
        else
        {
            tickHeartbeat();
        }
    }

    private void stopHeartbeat()
    {
        if (null != mHeartbeatTimer)
        {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a new one.
            mHeartbeatTimer.cancel();
            mHeartbeatTimer = null;
        }
    }

    private void tickHeartbeat()
    {
        AcLog.i(TAG, "tickHeartbeat()");
        mTick = 0;
    }
}
