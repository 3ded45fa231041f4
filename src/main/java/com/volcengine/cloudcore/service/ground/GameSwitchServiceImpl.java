package com.volcengine.cloudcore.service.ground;

import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudphone.apiservice.GameGroundSwitchManager;

import org.json.JSONObject;

/**
 * Sends the game of the pod to the background or brings it back; the pod's JSON answer
 * (command 29) goes to the listener.
 */
public class GameSwitchServiceImpl extends AbsService implements GameGroundSwitchManager {

    /**
     * Hears whether the game is now in the background, and the result (0 success).
     */
    public interface Listener {
        void onGameGroundSwitched(boolean background, int result);
    }

    private volatile Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int switchBackground(boolean background) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return -1;
        dataChannel.sendMsgBusinessBackgroundApp(getPodUid(), background ? 0 : 1, "", 0);
        return 0;
    }

    /**
     * data.background (true when the game went to the background) and data.result.
     */
    public void handMessage(JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        if (data == null) data = cmdJson;
        Listener listener = mListener;
        if (listener != null) {
            listener.onGameGroundSwitched(data.optBoolean("background"), data.optInt("result", 0));
        }
    }
}
