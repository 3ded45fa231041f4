/*
 * Base for phone-service requests. It selects the host from mDevEnv and reports every outcome to
 * the monitor service under an event name that each subclass supplies. Success and failure reports
 * carry snapshots of the request and the response. Warning reports also add both error pairs and a
 * "warning" level.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.HttpService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PhoneBaseTask extends NetTask {
    public PhoneBaseTask(NetTaskConfig netTaskConfig, NetService.NetCallBack callBack) {
        super(netTaskConfig, callBack);
    }

    @Override
    public List<String> hosts() {
        // Only ONLINE gets the production host; BOE and OLD_BOE both use the same staging host.
        if (mDevEnv == DevEnv.ONLINE) {
            return Collections.singletonList("vephone.cn-beijing.volces.com");
        }
        return Collections.singletonList("phone-staging.example");
    }

    @Override
    public void monitorSuccess(HttpService.Response res, String successData) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("request", buildRequestJson(res));
        params.put("response", buildResponseJson(res));

        SDKContext.getMonitorService().reportCategory(getMonitorEventName(), params);
    }

    @Override
    public void monitorFailure(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr) {
        // The error pairs are not included here, unlike in monitorWarning; only the request and
        // response snapshots are reported.
        Map<String, Object> params = new HashMap<>(2);
        params.put("request", buildRequestJson(res));
        params.put("response", buildResponseJson(res));
        SDKContext.getMonitorService().reportCategory(getMonitorEventName(), params);
    }

    @Override
    public void monitorWarning(HttpService.Response res, Pair<Integer, String> cloudErr, Pair<Integer, String> gwErr) {
        Map<String, Object> errParams = new HashMap<>(8);
        errParams.put("request", buildRequestJson(res));
        errParams.put("response", buildResponseJson(res));

        // cloudErr and gwErr are dereferenced, so both must be non-null. The parsers always
        // construct them before calling notifyWarn.
        errParams.put("errCode", cloudErr.first);
        errParams.put("errMsg", cloudErr.second);
        errParams.put("originErrCode", gwErr.first);
        errParams.put("originErrMsg", gwErr.second);
        errParams.put("level", "warning");
        SDKContext.getMonitorService().reportCategory(getMonitorEventName(), errParams);
    }

    /**
     * The category name under which all three monitor hooks report for this task.
     */
    protected abstract String getMonitorEventName();
}
