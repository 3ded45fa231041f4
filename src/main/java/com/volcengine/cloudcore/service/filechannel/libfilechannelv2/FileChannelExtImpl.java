/*
 * Connects the cloud-phone file calls (send, receive, push, pull) to a TaskScheduler that runs one
 * FileTask per FileEntity. Each start call builds a FileEntity, stores the caller's listener in a
 * concurrent map keyed by that entity, and passes the entity to the scheduler. Each stop call
 * builds a matching entity and asks the scheduler to stop it. Incoming file events arrive either
 * as protobuf pods on the data channel or as JSON through handleEvent; both become DataEvent
 * objects that are handled on the CPU executor, where most actions go to the scheduler and a
 * receive offer can start a new receive task. Tasks send through the TaskChannel methods here and
 * report back through the TaskCallback methods, which look up the stored listener and call it.
 * init must run first, because it finds the message channel, subscribes to the data channel and
 * loads the task configuration.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.content.Context;
import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.filechannel.IFileMessageChannel;
import com.volcengine.cloudcore.service.msgchannel.ChannelMessageChannelImpl;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.IFileChannelExt;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.ConfigService;
import com.volcengine.common.innerapi.DownloadService;
import com.volcengine.common.innerapi.ExecutorsService;
import com.volcengine.common.innerapi.MonitorService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the TaskChannel and the TaskCallback of its own scheduler, so every task sends
 * through this object and reports progress back to it.
 */
public class FileChannelExtImpl extends AbsService implements TaskChannel, TaskCallback, IFileChannelExt, FileExchange, ConfigService.ConfigObserver {

    private static final String TAG = "FileChannel";
    /**
     * Name of the subdirectory, under the app cache directory, that holds files received from the
     * pod.
     */
    private static final String DEFAULT_RECEIVE_FILE_DIRECTORY_NAME = "download";
    /**
     * Target directory set on send entities and on push stop requests; startPushFile uses the
     * caller's directory instead.
     */
    private static final String DEFAULT_TARGET_DIRECTORY = "/sdcard/Download";

    /**
     * One listener per transfer, keyed by the FileEntity built at start. Values are typed as
     * Object because each task type has its own listener interface, checked with instanceof at
     * callback time. ConcurrentHashMap rejects null values, so the public start calls need a
     * non-null listener.
     */
    private final Map<FileEntity, Object> mCallbackMap = new ConcurrentHashMap<>();

    /**
     * Holds no state, so one instance serves every task the scheduler creates.
     */
    private final FileChannelFactory mTaskFactory = new FileChannelFactory();

    /**
     * Shared listener for receives that the pod offers. It is copied into mCallbackMap when an
     * offer is accepted, so replacing it later does not change tasks already started.
     */
    private IReceiveFileListener mReceiveListener;

    /**
     * This and the following services are read from SDKContext once, when the service object is
     * constructed.
     */
    private final Context mContext = SDKContext.getContext();
    private final ExecutorsService mExecutor = SDKContext.getExecutorsService();
    /**
     * Receives this object twice: as the channel that tasks send through and as the callback they
     * report to.
     */
    private final TaskScheduler mTaskScheduler = new TaskScheduler(this, this);
    private final DownloadService mDownloadService = SDKContext.getDownloadService();
    private final MonitorService mMonitorService = SDKContext.getMonitorService();

    /**
     * Set in init; while it is null, message-channel sends are dropped.
     */
    private IFileMessageChannel mMessageChannel;

    @Override
    public void init(CloudContext cloudContext) {
        super.init(cloudContext);
        mMessageChannel = getService(ChannelMessageChannelImpl.class);
        // Copies each pod field into a DataEvent so that pod events and JSON events from
        // handleEvent share one handling path. Result and progress are wrapped values and are
        // copied only when present; options are copied when the map is non-null.
        this.getDataChannel().subscribe(DCCons.ID_MsgBusinessFileChannel, (CgProtocolMsgBusiness.BusinessFileChannelPod pod, String connId) -> {
            DataEvent dataEvent = new DataEvent();
            dataEvent.setAction(pod.getAction());
            DataEvent.Carries carries = dataEvent.getCarries();
            CgProtocolMsgBusiness.BusinessFileChannelPod.Carries podCarries = pod.getCarries();
            carries.setFolder(podCarries.getFolder());
            carries.setName(podCarries.getName());
            carries.setUrl(podCarries.getUrl());
            carries.setMd5(podCarries.getMd5());
            if(podCarries.getResult() != null) {
                carries.setResult(podCarries.getResult().getValue());
            }
            if(podCarries.getProgress() != null) {
                carries.setProgress(podCarries.getProgress().getValue());
            }
            if(podCarries.getOptionsMap() != null) {
                carries.setOptions(podCarries.getOptionsMap());
            }
            // Cloud storage fields are copied without any presence check, unlike result, progress
            // and options above.
            CgProtocolMsgBusiness.BusinessFileChannelPod.Carries.CloudStorage podCloudStorage = podCarries.getCloudStorage();
            dataEvent.getCloud_storage().setAk(podCloudStorage.getAk());
            dataEvent.getCloud_storage().setSk(podCloudStorage.getSk());
            dataEvent.getCloud_storage().setBucket(podCloudStorage.getBucket());
            dataEvent.getCloud_storage().setRegion(podCloudStorage.getRegion());
            dataEvent.getCloud_storage().setEndpoint(podCloudStorage.getEndpoint());
            dataEvent.getCloud_storage().setSecurity_token(podCloudStorage.getSecurityToken());
            dataEvent.getCloud_storage().setObject(podCloudStorage.getObject());
            handleEventData(dataEvent);
        });
        // Applies the current file_channel_config before registering for updates, so tasks started
        // before any update still use the configured values.
        TaskConfig config = mTaskScheduler.getConfig();
        JSONObject jsonObject = SDKContext.getConfigService().getConfigJson("file_channel_config");
        config.parse(jsonObject);
        // onReceiveConfig unregisters after the first matching update, so at most one later change
        // is applied.
        SDKContext.getConfigService().register("file_channel_config", this);
    }

    @Override
    public void release() {
        // After the base release, cancels every scheduled task and then every pending download.
        super.release();
        if (mTaskScheduler != null) {
            mTaskScheduler.cancelAll();
        }
        if (mDownloadService != null) {
            mDownloadService.cancelAll();
        }
    }

    /**
     * JSON entry point for file events. method is only logged; routing depends on the action
     * inside the data object of paramsJson.
     */
    public void handleEvent(String method, JSONObject paramsJson) {
        AcLog.d(TAG, "FileChannelExtImpl.handleEvent() - " + method + " - " + paramsJson.toString());
        DataEvent dataEvent = parseDataEvent(paramsJson);
        handleEventData(dataEvent);
    }

    @Override
    public void sendEventByDataChannel(DataEvent dataEvent) {
        // Sends only when a data channel exists and the pod uid is non-empty; otherwise the event
        // is dropped without notice.
        DataChannel dc = getDataChannel();
        String podUid = getPodUid();
        if (dc != null && !TextUtils.isEmpty(podUid)) {
            dc.sendFileChannelEvent(podUid, dataEvent);
        }
    }

    @Override
    public void sendEventByMessageChannel(JSONObject jsonObject) {
        // Does nothing if init found no message channel; the JSON is sent in its string form.
        if (mMessageChannel != null) {
            mMessageChannel.sendFileTransMessage(jsonObject.toString());
        }
    }

    @Override
    public ExecutorService executor() {
        // The same CPU executor that runs DataEventTask, so task work and event handling share its
        // threads.
        return mExecutor.getCpuExecutor();
    }

    @Override
    public MonitorService monitor() {
        return mMonitorService;
    }

    @Override
    public TaskFactory factory() {
        return mTaskFactory;
    }

    @Override
    public Context context() {
        return mContext;
    }

    @Override
    public DownloadService downloader() {
        return mDownloadService;
    }

    @Override
    public int getServiceType() {
        // Falls back to service type 1 when no cloud config is set; for action 16, type 1 is the
        // only type for which DataEventTask may start a local receive task.
        if (getCloudConfig() == null) {
            return 1;
        } else {
            return getCloudConfig().getServiceType();
        }
    }

    @Override
    public void onStart(FileEntity fileEntity) {
        if (!mCallbackMap.containsKey(fileEntity)) {
            return;
        }

        switch (fileEntity.getType()) {
            case SendFile:
                if (mCallbackMap.get(fileEntity) instanceof ISendFileListener) {
                    Objects.requireNonNull((ISendFileListener) mCallbackMap.get(fileEntity)).onStart(fileEntity.getSourceFile(), fileEntity.options());
                }
                break;
            case ReceiveFile:
                // The reported file joins the local target directory with the remote file name.
                // For example, source /sdcard/a.txt with target <cache>/download gives
                // <cache>/download/a.txt.
                if (mCallbackMap.get(fileEntity) instanceof IReceiveFileListener) {
                    // fileEntity.getSourceFile() 为代转端文件对象不是本地文件对象
                    File file = new File(fileEntity.getTargetDirectory(), fileEntity.getSourceFile().getName());
                    Objects.requireNonNull((IReceiveFileListener) mCallbackMap.get(fileEntity)).onStart(file, fileEntity.options());
                }
                break;
            case PushFile:
                if (mCallbackMap.get(fileEntity) instanceof IPushFileListener) {
                    Objects.requireNonNull((IPushFileListener) mCallbackMap.get(fileEntity)).onStart(fileEntity.getSourceFile());
                }
                break;
            case PullFile:
                if (mCallbackMap.get(fileEntity) instanceof IPullFileListener) {
                    Objects.requireNonNull((IPullFileListener) mCallbackMap.get(fileEntity)).onStart(fileEntity.getSourceFile());
                }
                break;
        }

    }

    @Override
    public void onProgress(FileEntity fileEntity, int progress) {
        if (!mCallbackMap.containsKey(fileEntity)) {
            return;
        }

        switch (fileEntity.getType()) {
            case SendFile:
                if (mCallbackMap.get(fileEntity) instanceof ISendFileListener) {
                    Objects.requireNonNull((ISendFileListener) mCallbackMap.get(fileEntity)).onProgress(fileEntity.getSourceFile(), fileEntity.options(), progress);
                }
                break;
            case ReceiveFile:
                if (mCallbackMap.get(fileEntity) instanceof IReceiveFileListener) {
                    // fileEntity.getSourceFile() 为代转端文件对象不是本地文件对象
                    File file = new File(fileEntity.getTargetDirectory(), fileEntity.getSourceFile().getName());
                    Objects.requireNonNull((IReceiveFileListener) mCallbackMap.get(fileEntity)).onProgress(file, fileEntity.options(), progress);
                }
                break;
            case PushFile:
                if (mCallbackMap.get(fileEntity) instanceof IPushFileListener) {
                    Objects.requireNonNull((IPushFileListener) mCallbackMap.get(fileEntity)).onProgress(fileEntity.getSourceFile(), progress);
                }
                break;
            case PullFile:
                if (mCallbackMap.get(fileEntity) instanceof IPullFileListener) {
                    Objects.requireNonNull((IPullFileListener) mCallbackMap.get(fileEntity)).onProgress(fileEntity.getSourceFile(), progress);
                }
                break;
        }
    }

    @Override
    public void onCancel(FileEntity fileEntity) {
        if (!mCallbackMap.containsKey(fileEntity)) {
            return;
        }

        switch (fileEntity.getType()) {
            case SendFile:
                if (mCallbackMap.get(fileEntity) instanceof ISendFileListener) {
                    Objects.requireNonNull((ISendFileListener) mCallbackMap.get(fileEntity)).onCancel(fileEntity.getSourceFile(), fileEntity.options());
                }
                break;
            case ReceiveFile:
                if (mCallbackMap.get(fileEntity) instanceof IReceiveFileListener) {
                    // fileEntity.getSourceFile() 为代转端文件对象不是本地文件对象
                    File file = new File(fileEntity.getTargetDirectory(), fileEntity.getSourceFile().getName());
                    Objects.requireNonNull((IReceiveFileListener) mCallbackMap.get(fileEntity)).onCancel(file, fileEntity.options());
                }
                break;
            case PushFile:
                if (mCallbackMap.get(fileEntity) instanceof IPushFileListener) {
                    Objects.requireNonNull((IPushFileListener) mCallbackMap.get(fileEntity)).onCancel(fileEntity.getSourceFile());
                }
                break;
            case PullFile:
                if (mCallbackMap.get(fileEntity) instanceof IPullFileListener) {
                    Objects.requireNonNull((IPullFileListener) mCallbackMap.get(fileEntity)).onCancel(fileEntity.getSourceFile());
                }
                break;
        }
    }

    @Override
    public void onError(FileEntity fileEntity, int errorCode) {
        if (!mCallbackMap.containsKey(fileEntity)) {
            return;
        }

        switch (fileEntity.getType()) {
            case SendFile:
                if (mCallbackMap.get(fileEntity) instanceof ISendFileListener) {
                    Objects.requireNonNull((ISendFileListener) mCallbackMap.get(fileEntity)).onError(fileEntity.getSourceFile(), fileEntity.options(), errorCode);
                }
                break;
            case ReceiveFile:
                if (mCallbackMap.get(fileEntity) instanceof IReceiveFileListener) {
                    // fileEntity.getSourceFile() 为代转端文件对象不是本地文件对象
                    File file = new File(fileEntity.getTargetDirectory(), fileEntity.getSourceFile().getName());
                    Objects.requireNonNull((IReceiveFileListener) mCallbackMap.get(fileEntity)).onError(file, fileEntity.options(), errorCode);
                }
                break;
            case PushFile:
                if (mCallbackMap.get(fileEntity) instanceof IPushFileListener) {
                    Objects.requireNonNull((IPushFileListener) mCallbackMap.get(fileEntity)).onError(fileEntity.getSourceFile(), errorCode);
                }
                break;
            case PullFile:
                if (mCallbackMap.get(fileEntity) instanceof IPullFileListener) {
                    Objects.requireNonNull((IPullFileListener) mCallbackMap.get(fileEntity)).onError(fileEntity.getSourceFile(), errorCode);
                }
                break;
        }
    }

    @Override
    public void onComplete(FileEntity fileEntity) {
        if (!mCallbackMap.containsKey(fileEntity)) {
            return;
        }

        switch (fileEntity.getType()) {
            case SendFile:
                if (mCallbackMap.get(fileEntity) instanceof ISendFileListener) {
                    Objects.requireNonNull((ISendFileListener) mCallbackMap.get(fileEntity)).onComplete(fileEntity.getSourceFile(), fileEntity.options());
                }
                break;
            case ReceiveFile:
                if (mCallbackMap.get(fileEntity) instanceof IReceiveFileListener) {
                    // fileEntity.getSourceFile() 为代转端文件对象不是本地文件对象
                    File file = new File(fileEntity.getTargetDirectory(), fileEntity.getSourceFile().getName());
                    Objects.requireNonNull((IReceiveFileListener) mCallbackMap.get(fileEntity)).onComplete(file, fileEntity.options());
                }
                break;
            case PushFile:
                if (mCallbackMap.get(fileEntity) instanceof IPushFileListener) {
                    Objects.requireNonNull((IPushFileListener) mCallbackMap.get(fileEntity)).onComplete(fileEntity.getSourceFile());
                }
                break;
            case PullFile:
                if (mCallbackMap.get(fileEntity) instanceof IPullFileListener) {
                    Objects.requireNonNull((IPullFileListener) mCallbackMap.get(fileEntity)).onComplete(fileEntity.getSourceFile(), fileEntity.getUrl());
                }
                break;
        }
    }

    @Override
    public void startPushFile(File sourceFile, File targetDirectory, IPushFileListener listener) {
        if (sourceFile == null || targetDirectory == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.startPushFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.PushFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(targetDirectory);
        mCallbackMap.put(fileEntity, listener);
        mTaskScheduler.startTask(fileEntity);
    }

    @Override
    public void stopPushFile(File sourceFile) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.stopPushFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.PushFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(new File(DEFAULT_TARGET_DIRECTORY));
        mTaskScheduler.stopTask(fileEntity);
    }

    @Override
    public void startPullFile(File sourceFile, IPullFileListener listener) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.startPullFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.PullFile);
        fileEntity.setSourceFile(sourceFile);
        mCallbackMap.put(fileEntity, listener);
        mTaskScheduler.startTask(fileEntity);
    }

    @Override
    public void startPullFile(File sourceFile, File targetDirectory, IPullFileListener listener) {
        if (sourceFile == null || targetDirectory == null) {
            return;
        }
        AcLog.d(TAG, "FileChannelExtImpl.startPullFile() - " + sourceFile.getAbsolutePath() + " to " + targetDirectory.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.PullFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(targetDirectory);

        mCallbackMap.put(fileEntity, listener);
        mTaskScheduler.startTask(fileEntity);
    }

    @Override
    public void stopPullFile(File sourceFile) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.stopPullFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.PullFile);
        fileEntity.setSourceFile(sourceFile);
        mTaskScheduler.stopTask(fileEntity);
    }

    private static class FileChannelFactory implements TaskFactory {
        @Override
        public FileTask createTask(FileEntity fileEntity, TaskChannel channel, TaskConfig config, TaskCallback callback) {
            FileTask task;
            switch (fileEntity.getType()) {
                case SendFile:
                    task = new SendFileTask(fileEntity, channel, config, callback);
                    break;
                case ReceiveFile:
                    task = new ReceiveFileTask(fileEntity, channel, config, callback);
                    break;
                case PushFile:
                    task = new PushFileTask(fileEntity, channel, config, callback);
                    break;
                default:
                    // An empty target directory path selects PullFileTask; any other path selects
                    // PullFileToLocalTask.
                    if(TextUtils.isEmpty(fileEntity.getTargetDirectoryPath())) {
                        task = new PullFileTask(fileEntity, channel, config, callback);
                    } else {
                        task = new PullFileToLocalTask(fileEntity, channel, config, callback);
                    }
                    break;
            }
            return task;
        }
    }

    @Override
    public void startSendFile(File sourceFile, Map<String, String> options, ISendFileListener listener) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.startSendFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.SendFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(new File(DEFAULT_TARGET_DIRECTORY));
        fileEntity.options().putAll(options == null ? Collections.<String, String>emptyMap() : options);

        mCallbackMap.put(fileEntity, listener);
        mTaskScheduler.startTask(fileEntity);
    }

    @Override
    public void stopSendFile(File sourceFile) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.stopSendFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.SendFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(new File(DEFAULT_TARGET_DIRECTORY));

        mTaskScheduler.stopTask(fileEntity);
    }

    @Override
    public void stopReceiveFile(File sourceFile) {
        if (sourceFile == null) {
            return;
        }

        AcLog.d(TAG, "FileChannelExtImpl.stopReceiveFile() - " + sourceFile.getAbsolutePath());
        FileEntity fileEntity = new FileEntity();
        fileEntity.setType(TaskType.ReceiveFile);
        fileEntity.setSourceFile(sourceFile);
        fileEntity.setTargetDirectory(new File(getParentPath(context()), DEFAULT_RECEIVE_FILE_DIRECTORY_NAME));

        mTaskScheduler.stopTask(fileEntity);
    }

    @Override
    public void setReceiveFileListener(IReceiveFileListener listener) {
        mReceiveListener = listener;
    }

    @Override
    public void onReceiveConfig(String name, String config) {
        AcLog.v(TAG, "onReceiveConfig: configName = [" + name + "], config = [" + config + "]");
        if ("file_channel_config".equals(name)) {
            JSONObject jsonObject = SDKContext.getConfigService().getConfigJson("file_channel_config");
            TaskConfig taskConfig = mTaskScheduler.getConfig();
            taskConfig.parse(jsonObject);
            SDKContext.getConfigService().unregister("file_channel_config", this);
        }
    }

    private void handleEventData(DataEvent dataEvent) {
        // Events without carries are logged and dropped. All others are queued to the CPU
        // executor, so handling runs off the caller's thread.
        AcLog.d(TAG, "handleEventData" + dataEvent);
        if (dataEvent.getCarries() == null) {
            AcLog.d(TAG, "FileChannelExtImpl.handleEvent() - DataEvent is broken!");
        } else {
            mExecutor.getCpuExecutor().submit(new DataEventTask(dataEvent));
        }
    }

    /**
     * Routes one DataEvent by its action code; codes not listed in the switch are ignored.
     */
    private class DataEventTask implements Runnable {

        private final DataEvent mDataEvent;

        public DataEventTask(DataEvent dataEvent) {
            mDataEvent = dataEvent;
        }

        @Override
        public void run() {
            switch (mDataEvent.getAction()) {
                case 0:
                case 1:
                case 2:
                    mTaskScheduler.dispatchDataEvent(mDataEvent);
                    break;
                case 16:
                    // Only service type 1 starts a local receive task here; others go to the scheduler
                    if (getServiceType() != 1) {
                        mTaskScheduler.dispatchDataEvent(mDataEvent);
                        break;
                    }
                    // a game's pull asks with 19 and gets the pod's answer as 16, which is no offer
                    if (mTaskScheduler.dispatchDataEvent(mDataEvent)) {
                        break;
                    }

                    // Reached only for service type 1 when the scheduler did not claim the event.
                    if (mDataEvent.getCarries() != null) {
                        int resultCode = mDataEvent.getCarries().getResult();
                        // Result 0 starts a new receive task. Any other result is reported to the
                        // receive listener as an immediate start followed by an error.
                        if (resultCode == 0) {

                            // The source file is folder plus name as sent by the pod; for example,
                            // folder /sdcard/Download and name a.txt give /sdcard/Download/a.txt.
                            FileEntity fileEntity = new FileEntity();
                            fileEntity.setType(TaskType.ReceiveFile);
                            fileEntity.setSourceFile(new File(mDataEvent.getCarries().getFolder(), mDataEvent.getCarries().getName()));
                            File targetDirectory = new File(getParentPath(context()), DEFAULT_RECEIVE_FILE_DIRECTORY_NAME);
                            // Creates the download directory when needed and logs whether mkdirs
                            // succeeded; the task starts either way.
                            if(!targetDirectory.exists()) {
                                boolean result = targetDirectory.mkdirs();
                                AcLog.e(TAG, "mkdir " + targetDirectory.getAbsolutePath() + " " + result);
                            }
                            fileEntity.setTargetDirectory(targetDirectory);
                            fileEntity.setMD5(mDataEvent.getCarries().getMd5());
                            fileEntity.setOptions(mDataEvent.getCarries().getOptions());

                            // Read once, so the null check and the stored value refer to the same
                            // listener. With no listener the task still runs, but the containsKey
                            // checks skip all its callbacks.
                            IReceiveFileListener receiveListener = mReceiveListener;
                            if (receiveListener != null) {
                                mCallbackMap.put(fileEntity, receiveListener);
                            }
                            mTaskScheduler.startTask(fileEntity);
                        } else {
                            if (mReceiveListener != null) {
                                File file = new File(mDataEvent.getCarries().getFolder(), mDataEvent.getCarries().getName());
                                mReceiveListener.onStart(file, mDataEvent.getCarries().getOptions());
                                // The pod result is converted with convertPodResultCode and then
                                // mapped through getErrorCode; only the first element of the
                                // returned pair reaches the listener.
                                mReceiveListener.onError(file, mDataEvent.getCarries().getOptions(), FileProtocol.getErrorCode(FileProtocol.convertPodResultCode(resultCode)).first);
                            }
                        }
                    } else {
                        if (mReceiveListener != null) {
                            // With no carries there is no file name, so an empty File and empty
                            // options are reported, with the fixed code -9 mapped through
                            // getErrorCode.
                            File file = new File("");
                            mReceiveListener.onStart(file, Collections.<String, String>emptyMap());
                            mReceiveListener.onError(file, Collections.<String, String>emptyMap(), FileProtocol.getErrorCode(-9).first);
                        }
                    }
                    break;
                case 17:
                // Forwarded to the scheduler in the same way as actions 0 to 2.
                case 18:
                    mTaskScheduler.dispatchDataEvent(mDataEvent);
                    break;
            }
        }
    }

    /**
     * Reads fields from the nested data object, copying each only when its key is present, so
     * missing keys keep the DataEvent defaults. A missing data object or a value of the wrong type
     * throws JSONException, which is logged, and the partly filled event is still returned.
     */
    private DataEvent parseDataEvent(final JSONObject jsonObject) {
        DataEvent dataEvent = new DataEvent();
        try {
            JSONObject data = jsonObject.getJSONObject("data");

            if (data.has("action")) {
                dataEvent.setAction(data.getInt("action"));
            }

            if (data.has("carries")) {
                JSONObject carries = data.getJSONObject("carries");
                if (carries.has("result")) {
                    dataEvent.getCarries().setResult(carries.getInt("result"));
                }
                if (carries.has("progress")) {
                    dataEvent.getCarries().setProgress(carries.getInt("progress"));
                }
                if (carries.has("folder")) {
                    dataEvent.getCarries().setFolder(carries.getString("folder"));
                }
                if (carries.has("name")) {
                    dataEvent.getCarries().setName(carries.getString("name"));
                }
                if (carries.has("url")) {
                    dataEvent.getCarries().setUrl(carries.getString("url"));
                }
                if (carries.has("md5")) {
                    dataEvent.getCarries().setMd5(carries.getString("md5"));
                }
                if (carries.has("options")) {
                    // Empty keys and empty values are dropped, and non-string values become their
                    // string form through optString. For example, {"a":"1","b":"","c":2} gives
                    // {a=1, c=2}.
                    Map<String, String> options = new HashMap<>();
                    JSONObject node = carries.getJSONObject("options");
                    Iterator<String> it = node.keys();
                    while (it.hasNext()) {
                        final String key = it.next();
                        if (!TextUtils.isEmpty(key) && node.has(key)) {
                            String value = node.optString(key, "");
                            if (!TextUtils.isEmpty(value)) {
                                options.put(key, value);
                            }
                        }
                    }
                    dataEvent.getCarries().setOptions(options);
                }
                // Storage fields are read from inside carries, not from data, and stored on the
                // event's cloud storage object.
                if (carries.has("cloud_storage")) {
                    JSONObject storage = carries.getJSONObject("cloud_storage");
                    if (storage.has("ak")) {
                        dataEvent.getCloud_storage().setAk(storage.getString("ak"));
                    }

                    if (storage.has("sk")) {
                        dataEvent.getCloud_storage().setSk(storage.getString("sk"));
                    }

                    if (storage.has("bucket")) {
                        dataEvent.getCloud_storage().setBucket(storage.getString("bucket"));
                    }

                    if (storage.has("region")) {
                        dataEvent.getCloud_storage().setRegion(storage.getString("region"));
                    }

                    if (storage.has("endpoint")) {
                        dataEvent.getCloud_storage().setEndpoint(storage.getString("endpoint"));
                    }

                    if (storage.has("security_token")) {
                        dataEvent.getCloud_storage().setSecurity_token(storage.getString("security_token"));
                    }

                    if (storage.has("object")) {
                        dataEvent.getCloud_storage().setObject(storage.getString("object"));
                    }
                }

            }
        } catch (JSONException e) {
            AcLog.e(TAG, e.getMessage());
        }

        return dataEvent;
    }

    /**
     * Prefers the external cache directory and falls back to the internal cache directory. Returns
     * an empty string when there is no context or neither directory is available.
     */
    private String getParentPath(Context context) {
        if (context != null) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                String path = externalCacheDir.getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }

            if (context.getCacheDir() != null) {
                return context.getCacheDir().getAbsolutePath();
            }
        }
        return "";
    }
}
