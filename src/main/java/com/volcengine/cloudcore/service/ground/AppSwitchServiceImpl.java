package com.volcengine.cloudcore.service.ground;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;

import org.json.JSONObject;

/**
 * The pod's JSON answer (commands 29, 30) when one of its apps went to the background
 * (action 0) or came back to the foreground (action 1).
 */
public class AppSwitchServiceImpl extends AbsService implements AppGroundSwitchManager {
    private static final String TAG = "AppSwitchService";

    /**
     * JSON answer: command 29 is a resume, 30 a move to the background; data holds packageName and
     * result.
     */
    public void handMessage(String podId, JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        // A message without a data object carries its fields at the top level.
        if (data == null) data = cmdJson;
        // Only command 29 counts as a return to the foreground; 30 and any other command give
        // action 0.
        int action = cmdJson.optInt("command") == 29 ? 1 : 0;
        // A missing result reads as 0 and a missing packageName as an empty string.
        onSwitched(action, data.optString("packageName"), data.optInt("result", 0));
    }

    private void onSwitched(int action, String packageName, int result) {
        AcLog.d(TAG, "app switched, action: " + action + ", package: " + packageName + ", result: " + result);
    }
}
