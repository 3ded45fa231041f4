/*
 * Describes a GET request that fetches a media token. It chooses hosts by the configured
 * environment, uses the path api/volc/media_token, and sends the three constructor values as query
 * parameters. Each monitor hook reports under the event_updateSessionToken category with the
 * request and response JSON. Only the warning hook also attaches the error codes, the messages and
 * a "warning" level.
 */
package com.volcengine.cloudcore.common.net.tasks;

import android.util.ArrayMap;

import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.LogCollectionUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameGetRtcTokenTask extends NetTask {

    /**
     * Set once in the constructor and sent unchanged each time queryParameters() builds the query.
     */
    private final String mSk;
    private final String mClientUserId;
    private final String mReservedId;

    public GameGetRtcTokenTask(NetTaskConfig config, String sk, String clientUserId, String reservedId, NetService.NetCallBack callBack) {
        super(config, callBack);

        mSk = sk;
        mClientUserId = clientUserId;
        mReservedId = reservedId;
    }

    @Override
    public String method() {
        return "GET";
    }

    @Override
    public List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        // OLD_BOE and BOE fall through to the same single host. ONLINE yields two hosts, the
        // second named as a backup, in that order. Any other environment hits the empty default
        // and returns an empty list.
        switch (mDevEnv) {
            case OLD_BOE:
            case BOE:
                hosts.add("cloudphone-boe.example");
                break;
            case ONLINE:
                hosts.add("vegameapi.volces.com");
                hosts.add("vegameapi-bak.volces.com");
                break;
            default:
        }
        return hosts;
    }

    @Override
    public List<String> pathSegments() {
        List<String> segmentList = new ArrayList<>();
        segmentList.add("api");
        segmentList.add("volc");
        segmentList.add("media_token");
        return segmentList;
    }

    @Override
    public Map<String, String> queryParameters() {
        // ArrayMap accepts null values, so a null constructor argument is stored here as a null
        // entry rather than failing.
        Map<String, String> queryMap = new ArrayMap<>();
        queryMap.put("skey", mSk);
        queryMap.put("client_user_id", mClientUserId);
        queryMap.put("reserved_id", mReservedId);
        return queryMap;
    }

    @Override
    public void monitorSuccess(HttpService.Response response, String successData) {
        SDKContext.getMonitorService().reportCategory("event_updateSessionToken", LogCollectionUtil.createMap(
                LogCollectionUtil.Category("request", buildRequestJson(response)),
                LogCollectionUtil.Category("response", buildResponseJson(response))
        ));
    }

    @Override
    public void monitorFailure(HttpService.Response response, Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        // Records the same two categories as monitorSuccess. The errInfo and originErrInfo pairs
        // are not added to this report.
        SDKContext.getMonitorService().reportCategory("event_updateSessionToken", LogCollectionUtil.createMap(
                LogCollectionUtil.Category("request", buildRequestJson(response)),
                LogCollectionUtil.Category("response", buildResponseJson(response))
        ));
    }

    @Override
    public void monitorWarning(HttpService.Response response, Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        // The extra error fields and the "warning" level let this report be told apart from
        // success and failure reports, which share the same event name.
        SDKContext.getMonitorService().reportCategory("event_updateSessionToken", LogCollectionUtil.createMap(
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
