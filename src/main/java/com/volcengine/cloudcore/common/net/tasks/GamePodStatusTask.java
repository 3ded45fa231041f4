/*
 * Polls instance status with a GET to api/instance/status on the inner API hosts, sending the
 * reserved id and the sk value as query parameters. Every outcome is reported under
 * event_getResourceStatusRequest. Success carries the request and response JSON, failure and
 * warning add error codes and messages, and warning is also tagged with a "warning" level. After a
 * success or a failure, the hooks read retry_count from the response extras. When it is positive
 * and an http_host is recorded, they send an extra event_networkRetryResult naming that host and
 * this path; the failure version also adds the response's code and message.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePodStatusTask extends NetTask {

    private final String mReservedId;
    private final String mSk;

    /**
     * These are the query keys under which the reserved id and the sk value are sent.
     */
    private static final String HTTP_QUERY_PARAMETERS_RESERVED_ID = "reserved_id";
    private static final String HTTP_QUERY_PARAMETERS_SECRET_KEY = "skey";

    public GamePodStatusTask(NetTaskConfig config, String reservedId, String sk, NetService.NetCallBack callBack) {
        super(config, callBack);

        mReservedId = reservedId;
        mSk = sk;
    }

    /**
     * http 请求方法 GET
     */
    @Override
    public String method() {
        return "GET";
    }

    /**
     * 请求host
     * @return 返回host的名字（仅限域名）, eg: "example.com"
     */
    @Override
    public List<String> hosts() {
        return getInnerAPIHost(mConfig, mDevEnv);
    }

    /**
     * 请求path
     * @return 返回NetTask的path, eg: ["some_file"], ['filepath','another_file']
     */
    @Override
    public List<String> pathSegments() {
        // The joined path matches the fixed "/api/instance/status" string that the retry reports
        // below send, so a change here needs a change there too.
        List<String> path = new ArrayList<>();
        path.add("api");
        path.add("instance");
        path.add("status");
        return path;
    }

    /**
     * http 请求参数
     * @return key value 形式的请求参数，如期望uri为  http://example.com/path/path1?a=b&c=d
     *               此处应返回 {"a":"b","c":"d"}
     */
    @Override
    public Map<String, String> queryParameters() {
        Map<String,String> params = new HashMap<>();
        params.put(HTTP_QUERY_PARAMETERS_RESERVED_ID, mReservedId);
        params.put(HTTP_QUERY_PARAMETERS_SECRET_KEY, mSk);
        return params;
    }

    @Override
    public void monitorSuccess(HttpService.Response response, String successData) {
        SDKContext.getMonitorService().reportCategory("event_getResourceStatusRequest", LogCollectionUtil.createMap(
                LogCollectionUtil.Category("request", buildRequestJson(response)),
                LogCollectionUtil.Category("response", buildResponseJson(response))
        ));
        // Stays 0 when the key is absent, the value is null, not a String, or not an integer. For
        // example, "2" parses to 2 and triggers the retry report, while "abc" throws
        // NumberFormatException, is caught, and leaves 0, so no report is sent.
        int retryCount = 0;
        if (response.responseExtras().containsKey("retry_count")){
            try {
                // A value stored as a non-String throws ClassCastException, which the catch below
                // absorbs just like a parse error.
                String retryTime = (String) response.responseExtras().get("retry_count");
                if (retryTime != null) {
                    retryCount = Integer.parseInt(retryTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The retry report needs both conditions: at least one retry happened, and the host that
        // answered is known.
        if (retryCount > 0 && response.responseExtras().containsKey("http_host")){
            Map<String,Object> netData = new HashMap<>();
            netData.put("host", response.responseExtras().get("http_host"));
            netData.put("path", "/api/instance/status");
            SDKContext.getMonitorService().reportCategory("event_networkRetryResult", netData);
        }
    }

    @Override
    public void monitorFailure(HttpService.Response response, Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        SDKContext.getMonitorService().reportCategory("event_getResourceStatusRequest", LogCollectionUtil.createMap(
                LogCollectionUtil.Category("request", buildRequestJson(response)),
                LogCollectionUtil.Category("response", buildResponseJson(response)),
                LogCollectionUtil.Category("errCode", errInfo.first),
                LogCollectionUtil.Category("errMsg", errInfo.second),
                LogCollectionUtil.Category("originErrCode", originErrInfo.first),
                LogCollectionUtil.Category("originErrMsg", originErrInfo.second)
        ));
        // Same retry_count parsing as in monitorSuccess, with the same fallback to 0.
        int retryCount = 0;
        if (response.responseExtras().containsKey("retry_count")){
            try {
                String retryTime = (String) response.responseExtras().get("retry_count");
                if (retryTime != null) {
                    retryCount = Integer.parseInt(retryTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (retryCount > 0 && response.responseExtras().containsKey("http_host")){
            Map<String,Object> netData = new HashMap<>();
            netData.put("host", response.responseExtras().get("http_host"));
            netData.put("path", "/api/instance/status");
            // Code and message come from the response object itself, not from the originErrInfo
            // pair passed in.
            netData.put("originErrCode", response.code());
            netData.put("originErrMsg", response.message());
            SDKContext.getMonitorService().reportCategory("event_networkRetryResult", netData);
        }
    }

    @Override
    public void monitorWarning(HttpService.Response response, Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        // Warnings send no retry report; they only add the "warning" level to the usual error
        // fields.
        SDKContext.getMonitorService().reportCategory("event_getResourceStatusRequest", LogCollectionUtil.createMap(
                LogCollectionUtil.Category("request", buildRequestJson(response)),
                LogCollectionUtil.Category("response", buildResponseJson(response)),
                LogCollectionUtil.Category("errCode", errInfo.first),
                LogCollectionUtil.Category("errMsg", errInfo.second),
                LogCollectionUtil.Category("originErrCode", originErrInfo.first),
                LogCollectionUtil.Category("originErrMsg", originErrInfo.second),
                LogCollectionUtil.Category("level", "warning")
        ));
    }
}
