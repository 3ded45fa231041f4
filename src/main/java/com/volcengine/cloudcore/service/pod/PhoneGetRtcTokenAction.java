/*
 * Refreshes the RTC token for a cloud-phone session. run requests a new token with the pod's
 * current skey; on success it hands the token to the core engine and stores the returned skey in
 * the pod info for the next request.
 */
package com.volcengine.cloudcore.service.pod;

import android.text.TextUtils;
import android.util.Log;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneGetRtcTokenAction implements Runnable {

    private final PodControlServiceImpl mService;

    public PhoneGetRtcTokenAction(PodControlServiceImpl service) {
        mService = service;
    }

    @Override
    public void run() {
        CloudContext context = mService.getCloudContext();
        CloudConfig config = context.getCloudConfig();
        NetService net = context.getApiService();
        PodInfo podInfo = context.getPodInfo();
        net.getPhoneRtcToken(config,
                podInfo.getSkey(), new NetService.NetCallBack() {
                    @Override
                    public void onSuccess(String data, String responseBody) {
                        // If the engine is already gone, the reply is dropped and the stored skey
                        // is not updated either.
                        ICoreEngine engine = mService.getICoreEngine();
                        if (engine != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // The keys here are capitalised as Token and SKey. getString
                                // throws when a key is missing, so a reply lacking SKey still
                                // updates the token first, while a reply lacking Token updates
                                // neither.
                                String sdkToken = jsonObject.getString("Token");
                                String skey = jsonObject.getString("SKey");
                                // Empty values are skipped, so an empty Token keeps the engine's
                                // current token and an empty SKey keeps the stored skey.
                                if (!TextUtils.isEmpty(sdkToken)) {
                                    engine.updateToke(sdkToken);
                                }
                                if (!TextUtils.isEmpty(skey)) {
                                    podInfo.setSkey(skey);
                                }
                            } catch (JSONException e) {
                                AcLog.w("PodControl", "getPhoneRtcToken#onSuccess: "
                                        + Log.getStackTraceString(e));
                            }
                        }
                    }

                    @Override
                    public void onFail(Pair<Integer, String> status, Pair<Integer, String> originError) {
                        // A failure is only logged, and the old token and skey stay in use.
                        AcLog.w("PodControl", "getPhoneRtcToken#onFail: "
                                + "error=" + status + ", originError=" + originError);
                    }
                });
    }
}
