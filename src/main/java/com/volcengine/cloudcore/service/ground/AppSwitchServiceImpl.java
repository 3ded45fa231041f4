package com.volcengine.cloudcore.service.ground;

import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;

import org.json.JSONObject;

import cg.protocol.CgProtocolMsgBusiness.BusinessBackgroundAppPod;

/**
 * Moves an app of the pod to the background (action 0) or back to the foreground (action 1); the
 * pod's answer, protobuf or JSON (commands 29, 30), goes to the listener.
 */
public class AppSwitchServiceImpl extends AbsService implements AppGroundSwitchManager {

    /**
     * Hears the pod's answer: the action it took, the app and the result (0 success).
     */
    public interface Listener {
        void onAppGroundSwitched(int action, String packageName, int result);
    }

    private volatile Listener mListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        getDataChannel().subscribe(DCCons.ID_MsgBusinessBackgroundApp,
                (BusinessBackgroundAppPod pod, String uid) -> notifySwitched(pod.getActionValue(), pod.getPackageName(), pod.getResult()));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int switchBackground(String packageName) {
        return send(0, packageName);
    }

    public int switchForeground() {
        return send(1, "");
    }

    private int send(int action, String packageName) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return -1;
        dataChannel.sendMsgBusinessBackgroundApp(getPodUid(), action, packageName, 0);
        return 0;
    }

    /**
     * JSON answer: command 29 is a resume, 30 a move to the background; data holds packageName and
     * result.
     */
    public void handMessage(String podId, JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        if (data == null) data = cmdJson;
        int action = cmdJson.optInt("command") == 29 ? 1 : 0;
        notifySwitched(action, data.optString("packageName"), data.optInt("result", 0));
    }

    private void notifySwitched(int action, String packageName, int result) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onAppGroundSwitched(action, packageName, result);
        }
    }
}
