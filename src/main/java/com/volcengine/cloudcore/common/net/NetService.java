/*
 * Entry point for the SDK's cloud requests. It keeps the access key, secret key and token given by
 * init or resetToken. Each request method packs a CloudConfig, and for most calls those
 * credentials, into a NetTaskConfig, then starts a task that reports back through NetCallBack or a
 * typed response callback. init also installs common HTTP headers taken from the debug config;
 * release resets them and cancels pending requests, so init comes before requests and release ends
 * the session. Two static helpers turn response JSON into a PodInfo or a ProbeTargetResult without
 * using the stored credentials.
 */
package com.volcengine.cloudcore.common.net;

import android.text.TextUtils;

import com.bytedance.networkProbeEngine.NetworkStats;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.bean.GamePodInfo;
import com.volcengine.cloudcore.common.bean.PhonePodInfo;
import com.volcengine.cloudcore.common.bean.UserQueue;
import com.volcengine.cloudcore.common.bean.UserQueueRequest;
import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudcore.common.net.auth.VolcAuthUtils;
import com.volcengine.cloudcore.common.net.tasks.GameGetRtcTokenTask;
import com.volcengine.cloudcore.common.net.tasks.GameInnerStartRequest;
import com.volcengine.cloudcore.common.net.tasks.GameOpenApiTask;
import com.volcengine.cloudcore.common.net.tasks.GamePodStatusTask;
import com.volcengine.cloudcore.common.net.tasks.GameRequireQueueMessageTask;
import com.volcengine.cloudcore.common.net.tasks.NetTaskConfig;
import com.volcengine.cloudcore.common.net.tasks.PhoneGetRtcTokenTask;
import com.volcengine.cloudcore.common.net.tasks.PhonePodStatusTask;
import com.volcengine.cloudcore.common.net.tasks.PodStartTask;
import com.volcengine.cloudcore.common.net.tasks.ProbeDeviceListTask;
import com.volcengine.cloudcore.common.probe.ProbeTargetResult;
import com.volcengine.cloudcore.common.utils.JsonUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.IJsonConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetService {

    /**
     * 网络请求结果回调
     */
    public interface NetCallBack {
        /**
         * result is the response's data object as a string; responseBody is the raw response body.
         */
        void onSuccess(String result, String responseBody);

        /**
         * Both arguments have the same Pair<Integer, String> shape that
         * ErrorCodeTransform.transFormError returns, with the integer code in first.
         */
        void onFail(Pair<Integer, String> errorMsg, Pair<Integer, String> startErrorMsg);
    }

    public static final String KEY_LAMMA_VPAAS = "vpaas_config";
    private static final String TAG = "NET_SERVICE";
    /**
     * These fields stay null until init or resetToken runs. Each builder below reads the values
     * current at call time, so a later resetToken affects only requests started after it.
     */
    private String ak;
    private String sk;
    private String token;

    public void init(CloudConfig config) {
        this.ak = config.getAk();
        this.sk = config.getSk();
        this.token = config.getToken();
        // The headers come from this config's debug section; release later resets them to an empty
        // map.
        SDKContext.getHttpService().setCommonHeader(getExtraHeader(config));
    }

    private Map<String, String> getExtraHeader(CloudConfig config) {
        Map<String, String> headers = new HashMap<>();

        // With no config, or with no debug section, the returned map is empty.
        if (config != null) {
            JSONObject debug = config.getDebugConfig();
            if (debug != null) {
                headers.putAll(JsonUtil.convertMap(debug.optJSONObject("httpHeaders")));
            }
        }
        return headers;
    }

    public void release() {
        // Resets the headers installed by init, then cancels the requests the HTTP service still
        // holds. The stored credentials are left as they are, so only a later init or resetToken
        // replaces them.
        SDKContext.getHttpService().setCommonHeader(Collections.emptyMap());
        SDKContext.getHttpService().cancelAll();
    }

    public void resetToken(String ak, String sk, String token) {
        this.ak = ak;
        this.sk = sk;
        this.token = token;
    }

    public void podStart(CloudConfig config, String networkSdkVersion, List<NetworkStats> probeResult,
                         NetCallBack callBack) {
        // Only game sessions whose debug config sets overseas to true take the signed inner-start
        // path. Cloud phone sessions and ordinary game sessions go through volcPodStart.
        if (config.isGame() && config.getDebugConfig().optBoolean("overseas")) {
            final String sdkAccountId = SDKContext.getAccountId();
            String realAccountId = config.getDebugConfig().optString("account_id", "");
            // A non-empty account_id in the debug config overrides the SDK account id; an empty or
            // absent one falls back to SDKContext.getAccountId().
            String accountId = TextUtils.isEmpty(realAccountId) ? sdkAccountId : realAccountId;
            // The sKey is built from the account, game and user ids and handed unchanged to the
            // inner start request.
            String sKey = VolcAuthUtils.createSKEY(accountId, config.getGameId(), config.getUserId());
            innerPodStart(config, networkSdkVersion, probeResult, sKey, callBack);
        } else {
            volcPodStart(config, networkSdkVersion, probeResult, callBack);
        }
    }

    public void volcPodStart(CloudConfig config, String networkSdkVersion, List<NetworkStats> probeResult,
                             NetCallBack callBack) {
        // Both start paths report event_podStart before building the task, so the event counts
        // start attempts rather than successful starts.
        SDKContext.getMonitorService().reportOnlyEvent("event_podStart");
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        new PodStartTask(authConfig, probeResult, networkSdkVersion, callBack).start();
    }

    public void innerPodStart(CloudConfig config, String networkSdkVersion, List<NetworkStats> probeResult,
                              String sKey, NetCallBack callBack, IGamePlayerListener gamePlayerListener,
                              List<QueueInfo> unityQueueInfo, long heartTime) {
        SDKContext.getMonitorService().reportOnlyEvent("event_podStart");
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        new GameInnerStartRequest(sKey, authConfig, probeResult, networkSdkVersion, callBack, gamePlayerListener,
                unityQueueInfo, heartTime).start();
    }

    public void innerPodStart(CloudConfig config, String networkSdkVersion, List<NetworkStats> probeResult,
                              String sKey, NetCallBack callBack) {
        // Uses no player listener, no queue info and a heartTime of 2000L. podStart calls this
        // overload, so the overseas path never passes a listener or queue info.
        innerPodStart(config, networkSdkVersion, probeResult, sKey, callBack, null, null, 2000L);
    }

    public void addUserQueue(CloudConfig config, String customData, GameOpenApiTask.ResponseCallBack<UserQueue> callBack) {
        SDKContext.getMonitorService().reportOnlyEvent("event_addUserQueueRequest");
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        // The request body gathers the game id, custom game id, user id, SDK UUID, queue priority
        // and configuration code from the config, plus the caller's customData. The response is
        // parsed into UserQueue and delivered to the typed callback.
        new GameOpenApiTask<>("AddUserQueue",
                "2023-03-18",
                new UserQueueRequest(config.getGameId(),
                        config.getCustomGameId(),
                        config.getUserId(),
                        SDKContext.getUUId(),
                        config.getQueuePriority(),
                        config.getConfigurationCode(),
                        customData),
                UserQueue.class,
                authConfig, callBack).start();
    }

    public void getGamePodStatus(CloudConfig config, String networkSdkVersion, String logInfo,
                                 NetCallBack callBack) {
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        new GamePodStatusTask(authConfig, networkSdkVersion, logInfo, callBack).start();
    }

    public void getPhonePodStatus(CloudConfig config, String networkSdkVersion, String logInfo,
                                  NetCallBack callBack) {
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        // Unlike the game status task, the phone task also receives the pod id from the config.
        new PhonePodStatusTask(authConfig, networkSdkVersion, logInfo, config.getPodId(), callBack).start();
    }

    /**
     * 获取手机云机Rtc Token
     *
     * @param config
     * @param logInfo
     * @param callBack
     */
    public void getPhoneRtcToken(CloudConfig config, String logInfo, NetCallBack callBack) {
        // The RTC token and queue message requests build their NetTaskConfig without ak, sk or
        // token, so they do not read the credentials stored by init or resetToken.
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .build();
        new PhoneGetRtcTokenTask(authConfig, logInfo, callBack).start();
    }

    /**
     * 获取游戏云机Rtc Token
     *
     * @param config
     * @param logInfo
     * @param callBack
     */
    public void getGameRtcToken(CloudConfig config, String networkSdkVersion, String logInfo, NetCallBack callBack) {
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .build();
        new GameGetRtcTokenTask(authConfig, logInfo, config.getUserId(), networkSdkVersion, callBack).start();
    }

    public void requireQueueMessage(String customData, CloudConfig config, String logInfo, NetCallBack callBack) {
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .build();
        new GameRequireQueueMessageTask(customData, authConfig, logInfo, callBack).start();
    }

    public void getProbeDeviceList(CloudConfig config, NetCallBack callback) {
        NetTaskConfig authConfig = new NetTaskConfig.Builder()
                .cloudConfig(config)
                .ak(ak)
                .sk(sk)
                .token(token)
                .build();
        new ProbeDeviceListTask(authConfig, callback).start();
    }

    public static PodInfo convertPodInfo(String result, CloudConfig config) {
        IJsonConverter jsonConvertor = SDKContext.getJsonConverter();
        // service type 2 is the cloud phone
        if (config.getServiceType() == 2) {
            // If parsing yields null, the method returns null without logging or reporting, unlike
            // the game branch below.
            PhonePodInfo phonePodInfo = jsonConvertor.fromJson(result, PhonePodInfo.class);
            if (phonePodInfo == null) {
                return null;
            }
            // Fields the phone payload lacks are filled with fixed values: an empty extras map,
            // empty game id and game type, and empty strings for the last four arguments. Rotation
            // falls back to config.getRotation() when rotation_mode is absent.
            return new PodInfo(phonePodInfo.pod_id,
                    phonePodInfo.rtc_app_id,
                    phonePodInfo.pod_user_id,
                    phonePodInfo.room_id,
                    phonePodInfo.token,
                    phonePodInfo.width,
                    phonePodInfo.height,
                    phonePodInfo.rotation_mode == null ? config.getRotation() : Rotation.from(phonePodInfo.rotation_mode),
                    phonePodInfo.videoStream_profile_id,
                    config.getRoundId(),
                    Collections.emptyMap(),
                    "",
                    phonePodInfo.message_channel,
                    phonePodInfo.reserve_id,
                    phonePodInfo.media_provider,
                    phonePodInfo.media_app_id,
                    phonePodInfo.media_token,
                    phonePodInfo.eip,
                    phonePodInfo.port,
                    "",
                    phonePodInfo.expected_rtc_idc,
                    phonePodInfo.s_key,
                    phonePodInfo.media_list,
                    phonePodInfo.rtc_business_id,
                    phonePodInfo.lms_ip,
                    phonePodInfo.lms_port,
                    "",
                    "",
                    "",
                    "");
        } else {
            GamePodInfo gamePodInfo = jsonConvertor.fromJson(result, GamePodInfo.class);
            if (gamePodInfo == null) {
                // A null result here is treated as an internal error and reported to monitoring
                // before returning null.
                AcLog.e(TAG, "jsonConvertor is empty impl");
                SDKContext.getMonitorService().reportCategory("event_inner_error", Collections.singletonMap("msg", "jsonConvertor is empty impl"));
                return null;
            }
            JSONObject extraJsonObj = null;
            try {
                // extra is read from the raw JSON, separately from the bean conversion. If it is
                // missing or not an object, the exception is caught, extraJsonObj stays null, and
                // the PodInfo is still built.
                extraJsonObj = new JSONObject(result).getJSONObject("extra");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> extraMap = JsonUtil.convertMap(extraJsonObj);
            // The game path passes null for the media list, where the phone path passes
            // media_list. On both paths roundId comes from the config, not from the response.
            return new PodInfo(gamePodInfo.game_pod_id,
                    gamePodInfo.rtc_app_id,
                    gamePodInfo.pod_user_id,
                    gamePodInfo.room_id,
                    gamePodInfo.token,
                    gamePodInfo.stream_width,
                    gamePodInfo.stream_height,
                    Rotation.from(gamePodInfo.game_rotation),
                    gamePodInfo.video_stream_profile_id,
                    config.getRoundId(),
                    extraMap,
                    gamePodInfo.game_id,
                    gamePodInfo.message_channel,
                    gamePodInfo.reserved_id,
                    gamePodInfo.media_provider,
                    gamePodInfo.media_app_id,
                    gamePodInfo.media_token,
                    gamePodInfo.eip,
                    gamePodInfo.port,
                    gamePodInfo.game_type,
                    gamePodInfo.expected_rtc_idc,
                    gamePodInfo.skey,
                    null,
                    gamePodInfo.rtc_business_id,
                    gamePodInfo.lms_ip,
                    gamePodInfo.lms_port,
                    gamePodInfo.media_device_id,
                    gamePodInfo.product_id,
                    gamePodInfo.account_id,
                    gamePodInfo.llama_pre_join_room_data);
        }
    }

    public static ProbeTargetResult convertProbeTarget(String jsonString) {
        JSONObject obj = null;
        try {
            // This parse serves only as a syntax check. On failure the method logs and returns
            // null without calling the converter.
            obj = new JSONObject(jsonString);
        } catch (JSONException exception) {
            AcLog.e(TAG, "net service result cant convert JsonObject ");
            exception.printStackTrace();
        }
        if (obj == null) {
            return null;
        }
        // The converter parses the same string a second time into the result type, and its result
        // goes straight to the caller.
        return SDKContext.getJsonConverter().fromJson(jsonString, ProbeTargetResult.class);
    }
}
