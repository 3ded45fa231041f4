/*
 * Fetches the user's queue message with a GET to volc/cloudgame/user_queue/get on the inner API
 * hosts. The query identifies the caller by game id, client user id, device id and session id, and
 * the skey header is added. The game and user ids come from the cloud config and the device id
 * from SDKContext.getUUId(), all read once in the constructor.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRequireQueueMessageTask extends NetTask {
    private final String mGameId;
    private final String mUserId;
    private final String mDeviceId;
    private final String mSessionId;
    private final String mSkey;

    public GameRequireQueueMessageTask(String sessionId, NetTaskConfig config, String skey, NetService.NetCallBack callBack) {
        super(config, callBack);

        // Captured at construction, so later changes to the cloud config do not affect an already
        // created task.
        mGameId = config.cloudConfig().getGameId();
        mUserId = config.cloudConfig().getUserId();
        mSkey = skey;
        mDeviceId = SDKContext.getUUId();
        mSessionId = sessionId;
    }


    /**
     * 请求方法
     */
    @Override
    public String method() {
        return "GET";
    }

    /**
     * 请求host
     *
     * @return 返回host的名字（仅限域名）, eg: "example.com"
     */
    @Override
    public List<String> hosts() {
        return getInnerAPIHost(mConfig, mDevEnv);
    }

    /**
     * 请求path
     *
     * @return 返回NetTask的path, eg: ["some_file"], ['filepath','another_file']
     */
    @Override
    public List<String> pathSegments() {
        List<String> segmentList = new ArrayList<>();
        segmentList.add("volc");
        segmentList.add("cloudgame");
        segmentList.add("user_queue");
        segmentList.add("get");
        return segmentList;
    }

    /**
     * http 请求参数
     *
     * @return key value 形式的请求参数，如期望uri为  http://example.com/path/path1?a=b&c=d
     * 此处应返回 {"a":"b","c":"d"}
     */
    @Override
    public Map<String, String> queryParameters() {
        // HashMap accepts null values, so a missing id or session id ends up as a null entry here
        // rather than raising an error.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("game_id", mGameId);
        queryMap.put("client_user_id", mUserId);
        queryMap.put("device_id", mDeviceId);
        queryMap.put("session_id", mSessionId);
        return queryMap;
    }

    @Override
    public Map<String, String> headers() {
        // A single immutable header map holding only skey.
        return Collections.singletonMap("skey", mSkey);
    }

    /**
     * Both monitor hooks pass straight through to the NetTask reporting, with no extra fields.
     */
    @Override
    public void monitorSuccess(HttpService.Response response, String successData) {
        super.monitorSuccess(response, successData);
    }

    @Override
    public void monitorFailure(HttpService.Response response, Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        super.monitorFailure(response, errInfo, originErrInfo);
    }

    /**
     * Fixed to true for every instance of this task, overriding the base-class flag.
     */
    @Override
    protected boolean isNewInnerVersion() {
        return true;
    }
}
