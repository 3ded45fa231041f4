/*
 * Creates the real-time video engine ahead of time on an IO worker, so a later caller can collect
 * it instead of building it on demand. prepare starts the background task and stores its Future in
 * a volatile field. getEngine blocks on that Future once and then clears the field, which hands
 * the engine over to the caller. release clears the field and then either destroys a finished
 * engine or cancels a task that is still running. Creation yields null when preheating is not
 * allowed for the config or when no app id is cached, so consumers must handle a null engine.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import android.text.TextUtils;

import com.ss.bytertc.engine.RTCVideo;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.utils.CoreUtils;
import com.volcengine.cloudcore.engine.coreengine.EngineProvider;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcEngineProvider implements EngineProvider {
    private static final String TAG = "RtcEngineProvider";
    /**
     * Holds the pending or finished creation task. It is null when nothing was prepared, after
     * getEngine has taken the result, or after release. It is volatile so a write by one thread is
     * seen by the next reader on another.
     */
    private volatile Future<RTCVideo> mFutureEngine;

    @Override
    public void prepare(CloudConfig cfg) {
        // The task runs on the SDK's IO executor, and the returned Future is the only handle to
        // the engine until getEngine collects it.
        mFutureEngine = SDKContext.getExecutorsService().submitIO(() -> createEngine(cfg));
    }

    @Override
    public Object getEngine() {
        RTCVideo ret = null;
        try {
            if (mFutureEngine != null) {
                // Blocks the calling thread until creation finishes. The result may be null when
                // createEngine skipped creation or failed.
                ret = mFutureEngine.get();
                // Cleared only after a successful get, so the engine is handed out once: a second
                // getEngine returns null and release no longer destroys it. If get throws, the
                // field stays set, so release can still act on it.
                mFutureEngine = null;
            }
            AcLog.v(TAG, "getEngine: ret=" + (ret == null ? -1 : ret.hashCode()));
        } catch (ExecutionException | InterruptedException e) {
            AcLog.e(TAG, "getEngine: failed to get engine", e);
        }
        return ret;
    }

    @Override
    public void release() {
        // Takes a local copy and clears the field first, so later getEngine calls see null while
        // this release acts on the old task.
        final Future<RTCVideo> future = mFutureEngine;
        mFutureEngine = null;
        if (future != null) {
            // A finished task may hold an engine that nobody collected. Destroying it is pushed to
            // the IO executor so release itself does not block on get.
            if (future.isDone()) {
                SDKContext.getExecutorsService().executeIO(() -> {
                    try {
                        RTCVideo rtcVideo = future.get();
                        if (rtcVideo != null) {
                            // The destroy call is static and takes no argument. The non-null check
                            // only decides whether to call it.
                            RTCVideo.destroyRTCVideo();
                            AcLog.v(TAG,"release: destroy previous engine");
                        }
                    } catch (Throwable e) {
                        AcLog.e(TAG, "release: destroy previous engine error", e);
                    }
                });
            } else {
                // Cancels with interruption allowed. Because the field was already cleared,
                // getEngine can no longer reach this Future.
                future.cancel(true);
                AcLog.i(TAG, "release: task canceled");
            }
        }
    }

    /**
     * Runs on the IO executor. It returns null without touching the SDK when preheating is
     * disallowed or no app id is cached for the product. Otherwise it sets the device id before
     * creating the engine, and logs and swallows any creation exception, so the Future completes
     * with null instead of failing.
     */
    private RTCVideo createEngine(CloudConfig cfg) {
        if (!CoreUtils.allowPreheatEngine(cfg)) {
            return null;
        }
        String rtcAppId = CoreUtils.getCachedAppId(cfg.getProductId());
        if (TextUtils.isEmpty(rtcAppId)) {
            return null;
        }
        long current = System.currentTimeMillis();
        RTCVideo.setDeviceId(SDKContext.getDid());
        JSONObject extra = generateEngineConfig(cfg, CoreUtils.allowUseExpectedRtcIdc(cfg.getDebugConfig()));
        RTCVideo ret = null;
        try {
            ret = RTCVideo.createRTCVideo(SDKContext.getContext(), rtcAppId,
                    new ByteRtcEngineEventDispatcher(), null, extra);

        } catch (Exception e){
            AcLog.e(TAG, "createEngine fail: ", e);
        }
        AcLog.d(TAG, "createEngine: rtcAppId: " + rtcAppId + " extra: " + extra
                + " cost: " + (System.currentTimeMillis() - current));
        return ret;
    }

    /**
     * Starts from the debug config's "byteRtcJson" object, or an empty one when it is absent. It
     * adds "rtc.expected_idc" only when allowed and the cached value is non-empty, then passes the
     * result through mergeEngineConfig. For example, {"a":1} with a cached value "x" becomes
     * {"a":1,"rtc.expected_idc":"x"} before the merge. When present, the nested object taken from
     * the debug config is itself modified by put.
     */
    private JSONObject generateEngineConfig(CloudConfig cfg, boolean allowUseExpectedRtcIdc) {
        JSONObject extraInfo = cfg.getDebugConfig().optJSONObject("byteRtcJson");
        if (extraInfo == null) {
            extraInfo = new JSONObject();
        }

        if (allowUseExpectedRtcIdc) {
            String expectedRtcIdc = CoreUtils.getCachedExpectedRtcIdc();
            if (!TextUtils.isEmpty(expectedRtcIdc)) {
                try {
                    extraInfo.put("rtc.expected_idc", expectedRtcIdc);
                } catch (JSONException e) {
                    AcLog.e(TAG, "generateEngineConfig fail: ", e);
                }
            }
        }
        return CoreUtils.mergeEngineConfig(extraInfo);
    }
}
