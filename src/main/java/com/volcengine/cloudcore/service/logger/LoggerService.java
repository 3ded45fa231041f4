/*
 * Sets up local logging once per process: the constructor checks a static flag and a config
 * switch, then on an IO thread initialises ALog, routes AcLog's local-storage target here, loads
 * the perf monitor library and schedules APM init and start on the main thread. As an AcLog logger
 * it forwards each level unchanged to the matching ALog call. As an ALog consumer it lists ALog
 * files for a time window and keeps that list in a field that getConsumerResult later reads, so
 * handleAlogData must run before getConsumerResult for a result to succeed.
 */
package com.volcengine.cloudcore.service.logger;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.bytedance.apm.Apm;
import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.core.IDynamicParams;
import com.bytedance.monitor.collector.PerfMonitorManager;
import com.monitor.cloudmessage.CloudMessageManager;
import com.monitor.cloudmessage.CloudMessageWidget;
import com.monitor.cloudmessage.callback.IAlogConsumer;
import com.monitor.cloudmessage.entity.ConsumerResult;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.AcLogConfig;
import com.volcengine.androidcloud.common.log.AcTargetType;
import com.volcengine.common.SDKContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志模块初始化服务，可通过 {@link AcLogConfig} 关闭
 * 1. 初始化 {@link ALogConfig}  配置限额大小等
 * 2. 注册 {@link AcLog.ILogger} 输出日志到 {@link ALog}
 * 3. 加载 {@link PerfMonitorManager}
 * 4. 初始化并启动 {@link Apm}
 * 5. {@link IAlogConsumer} 为 {@link CloudMessageManager} 提供 ALog 文件
 */
public class LoggerService implements AcLog.ILogger, IAlogConsumer {

    /**
     * Set before the disabled check, so a second construction does nothing even when the first one
     * found logging switched off.
     */
    private static volatile boolean sHasInited;

    private static final String TAG = "LoggerService";
    /**
     * Last file list fetched by handleAlogData; stays null until a call with startTime below
     * endTime, and is read by getConsumerResult.
     */
    private List<String> mALogList;

    public LoggerService() {
        if (sHasInited) return;
        sHasInited = true;

        Context context = SDKContext.getContext();

        if (!AcLogConfig.alog(context)) {
            AcLog.d(TAG, "LoggerService: disabled");
            return;
        }

        // All setup runs off the calling thread; inside initAlog, ALog is initialised before this
        // instance is registered as a logger, so forwarded calls never reach an uninitialised ALog
        // through this path.
        SDKContext.getExecutorsService().submitIO(() -> {
            initAlog(context);

            PerfMonitorManager.loadLibrary(context);

            // MessageQueue access through Looper.getQueue needs API 23; the idle handler runs APM
            // init and start once the main thread is idle, and returning false removes it so it
            // runs only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue()
                        .addIdleHandler(() -> {
                            initApm(context);
                            startApm(context);
                            return false;
                        });
            } else {
                // 在主线程初始化APM
                SDKContext.getExecutorsService().executeMain(() -> {
                    initApm(context);
                    startApm(context);
                });
            }
        });
    }

    /**
     * These callbacks only receive calls after initAlog registers this instance for the
     * local-storage target.
     */
    @Override
    public void onVerbose(String tag, String msg) {
        ALog.v(tag, msg);
    }

    @Override
    public void onDebug(String tag, String msg) {
        ALog.d(tag, msg);
    }

    @Override
    public void onInfo(String tag, String msg) {
        ALog.i(tag, msg);
    }

    @Override
    public void onWarn(String tag, String msg) {
        ALog.w(tag, msg);
    }

    @Override
    public void onError(String tag, String msg) {
        ALog.e(tag, msg);
    }

    @Override
    public void onError(String tag, String msg, Throwable throwable) {
        ALog.e(tag, msg, throwable);
    }

    @Override
    public List<String> handleAlogData(long startTime, long endTime, JSONObject params) {
        // When startTime is not below endTime nothing is fetched and the previous list is
        // returned, which is null if no fetch ever happened; for example (500, 500) returns the
        // last list unchanged.
        if (startTime < endTime) {
            // Only logged; the flush and file listing still proceed.
            if (!ALog.isInitSuccess()) {
                AcLog.d("ALog", "ALog has not been initialized");
            }
            // Buffered logs are flushed synchronously, then the calling thread blocks for one
            // second before the files are listed; an interrupt is only printed and the listing
            // still runs.
            ALog.syncFlush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mALogList = ALog.getALogFiles(startTime, endTime);
        }

        return mALogList;
    }

    @Override
    public ConsumerResult getConsumerResult() {
        // Read once into a local so the null and size checks and the result all use the same list.
        final List<String> aLogList = mALogList;
        final boolean success = aLogList != null && aLogList.size() > 0;
        return ConsumerResult.build(
                success,
                success ? "" : "ALog file not get",
                success ? null : ALog.getLastFetchErrorInfo());
    }

    private void initAlog(Context context) {
        try {
            // The directory cap is 20 * 1024 * 1024 = 20,971,520 bytes.
            ALog.init(new ALogConfig.Builder(context)
                    .setMaxDirSize(20 * 1024 * 1024)  // 20M
                    .setOffloadMainThreadWrite(true)
                    .build());
            ALog.setDebug(false);
            ALog.changeLevel(2);

            // If ALog.init throws, the catch skips both this registration and the consumer
            // registration, so AcLog never routes to ALog.
            AcLog.setLogger(AcTargetType.LocalStorageTarget, this);

            // ALog files are offered to the cloud message manager only when the salvage switch is
            // on.
            if (AcLogConfig.salvage(context)) {
                // 设置ALog数据回调
                CloudMessageManager.setAlogConsumerSafely(this);
            }
        } catch (Throwable throwable) {
            AcLog.e(TAG, "init ALog error: \n" + Log.getStackTraceString(throwable));
        }
    }

    private void initApm(Context context) {
        try {
            ApmInitConfig.Builder builder = ApmInitConfig.builder();
            builder.cacheBufferCount(1100);
            builder.traceExtraFlag(1);
            builder.traceExtraCollectTimeMs(30000);
            builder.reportEvilMethodSwitch(true);
            builder.evilMethodThresholdMs(1000);
            // The context must be an Application; any other type throws here and is caught and
            // logged below, leaving APM uninitialised.
            Apm.getInstance().init((Application) context, builder.build());
        } catch (Throwable throwable) {
            AcLog.e(TAG, "initApm: error\n" + Log.getStackTraceString(throwable));
        }
    }

    private void startApm(Context context) {
        try {
            ApmStartConfig.Builder builder = ApmStartConfig.builder();
            // appId
            builder.aid(101);
            // 设备id
            builder.deviceId(SDKContext.getDid());
            // appVersion
            builder.appVersion(SDKContext.getSdkVersion());
            builder.channel(SDKContext.getAccountId());
            builder.widget(new CloudMessageWidget());
            // The dynamic params are constant: an empty map, uid 0 and an empty session id.
            builder.dynamicParams(new IDynamicParams() {
                @Override
                public Map<String, String> getCommonParams() {
                    return new HashMap<>();
                }

                @Override
                public long getUid() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return "";
                }
            });
            Apm.getInstance().start(builder.build());

        } catch (Throwable throwable) {
            AcLog.e(TAG, "startApm: error\n" + Log.getStackTraceString(throwable));
        }
    }
}
