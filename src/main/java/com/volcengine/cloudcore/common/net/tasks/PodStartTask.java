/*
 * Builds, signs and monitors one start request for a cloud session, and retries it on two kinds of
 * failure. Service type 1 sends the SDKGameStart action and every other type sends PodStart; the
 * same value picks the signing routine in headers() and the fields that body() adds. body()
 * gathers the user, display size, sensors, device and network-probe results from the CloudConfig
 * into one JSON string. The callback set in the constructor retries at most once per failure kind
 * before passing the error on, and the monitor methods report each outcome tagged with the session
 * id the task holds.
 */
package com.volcengine.cloudcore.common.net.tasks;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.networkProbeEngine.NetworkStats;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.net.auth.VolcAuthUtils;
import com.volcengine.cloudcore.common.utils.CoreUtils;
import com.volcengine.cloudcore.common.utils.DeviceUtil;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.base.VeDisplay;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one start attempt plus its retries; the two retry flags live on the instance
 * and are never reset, so a fresh task is needed to get fresh retries.
 */
public class PodStartTask extends NetTask {
    /**
     * Session id captured at construction. It is compared with the monitor service's current
     * session to drop callbacks for a session that has ended, and it is attached to every monitor
     * report.
     */
    protected final String mSessionId;
    /**
     * Probe results sent as network_stats; null or empty means the field is left out of the body.
     */
    private final List<NetworkStats> mStatsList;
    /**
     * Action and Version query values: service type 1 uses the SDKGameStart pair below, and any
     * other type uses this PodStart pair.
     */
    private static final String ACTION_POD_START = "PodStart";
    private static final String CP_ACTION = "Action";
    private static final String CP_VERSION = "Version";
    private static final String VERSION_PHONE = "2022-08-01";

    /**
     * Set the first time a signature-expired failure is retried, so a second one goes to the
     * caller.
     */
    private boolean mHasRetryForTokenExpired;
    /**
     * Set the first time the failure with origin code 3560013 is retried, limiting that path to
     * one delayed retry.
     */
    private boolean mHasRetryArchiveUpload;

    private static final String ACTION_GAME_START = "SDKGameStart";
    private static final String VERSION_GAME = "2022-02-10";

    public PodStartTask(NetTaskConfig config, List<NetworkStats> statsList, String sessionId, NetService.NetCallBack callBack) {
        super(config);
        mStatsList = statsList;
        mSessionId = sessionId;
        // Wraps the caller's callback so retries happen before the caller sees a failure; success
        // is passed straight through.
        setCallback(new NetService.NetCallBack() {

            @Override
            public void onSuccess(String result, String responseBody) {
                if (callBack != null) {
                    callBack.onSuccess(result, responseBody);
                }
            }

            @Override
            public void onFail(Pair<Integer, String> errPair, Pair<Integer, String> originErrPair) {
                // A null caller callback or a changed session drops the failure silently,
                // including any retry.
                if (callBack != null && !isAlreadyStopped(mSessionId)) {
                    // 收到token过期错误
                    if (errPair.first == 100006
                            && !TextUtils.isEmpty(originErrPair.second) && originErrPair.second.contains("The Signature of the request is expired")) {
                        if (!mHasRetryForTokenExpired) {
                            AcLog.i("NET_SERVICE", "retry pod start, because token is expired...");
                            mHasRetryForTokenExpired = true;
                            // Restarts at once on the current thread; headers() signs again when
                            // the request is rebuilt.
                            start();
                            return;
                        }
                    }
                    //归档未完成错误, 重试只重试一次
                    if (originErrPair.first == 3560013) {
                        if(!mHasRetryArchiveUpload) {
                            mHasRetryArchiveUpload = true;
                            // Waits 1000 ms on the main thread. The session is checked again
                            // inside, because it may have ended during the delay.
                            SDKContext.getExecutorsService().executeMainDelay(() -> {
                                if (isAlreadyStopped(mSessionId)) {
                                    AcLog.w("NET_SERVICE", "podStart onFail: internal state error already stopped");
                                    return;
                                }
                                start();
                            }, 1000L);
                            return;
                        }
                    }
                    // Runs only after both retry paths are used up or do not apply; a true result
                    // stops the caller from seeing the failure.
                    if (onFailIntercept(errPair, originErrPair)) return;
                    callBack.onFail(errPair, originErrPair);
                }
            }
        });
    }

    /**
     * Callers pass the session id to compare. Any mismatch with the current session, including a
     * null on one side only, counts as stopped.
     */
    protected boolean isAlreadyStopped(String sessionId) {
        // TextUtils.equals treats two nulls as equal, so a null id passed in while no session is
        // current counts as not stopped.
        return !TextUtils.equals(sessionId, SDKContext.getMonitorService().getCurrentSessionId());
    }

    /**
     * Host list depends on the dev environment and the service type, both read when the task is
     * built into a request.
     */
    @Override
    public List<String> hosts() {
        return getOpenAPIHost(mDevEnv, mConfig.cloudConfig().getServiceType());
    }

    @Override
    public Map<String, String> queryParameters() {
        // Action and Version are put first; any key from getUrlMap with the same name replaces
        // them, since it is put afterwards.
        Map<String, String> map = new HashMap<>();
        if (mConfig.cloudConfig().getServiceType() == 1) {
            map.put(CP_ACTION, ACTION_GAME_START);
            map.put(CP_VERSION, VERSION_GAME);
        } else {
            map.put(CP_ACTION, ACTION_POD_START);
            map.put(CP_VERSION, VERSION_PHONE);
        }
        Map<String, Object> extraMap = getUrlMap(mConfig.cloudConfig());
        for (String key : extraMap.keySet()) {
            Object value = extraMap.get(key);
            // Null values are skipped, not sent as the text "null"; other values go through
            // toString().
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    @Override
    public Map<String, String> headers() {
        // Starts empty and is filled by the signing routine. The query parameters and body are
        // built again here, not cached, so they reflect the config at signing time.
        HashMap<String, String> headers = new HashMap<>();
        return mConfig.cloudConfig().getServiceType() == 1 ?
                VolcAuthUtils.generateVolcAuthPostGame(mConfig.ak(), mConfig.sk(), mConfig.token(), queryParameters(), headers, body()) :
                VolcAuthUtils.generateVolcAuthPost(mConfig.ak(), mConfig.sk(), mConfig.token(), queryParameters(), headers, body());
    }

    /**
     * Any JSONException, such as a non-boolean debug flag, skips every field after it, and the
     * partial JSON built so far is still returned.
     */
    @Override
    public String body() {
        JSONObject json = new JSONObject();
        final CloudConfig config = mConfig.cloudConfig();

        try {
            json.put("client_user_id", config.getUserId());

            ViewGroup viewGroup = config.requireContainer();
            // If either remote dimension is -1, the container size replaces both. Example: width
            // -1 and height 720 sends the container size, and 720 is ignored. Otherwise both
            // values are sent as given, zeros included.
            if (config.getRemoteWindowWidth() == -1 || config.getRemoteWindowHeight() == -1) {
                final Point size = calcSizeParams(config, viewGroup);
                if (size != null) {
                    json.put("width", size.x);
                    json.put("height", size.y);
                }
            } else {
                json.put("width", config.getRemoteWindowWidth());
                json.put("height", config.getRemoteWindowHeight());
            }
            // -1 means no profile was set, so the field is omitted.
            if (config.getVideoStreamProfile() != -1) {
                json.put("video_stream_profile_id", config.getVideoStreamProfile());
            }

            if (!TextUtils.isEmpty(config.getUserTag())) {
                json.put("user_tag", config.getUserTag());
            }

            if (!TextUtils.isEmpty(config.getConfigurationCode())) {
                json.put("configuration_code", config.getConfigurationCode());
            }

            // The extra map is sent as a nested object, and only when it has at least one entry.
            if (config.getExtraMap() != null && config.getExtraMap().size() != 0) {
                JSONObject extraJson = JsonUtil.convertMapToJSONObject(config.getExtraMap());
                json.put("extra", extraJson);
            }

            if (!TextUtils.isEmpty(config.getReservedId())) {
                json.put("reserved_id", config.getReservedId());
            }
            if (config.getRemoteLocationMock() != null) {
                json.put("remote_location_mock", config.getRemoteLocationMock().toJson());
            }
            // Read from the monitor service at build time, not from mSessionId, so a session
            // change between construction and sending shows up here.
            json.put("client_session_id", SDKContext.getMonitorService().getCurrentSessionId());

            json.put("enable_local_keyboard", config.isEnableLocalKeyboard());
            // The SDK-wide account id is the default; a non-empty id in the config overwrites it
            // on the next line.
            json.put("account_id", SDKContext.getAccountId());
            if (!TextUtils.isEmpty(config.getAccountId())) {
                json.put("account_id", config.getAccountId());
            }
            // Zero or negative recycle times are left out, so the server default applies.
            if(config.getAutoRecycleTime() > 0) {
                json.put("auto_recycle_time", config.getAutoRecycleTime());
            }
            // -1 and any larger value are sent, so -1 reaches the server; values below -1 are
            // omitted.
            if(config.getIdleReminderDuration() >= -1) {
                json.put("idle_reminder_duration", config.getIdleReminderDuration());
            }

            // inner_extra is attached before it is filled. JSONObject stores the same object, so
            // later puts still show up in the body.
            final JSONObject innerExtra = new JSONObject();
            json.put("inner_extra", innerExtra);
            // Defaults to "true" for service type 1 and "false" otherwise; a use_pb debug flag
            // overrides either default. Values are strings, not JSON booleans.
            innerExtra.put("support_pb", config.getServiceType() == 1 ? "true" : "false");
            if(config.getDebugConfig().has("use_pb")) {
                innerExtra.put("support_pb", config.getDebugConfig().getBoolean("use_pb") ? "true" : "false");
            }
            innerExtra.put("fullDisplayFlag", "true");
            // The full_screen debug flag is read for any type but only changes fullDisplayFlag for
            // type 2; for other types it stays "true".
            if(config.getDebugConfig().has("full_screen")) {
                boolean full = config.getDebugConfig().getBoolean("full_screen");
                if(config.getServiceType() == 2) {
                    innerExtra.put("fullDisplayFlag", full ? "true" : "false");
                }
            }

            // Sensor and location switches are sent only for type 2, each as the string "true" or
            // "false".
            if(config.getServiceType() == 2) {
                innerExtra.put("accelerator", config.isEnableAccelSensor() ? "true" : "false");
                innerExtra.put("gravity", config.isEnableGravitySensor() ? "true" : "false");
                innerExtra.put("gyro", config.isEnableGyroscopeSensor() ? "true" : "false");
                innerExtra.put("magnetic", config.isEnableMagneticSensor() ? "true" : "false");
                innerExtra.put("orientation", config.isEnableOrientationSensor() ? "true" : "false");
                innerExtra.put("location", config.isEnableLocationService() ? "true" : "false");
            }
            addP2PParameter(innerExtra);

            json.put("device_id", SDKContext.getUUId());
            json.put("platform", 1);
            json.put("sdk_version", "1.47.19");
            json.put("head_os", "Android");

            if (config.getServiceType() == 2) {
                int time = config.getWaitTime();
                // Seconds are turned into milliseconds only when positive. Example: 30 becomes
                // 30000, while 0 or a negative value is sent unchanged.
                json.put("timeout", time > 0 ? time * 1000 : time);
                json.put("media_provider", "bytertc");
                json.put("product_id", config.getProductId());
                if (!TextUtils.isEmpty(config.getPhoneAppId())) {
                    json.put("app_id", config.getPhoneAppId());
                }
                if (!TextUtils.isEmpty(config.getPodId())) {
                    json.put("pod_id", config.getPodId());
                }
                json.put("reset", config.isReset());
                if (!TextUtils.isEmpty(config.getRoundId())) {
                    json.put("round_id", config.getRoundId());
                }
                // Without a configured rotation, auto_rotation is sent.
                if (config.getRotation() != null) {
                    json.put("rotation_mode", config.getRotation().data);
                } else {
                    json.put("rotation_mode", "auto_rotation");
                }

                final Map<String, VeDisplay> displays = config.getDisplays();
                if (displays != null && !displays.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    // Each display is keyed by its map key and serialized with its own toJson().
                    for (Map.Entry<String, VeDisplay> entry : displays.entrySet()) {
                        final String key = entry.getKey();
                        final VeDisplay display = entry.getValue();
                        jsonObject.put(key, display.toJson());
                    }
                    json.put("display_list", jsonObject);
                }
            } else if (config.getServiceType() == 1) {
                json.put("media_provider", "any");
                json.put("round_id", config.getRoundId());
                json.put("device_id", SDKContext.getUUId());
                json.put("platform", 1);
                json.put("keyboard_enable", config.isKeyBoardEnable());
                json.put("mode_type", config.getSessionMode());
                // Room type 0 sends no pod_settings. Otherwise the settings are sent as a JSON
                // string, not a nested object.
                if (config.getRoomType() != 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", config.getRoomType());
                    jsonObject.put("max_pcu", config.getMaxPcu());
                    jsonObject.put("role", config.getRoleType().id);
                    json.put("pod_settings", jsonObject.toString());
                }

                if (config.getUserProfilePath() != null && !config.getUserProfilePath().isEmpty()) {
                    JSONArray array = new JSONArray(config.getUserProfilePath());
                    json.put("user_profile_path_list", array);
                }

                if (!TextUtils.isEmpty(config.getCustomGameId())) {
                    json.put("custom_game_id", config.getCustomGameId());
                }
                if (!TextUtils.isEmpty(config.getGameId())) {
                    json.put("game_id", config.getGameId());
                }

                // Failures while reading the RTC or other library versions drop only sdk_info;
                // they are logged, and the rest of the body is kept.
                try {
                    final JSONObject sdkInfo = new JSONObject();
                    sdkInfo.put("head_os", "Android");
                    sdkInfo.put("sdk_version", "1.47.19");
                    sdkInfo.put("rtc_version", CoreUtils.getRtcVersion());
                    sdkInfo.put("llama_version", CoreUtils.getLlamaVersion());
                    json.put("sdk_info", sdkInfo);
                } catch (Throwable throwable) {
                    AcLog.e("NET_SERVICE", "body: \n" + Log.getStackTraceString(throwable));
                }

                if (!TextUtils.isEmpty(config.getScreenParam())) {
                    json.put("client_screen_params", config.getScreenParam());
                }
                // Read through mConfig again; this is the same CloudConfig held in config above.
                json.put("queue_priority", mConfig.cloudConfig().getQueuePriority());
            }

            if (mStatsList != null && !mStatsList.isEmpty()) {
                JSONArray array = new JSONArray();
                // Each probe becomes one object holding the peer address, state and the up and
                // down bandwidth, jitter and loss figures.
                for (NetworkStats stats : mStatsList) {
                    JSONObject object = new JSONObject();
                    object.put("ip", stats.peerAddr.ip);
                    object.put("port", stats.peerAddr.port);
                    object.put("dc_name", stats.peerAddr.dc_name);
                    object.put("state", stats.state);
                    object.put("duration_ms", stats.durationMs);
                    object.put("rtt_ms", stats.rttMs);
                    object.put("down_bw_kbit", stats.downBwKbit);
                    object.put("down_jitter_ms", stats.downJitterMs);
                    object.put("down_loss_pct", stats.downLossPct);
                    object.put("up_bw_kbit", stats.upBwKbit);
                    object.put("up_jitter_ms", stats.upJitterMs);
                    object.put("up_loss_pct", stats.upLossPct);
                    object.put("qos", stats.qos);
                    array.put(object);
                }
                json.put("network_stats", array);
                AcLog.d("NET_SERVICE", "upload to PaaS - network_stats: " + array);
            }

            // Added last, so any entry whose key matches a field above replaces that field.
            final Map<String, Object> bodyExtra = getExtraMap(config);
            for (Map.Entry<String, Object> entry : bodyExtra.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fills inner_extra with device descriptors, all as strings. codec joins the two parts of the
     * media data with a comma. A JSONException stops the remaining fields but keeps those already
     * put.
     */
    private void addP2PParameter(JSONObject json) {
        try {
            json.put("device_model", Build.MODEL);
            json.put("device_brand", Build.BRAND);
            json.put("device_manufacturer", Build.MANUFACTURER);
            json.put("codec", DeviceUtil.getMediaData().first + "," + DeviceUtil.getMediaData().second);
            json.put("api_version", String.valueOf(Build.VERSION.SDK_INT));
            json.put("cpu_type", DeviceUtil.getCpuName());
            json.put("gpu_type", DeviceUtil.getGpuName());
            json.put("memory_size", String.valueOf(DeviceUtil.getMemory(SDKContext.getContext())));
            json.put("density", String.valueOf(DeviceUtil.getDensity()));
            json.put("device_width", String.valueOf(DeviceUtil.getWidth()));
            json.put("device_height", String.valueOf(DeviceUtil.getHeight()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports under getMonitorEventName() with the request and response, the paas_duration extra
     * if present, and the session id. A retry event follows when the transport reports retries.
     */
    @Override
    public void monitorSuccess(HttpService.Response response, String successData) {
        // Server time is synced from the response headers before anything is reported.
        if (response != null) {
            SDKContext.updateServiceTime(response.responseHeaders());
        }

        final android.util.Pair<String, Object> request = LogCollectionUtil.Category("request", buildRequestJson(response));
        final android.util.Pair<String, Object> success = LogCollectionUtil.Category("response", buildResponseJson(response));
        Map<String, Object> params = LogCollectionUtil.createMap(request, success);
        if (response.responseExtras().containsKey("paas_duration")) {
            params.put("paas_duration", (String) response.responseExtras().get("paas_duration"));
        }

        SDKContext.getMonitorService().reportCommon(getMonitorEventName(), params, Collections.emptyMap(), LogCollectionUtil.createMap(new android.util.Pair<>("sessionId", mSessionId)));

        // A missing or unparsable retry_count leaves the count at 0, so no retry event is sent.
        int retryCount = 0;
        if (response.responseExtras().containsKey("retry_count")) {
            try {
                String countStr = (String) response.responseExtras().get("retry_count");
                if (countStr != null) {
                    retryCount = Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: retry_count "2" with http_host present for service type 2 reports
        // event_networkRetryResult with that host and path PodStart.
        if (retryCount > 0 && response.responseExtras().containsKey("http_host")) {
            Map<String, Object> retryParams = new HashMap<>();
            retryParams.put("host", response.responseExtras().get("http_host"));
            retryParams.put("path", mConfig.cloudConfig().getServiceType() == 1 ? ACTION_GAME_START : ACTION_POD_START);
            SDKContext.getMonitorService().reportCategory("event_networkRetryResult", retryParams);
        }

    }

    /**
     * Shared by all three monitor methods, so overriding it renames every start report together.
     */
    protected String getMonitorEventName() {
        return "event_startRequest";
    }

    @Override
    public void monitorFailure(HttpService.Response response, Pair<Integer, String> errPair, Pair<Integer, String> originErrPair) {
        if (response != null) {
            SDKContext.updateServiceTime(response.responseHeaders());
        }

        // While mHasRetryForTokenExpired is still false, an expired-signature failure with a
        // response is not reported. Once the flag is set, a repeat is reported as an error.
        if (response != null) {
            // 收到token过期错误不处理
            if (errPair.first == 100006
                    && !TextUtils.isEmpty(originErrPair.second) && originErrPair.second.contains("The Signature of the request is expired")) {
                if (!mHasRetryForTokenExpired) {
                    return;
                }
            }
        }

        // Reported at level error with both the mapped and the origin codes and messages.
        SDKContext.getMonitorService().reportCommon(getMonitorEventName(),
                LogCollectionUtil.createMap(
                        LogCollectionUtil.Category("request", buildRequestJson(response)),
                        LogCollectionUtil.Category("response", buildResponseJson(response)),
                        LogCollectionUtil.Category("errCode", errPair.first),
                        LogCollectionUtil.Category("errMsg", errPair.second),
                        LogCollectionUtil.Category("originErrCode", originErrPair.first),
                        LogCollectionUtil.Category("originErrMsg", originErrPair.second),
                        LogCollectionUtil.Category("level", "error")
                ), Collections.emptyMap(),
                LogCollectionUtil.createMap(new android.util.Pair<>("sessionId", mSessionId))
        );

        int retryCount = 0;
        // A null response leaves the count at 0, so the retry block below never reads from a null
        // response.
        if (response != null && response.responseExtras().containsKey("retry_count")) {
            try {
                String countStr = (String) response.responseExtras().get("retry_count");
                if (countStr != null) {
                    retryCount = Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (retryCount > 0 && response.responseExtras().containsKey("http_host")) {
            Map<String, Object> retryParams = new HashMap<>();
            retryParams.put("host", response.responseExtras().get("http_host"));
            retryParams.put("path", mConfig.cloudConfig().getServiceType() == 1 ? ACTION_GAME_START : ACTION_POD_START);
            // Unlike the success report, the failure retry event also carries the HTTP code and
            // message.
            retryParams.put("originErrCode", response.code());
            retryParams.put("originErrMsg", response.message());
            SDKContext.getMonitorService().reportCategory("event_networkRetryResult", retryParams);
        }
    }

    /**
     * Same shape as the failure report but at level warning, with no server-time sync and no retry
     * event.
     */
    @Override
    public void monitorWarning(HttpService.Response response, Pair<Integer, String> errPair, Pair<Integer, String> originErrPair) {
        SDKContext.getMonitorService().reportCommon(getMonitorEventName(),
                LogCollectionUtil.createMap(
                        LogCollectionUtil.Category("request", buildRequestJson(response)),
                        LogCollectionUtil.Category("response", buildResponseJson(response)),
                        LogCollectionUtil.Category("errCode", errPair.first),
                        LogCollectionUtil.Category("errMsg", errPair.second),
                        LogCollectionUtil.Category("originErrCode", originErrPair.first),
                        LogCollectionUtil.Category("originErrMsg", originErrPair.second),
                        LogCollectionUtil.Category("level", "warning")
                ), Collections.emptyMap(),
                LogCollectionUtil.createMap(new android.util.Pair<>("sessionId", mSessionId))
        );
    }

    /**
     * Returns null when the config or container is null, or when both remote dimensions are 0.
     * Positive width and height are used as given, and the remaining cases take the container
     * size.
     */
    private Point calcSizeParams(CloudConfig config, ViewGroup viewGroup) {
        if (config == null || viewGroup == null) {
            return null;
        }
        if (config.getRemoteWindowWidth() > 0 && config.getRemoteWindowHeight() > 0) {
            return new Point(config.getRemoteWindowWidth(), config.getRemoteWindowHeight());
        } else if (config.getRemoteWindowHeight() == 0 && config.getRemoteWindowWidth() == 0) {
            return null;
        } else if (config.getRemoteWindowHeight() == -1 && config.getRemoteWindowWidth() == -1) {
            return getProperContainerSize(viewGroup);
        } else {
            return getProperContainerSize(viewGroup);
        }
    }

    /**
     * Outside portrait, width and height are swapped. Example: a 2400 by 1080 container in
     * landscape gives Point(1080, 2400).
     */
    private Point getProperContainerSize(View view) {
        if (SDKContext.getDisplayRotation() == Rotation.PORTRAIT) {
            return new Point(view.getWidth(), view.getHeight());
        } else {
            return new Point(view.getHeight(), view.getWidth());
        }
    }

    /**
     * Hook for subclasses: returning true swallows a failure that no retry handled. The default
     * lets every such failure reach the caller.
     */
    protected boolean onFailIntercept(Pair<Integer, String> errPair, Pair<Integer, String> originErrPair) {
        return false;
    }
}
