/*
 * Sends a generic signed OpenAPI call. The action and version go into the query along with the URL
 * parameters taken from the cloud config, and the body object is serialized to JSON. The headers
 * come from VolcAuthUtils, built from the config's ak(), sk() and token() over that query and
 * body. The constructor installs a callback that turns the JSON result into responseClass and
 * passes it, with the raw body, to the caller's ResponseCallBack.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.net.auth.VolcAuthUtils;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.SDKContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameOpenApiTask<B, R> extends NetTask {

    private static final String CP_VERSION = "Version";
    private static final String CP_ACTION = "Action";
    private final B mBody;
    private final String mAction;
    private final String mVersion;



    public GameOpenApiTask(String action, String version, B body, Class<R> responseClass, NetTaskConfig config, ResponseCallBack<R> openApiResponse) {
        super(config);
        mBody = body;
        mAction = action;
        mVersion = version;

        setCallback(new NetService.NetCallBack() {
            @Override
            public void onSuccess(String result, String responseBody) {
                // When conversion yields null, the caller gets ERROR_START_REQUEST_GENERAL with
                // the origin pair (-1, message) instead of a response. So response() is only ever
                // given a non-null object.
                R response = SDKContext.getJsonConverter().fromJson(result, responseClass);
                if (response != null) {
                    openApiResponse.response(response, responseBody);
                } else {
                    AcLog.e("NET_SERVICE", "responseClass is not match response ");
                    openApiResponse.onError(ErrorCode.ERROR_START_REQUEST_GENERAL, Pair.create(-1, "responseClass is not match response"));
                }
            }

            @Override
            public void onFail(Pair<Integer, String> errInfo, Pair<Integer, String> originErr) {
                openApiResponse.onError(errInfo, originErr);
            }
        });
    }

    @Override
    public List<String> hosts() {
        return getOpenAPIHost(mDevEnv, mConfig.cloudConfig().getServiceType());
    }

    @Override
    public Map<String, String> queryParameters() {
        Map<String, String> query = new HashMap<>();
        query.put(CP_ACTION, mAction);
        query.put(CP_VERSION, mVersion);
        Map<String, Object> params = getUrlMap(mConfig.cloudConfig());
        // URL-map entries are added after Action and Version, so a key with the same name
        // overwrites them. Null values are skipped and all other values are stored through
        // toString().
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) query.put(key, value.toString());
        }
        return query;
    }

    @Override
    public Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        // The signature is computed over freshly rebuilt queryParameters() and body(). Both must
        // return the same content on every call, or the signed values will not match what is
        // actually sent. The empty map is the starting header set handed to the signer.
        return VolcAuthUtils.generateVolcAuthPostGame(
                mConfig.ak(),
                mConfig.sk(),
                mConfig.token(),
                queryParameters(),
                headers,
                body());
    }

    @Override
    public String body() {
        return SDKContext.getJsonConverter().toJson(mBody);
    }


    /**
     * Through the constructor's wrapper, each success or failure callback leads to exactly one
     * call here: response on a converted result, onError otherwise.
     */
    public interface ResponseCallBack<T> {
        void response(T body, String responseBody);

        void onError(Pair<Integer, String> errInfo, Pair<Integer, String> originErr);
    }
}
