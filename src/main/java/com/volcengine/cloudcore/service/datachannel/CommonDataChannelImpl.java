package com.volcengine.cloudcore.service.datachannel;

import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;

import org.json.JSONObject;

import cg.protocol.CgProtocolMsgCommon.RawString;

/**
 * A plain string channel to the pod: strings go out raw, and the pod's raw strings (protobuf raw
 * string, or JSON command 512 with a payload) go to the listener.
 */
public class CommonDataChannelImpl extends AbsService implements ICommonDataChannel {

    /**
     * Hears the pod's raw strings.
     */
    public interface Listener {
        void onReceived(String data);
    }

    private volatile Listener mListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        getDataChannel().subscribe(DCCons.ID_MsgRawType_String, (RawString raw, String uid) -> deliver(raw.getStr()));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Sends a string to the pod; -1 outside a session.
     */
    public int sendData(String data) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return -1;
        dataChannel.sendMsgCommonDataRaw(getPodUid(), data);
        return 0;
    }

    public void handleMessage(JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        deliver((data != null ? data : cmdJson).optString("payload"));
    }

    private void deliver(String data) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onReceived(data);
        }
    }
}
