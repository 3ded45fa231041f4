/*
 * Sends one HTTP request per task and turns the reply into a success, failure or warning. A
 * subclass describes the request by overriding method, hosts, pathSegments, queryParameters,
 * headers and body. start() hands these to the SDK HttpService, with the task itself as the
 * callback. onResponse then picks one of two parsers, and each parser ends in notifySuccess,
 * notifyFail or notifyWarn. Each notify step first runs the matching monitor hook, which
 * subclasses override to report, and then (for success and failure only) the NetCallBack. mDevEnv
 * is fixed in the constructor from the debug config; subclasses and the static host helpers read
 * it to choose hosts.
 */
package com.volcengine.cloudcore.common.net.tasks;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.net.ErrorCodeTransform;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetTask implements TaskDescriptor, TaskMonitor, HttpService.Callback {
    protected static final String HTTP_METHOD_GET = "GET";
    protected static final String HTTP_METHOD_POST = "POST";

    protected static final String TAG = "NET_SERVICE";

    protected static final String HEAD_OD = "Android";
    protected static final String CP_VERSION = "Version";

    protected static final String EMPTY = "";

    /**
     * A response code of zero or below means no HTTP status was received. This particular value is
     * treated as a cancellation and reported as a warning, so the NetCallBack is not called.
     */
    protected static final int NET_ERROR_CANCELED = -2;
    /**
     * getOpenAPIHost compares its platform argument with this value to choose the ONLINE host.
     */
    protected static final int PLATFORM_ANDROID = 1;

    /**
     * Set by the two-argument constructor. It must be non-null before a response arrives, because
     * notifySuccess and notifyFail call it without checking.
     */
    protected NetService.NetCallBack mCallback;

    protected DevEnv mDevEnv;
    protected NetTaskConfig mConfig;

    NetTask(NetTaskConfig netTaskConfig, NetService.NetCallBack callBack) {
        this(netTaskConfig);
        setCallback(callBack);
    }

    /**
     * Starts at ONLINE, then applies the debug flags in order, so "boeOld" wins when both flags
     * are true: {"boe":true,"boeOld":true} gives OLD_BOE. cloudConfig() and its debug config must
     * be non-null here, because both are dereferenced.
     */
    NetTask(NetTaskConfig netTaskConfig) {
        this.mConfig = netTaskConfig;
        //第一步将boe置为false;
        mDevEnv = DevEnv.ONLINE;
        if (this.mConfig.cloudConfig().getDebugConfig().optBoolean("boe", false)) {
            mDevEnv = DevEnv.BOE;
        }
        if (this.mConfig.cloudConfig().getDebugConfig().optBoolean("boeOld", false)) {
            mDevEnv = DevEnv.OLD_BOE;
        }
    }

    void setCallback(NetService.NetCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Only an exact "POST" is sent as a POST with body(). Any other method() value is sent as a
     * GET, and body() is not read.
     */
    public void start() {
        if (HTTP_METHOD_POST.equals(method())) {
            SDKContext.getHttpService().post(hosts(), pathSegments(), queryParameters(), headers(), body(), this);
        } else {
            SDKContext.getHttpService().get(hosts(), pathSegments(), queryParameters(), headers(), this);
        }
    }

    /**
     * The default is POST; the phone tasks override this to GET.
     */
    @Override
    public String method() {
        return HTTP_METHOD_POST;
    }

    @Override
    public List<String> hosts() {
        return Collections.emptyList();
    }

    @Override
    public List<String> pathSegments() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, String> queryParameters() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> headers() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> cookies() {
        return Collections.emptyMap();
    }

    @Override
    public String body() {
        return EMPTY;
    }

    @Override
    public void monitorSuccess(HttpService.Response res, String successData) {
        // 这里不做处理，子类进行重写，其方法和 onSuccess 对应
    }

    @Override
    public void monitorFailure(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr) {
        // 这里不做处理，子类进行重写，其方法和 onFail 对应
    }

    /**
     * Does nothing by default; it is reached only when a request ends with the cancellation code.
     */
    @Override
    public void monitorWarning(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr) {

    }

    @Override
    public void onResponse(HttpService.Response res) {
        // POST 请求和新版接口按统一格式解析，其余 GET 请求单独解析
        if (TextUtils.equals(HTTP_METHOD_POST, method())) {
            handleResult(res);
        } else {
            // A GET task that overrides isNewInnerVersion to return true is parsed in the same
            // format as POST.
            if (isNewInnerVersion()) {
                handleResult(res);
            } else {
                handleGetResult(res);
            }
        }
    }

    /**
     * Expects a 200 body such as
     * {"ResponseMetadata":{"Error":{"CodeN":n,"Message":m}},"Result":{...}}. Error is checked
     * before Result, so a body holding both is a failure. On success the Result object is passed
     * on as a string. A body that is not JSON, or that lacks ResponseMetadata, throws
     * JSONException and ends in the catch below.
     */
    private void handleResult(HttpService.Response res) {
        try {
            if (res.code() > 0) {
                if (res.code() == 200) {
                    JSONObject baseInfo = new JSONObject(res.responseBody());
                    JSONObject metaData = baseInfo.getJSONObject("ResponseMetadata");
                    if (metaData.has("Error")) {
                        JSONObject errInfo = metaData.getJSONObject("Error");
                        int errCode = errInfo.getInt("CodeN");
                        String errMsg = errInfo.getString("Message");
                        // Converts the server's numeric code into the SDK error pair for this
                        // service type. The server's own code and message travel alongside as the
                        // second pair.
                        Pair<Integer, String> transformedErr = new ErrorCodeTransform(mConfig.cloudConfig().getServiceType()).transFormError(errCode);
                        notifyFail(res, transformedErr, new Pair<>(errCode, errMsg));
                    } else if (baseInfo.has("Result")) {
                        JSONObject result = baseInfo.getJSONObject("Result");
                        notifySuccess(res, result.toString());
                    }  else {
                        // Status 200 with neither Error nor Result: the whole raw body is passed
                        // as the detail.
                        notifyFail(res, ErrorCode.ERROR_START_REQUEST_GENERAL,
                                new Pair<>(res.code(), res.responseBody()));
                    }
                } else if (res.responseBody().contains("html") || res.responseBody().contains("script")) {
                    // 这种情况，回复的是html或者是js的代码
                    notifyFail(res, ErrorCode.ERROR_HTTP_RESPONSE_ERROR,
                            new Pair<>(res.code(), res.responseBody()));
                } else {
                    // Any other HTTP status: the detail is the status line message, not the body.
                    notifyFail(res, ErrorCode.ERROR_HTTP_REQUEST_ERROR,
                            new Pair<>(res.code(), res.message()));
                }
            } else {
                final Pair<Integer, String> err = new Pair<>(res.code(), res.message());
                if (res.code() == NET_ERROR_CANCELED) {
                    // 这里是因为取消了,此时认为是自己处理的异常逻辑
                    notifyWarn(res, ErrorCode.WARN_NET_REQUEST_EVENT, err);
                } else {
                    notifyFail(res, ErrorCode.ERROR_NET_REQUEST_ERROR, err);
                }
            }
        } catch (JSONException e) {
            // Covers malformed JSON and missing required fields such as CodeN or Message.
            notifyFail(res, ErrorCode.ERROR_HTTP_RESPONSE_ERROR,
                    new Pair<>(res.code(), e.getMessage()));
        }
    }

    // Task 在一些版本上会使用新的接口，这里用来判断内部版本是否按照新接口解析
    protected boolean isNewInnerVersion() {
        return false;
    }

    /**
     * Parses the older GET format, which accepts lowercase or capitalised keys. For example,
     * {"msg":"OK","data":{...}} succeeds with the data object as a string. Any other message is a
     * failure, taking its code from status_code or StatusCode when present. Unlike handleResult,
     * non-200 bodies are not checked for html or script. JSON errors map to
     * ERROR_START_REQUEST_GENERAL rather than ERROR_HTTP_RESPONSE_ERROR.
     */
    private void handleGetResult(HttpService.Response res) {
        try {
            if (res.code() > 0) {
                if (res.code() == 200) {
                    JSONObject baseInfo = new JSONObject(res.responseBody());
                    // "msg" is preferred over "Msg". When neither key exists, the result is an
                    // empty string, which is never "OK".
                    String stateMsg = baseInfo.optString("msg", baseInfo.optString("Msg", EMPTY));
                    if (TextUtils.equals(stateMsg, "OK")) {
                        JSONObject dataObj;
                        if (baseInfo.has("data")) {
                            dataObj = baseInfo.getJSONObject("data");
                        } else if (baseInfo.has("Data")) {
                            dataObj = baseInfo.getJSONObject("Data");
                        } else {
                            // Sends an "OK" reply that carries no payload to the catch block as a
                            // failure.
                            throw new JSONException("data field not found");
                        }
                        notifySuccess(res, dataObj.toString());
                    } else if (baseInfo.has("status_code") || baseInfo.has("StatusCode")) {
                        int errCode;
                        if (baseInfo.has("status_code")) {
                            errCode = baseInfo.getInt("status_code");
                        } else if (baseInfo.has("StatusCode")) {
                            errCode = baseInfo.getInt("StatusCode");
                        } else {
                            throw new JSONException("StatusCode field not found");
                        }
                        Pair<Integer, String> transformedErr = new ErrorCodeTransform(mConfig.cloudConfig().getServiceType()).transFormError(errCode);
                        // The server's message text is used as the original error message next to
                        // its status code.
                        notifyFail(res, transformedErr, new Pair<>(errCode, stateMsg));
                    } else {
                        // Status 200, not "OK", and no status code field: reported with the raw
                        // body.
                        notifyFail(res, ErrorCode.ERROR_START_REQUEST_GENERAL,
                                new Pair<>(res.code(), res.responseBody()));
                    }
                } else {
                    notifyFail(res, ErrorCode.ERROR_HTTP_REQUEST_ERROR,
                            new Pair<>(res.code(), res.message()));
                }
            } else {
                final Pair<Integer, String> err = new Pair<>(res.code(), res.message());
                if (res.code() == NET_ERROR_CANCELED) {
                    // 这里是因为取消了,此时认为是自己处理的异常逻辑
                    notifyWarn(res, ErrorCode.WARN_NET_REQUEST_EVENT, err);
                } else {
                    notifyFail(res, ErrorCode.ERROR_NET_REQUEST_ERROR, err);
                }
            }
        } catch (JSONException e) {
            notifyFail(res, ErrorCode.ERROR_START_REQUEST_GENERAL,
                    new Pair<>(res.code(), e.getMessage()));
        }
    }

    /**
     * An exception in monitorSuccess is swallowed, and the finally block still calls the callback.
     * The callback receives both the extracted payload string and the full response body.
     */
    private void notifySuccess(HttpService.Response res, String successData) {
        try {
            monitorSuccess(res, successData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCallback.onSuccess(successData, res.responseBody());
        }
    }

    /**
     * Same pattern as notifySuccess: a failing monitor hook is only logged, and onFail is still
     * delivered.
     */
    private void notifyFail(HttpService.Response res, Pair<Integer, String> cloudResult, Pair<Integer, String> gwService) {
        try {
            monitorFailure(res, cloudResult, gwService);
        } catch (Exception e) {
            AcLog.e(TAG, e.getMessage());
        } finally {
            mCallback.onFail(cloudResult, gwService);
        }
    }

    /**
     * Only the monitor hook and a log line run here; the NetCallBack is never told about a
     * warning.
     */
    private void notifyWarn(HttpService.Response res, Pair<Integer, String> cloudResult, Pair<Integer, String> gwService) {
        try {
            monitorWarning(res, cloudResult, gwService);
        } catch (Exception e) {
            AcLog.e(TAG, e.getMessage());
        } finally {
            AcLog.i(TAG, "That's the end of a call.");
        }
    }

    /**
     * Builds {"body": ..., "headers": {...}} for monitoring. The body is stored as a JSON object
     * when it parses. Otherwise, including when it is empty, the raw string is stored, and a parse
     * failure is only logged at debug level.
     */
    protected static JSONObject buildRequestJson(HttpService.Response res) {
        JSONObject json = new JSONObject();
        try {
            // 请求体不是JSON时按原字符串记录
            JSONObject obj = null;
            try {
                if (!TextUtils.isEmpty(res.requestBody())) {
                    obj = new JSONObject(res.requestBody());
                }
            } catch (Exception e) {
                AcLog.d(TAG, e.getMessage());
            }
            json.put("body", obj == null ? res.requestBody() : obj);

            JSONObject objHeader = new JSONObject();
            for (String key : res.requestHeaders().keySet()) {
                objHeader.put(key, res.requestHeaders().get(key));
            }
            json.put("headers", objHeader);
        } catch (JSONException e) {
            AcLog.d(TAG, e.getMessage());
        }

        return json;
    }

    /**
     * Builds {"code","message","body","headers","extras"} from the response. The body is handled
     * as in buildRequestJson. A JSONException stops filling the remaining keys, but the partial
     * object is still returned.
     */
    protected static JSONObject buildResponseJson(HttpService.Response res) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", res.code());
            json.put("message", res.message());

            // 回复体不是JSON时按原字符串记录
            JSONObject obj = null;
            try {
                if (!TextUtils.isEmpty(res.responseBody())) {
                    obj = new JSONObject(res.responseBody());
                }
            } catch (Exception e) {
                AcLog.d(TAG, e.getMessage());
            }
            json.put("body", obj == null ? res.responseBody() : obj);

            JSONObject objHeader = new JSONObject();
            for (String key : res.responseHeaders().keySet()) {
                objHeader.put(key, res.responseHeaders().get(key));
            }
            json.put("headers", objHeader);

            JSONObject objExtra = new JSONObject();
            for (String key : res.responseExtras().keySet()) {
                objExtra.put(key, res.responseExtras().get(key));
            }
            json.put("extras", objExtra);
        } catch (JSONException e) {
            AcLog.d(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * Copies from the debug config only those listed keys that are present, keeping their JSON
     * values as they are.
     */
    protected static Map<String, Object> getExtraMap(CloudConfig cloudConfig) {
        List<String> needList = Arrays.asList(
                "pod_id",
                "dc",
                "configuration_code",
                "width",
                "height",
                "lon",
                "lat",
                "media_provider",
                "account_id",
                "client_user_ip",
                "debug_pod_id"
        );
        return getNeedMap(needList, cloudConfig.getDebugConfig());
    }

    /**
     * Same selection as getExtraMap, limited to the account id and version keys.
     */
    protected static Map<String, Object> getUrlMap(CloudConfig cloudConfig) {
        List<String> needList = Arrays.asList("X-Account-Id", CP_VERSION);
        return getNeedMap(needList, cloudConfig.getDebugConfig());
    }

    /**
     * has() is checked before get(), so absent keys are skipped and the result may be empty. An
     * empty needList also returns an empty map.
     */
    protected static Map<String, Object> getNeedMap(List<String> needList, JSONObject debugConfig) {
        Map<String, Object> map = new ArrayMap<>();
        try {
            for (String k : needList) {
                if (debugConfig.has(k)) {
                    map.put(k, debugConfig.get(k));
                }
            }
        } catch (JSONException e) {
            // 这里装不会进来的，不可能不是JSON到了这里
            e.printStackTrace();
        }
        return map;
    }

    protected enum DevEnv {
        BOE, // boe
        OLD_BOE, // 旧版boe
        ONLINE
    }

    /**
     * BOE and OLD_BOE share one staging host. ONLINE picks between two hosts by the "overseas"
     * flag. A null config under ONLINE falls back to the non-overseas host, because isOversea
     * returns false for it.
     */
    public static List<String> getInnerAPIHost(NetTaskConfig netTaskConfig, DevEnv devEnv) {
        List<String> hosts = new ArrayList<>();
        switch (devEnv) {
            case BOE:
            case OLD_BOE: {
                hosts.add("inner-staging.example");
            }
            break;
            case ONLINE: {
                if (isOversea(netTaskConfig)) {
                    hosts.add("vegame-ovs.volces.com");
                }
                else {
                    hosts.add("vegameapi.volces.com");
                }
            }
            break;
        }
        return hosts;
    }

    /**
     * Under ONLINE two hosts are returned, the platform-specific one first and then a shared one.
     * Each staging environment returns a single host.
     */
    public static List<String> getOpenAPIHost(DevEnv devEnv, int platform) {
        List<String> hosts = new ArrayList<>();
        switch (devEnv) {
            case BOE: {
                hosts.add("openapi-staging-stable.example");
            }
            break;
            case OLD_BOE: {
                hosts.add("openapi-staging.example");
            }
            break;
            case ONLINE: {
                if (platform == PLATFORM_ANDROID) {
                    hosts.add("vegame.volcengineapi.com");
                } else {
                    hosts.add("acep.volcengineapi.com");
                }
                hosts.add("open.volcengineapi.com"); // hardcode
            }
            break;
        }
        return hosts;
    }

    /**
     * A null config or a missing "overseas" flag both give false. A non-null config must still
     * have a non-null cloudConfig.
     */
    public static boolean isOversea(NetTaskConfig netTaskConfig) {
        if (netTaskConfig == null) {
            return false;
        }
        return netTaskConfig.cloudConfig().getDebugConfig().optBoolean("overseas");
    }
}
