package com.volcengine.cloudcore.service.ground;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.apiservice.GameGroundSwitchManager;

import org.json.JSONObject;

/**
 * The pod's JSON answer (command 29) when its game went to the background or came back.
 */
public class GameSwitchServiceImpl extends AbsService implements GameGroundSwitchManager {
    private static final String TAG = "GameSwitchService";

    /**
     * data.background (true when the game went to the background) and data.result.
     */
    public void handMessage(JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        // Without a data object, background and result are read from the message itself.
        if (data == null) data = cmdJson;
        // A missing background reads as false and a missing result as 0.
        AcLog.d(TAG, "game switched, background: " + data.optBoolean("background") + ", result: " + data.optInt("result", 0));
    }
}
