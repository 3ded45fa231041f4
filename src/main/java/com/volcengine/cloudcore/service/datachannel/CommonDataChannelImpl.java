/*
 * Logs raw strings sent by the pod. They arrive two ways: as protobuf RawString messages on the
 * data channel, subscribed in init, or as JSON commands passed to handleMessage. Both end in
 * onReceived.
 */
package com.volcengine.cloudcore.service.datachannel;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;

import org.json.JSONObject;

import cg.protocol.CgProtocolMsgCommon.RawString;

/**
 * The pod's raw strings: protobuf raw string, or JSON command 512 with a payload.
 */
public class CommonDataChannelImpl extends AbsService implements ICommonDataChannel {
    private static final String TAG = "CommonDataChannel";

    @Override
    public void init(CloudContext context) {
        super.init(context);
        // The sender uid is not used, so every raw string is handled alike.
        getDataChannel().subscribe(DCCons.ID_MsgRawType_String, (RawString raw, String uid) -> onReceived(raw.getStr()));
    }

    public void handleMessage(JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        // The payload is read from the nested data object when there is one, and from the command
        // itself otherwise; a missing payload is logged as empty.
        onReceived((data != null ? data : cmdJson).optString("payload"));
    }

    private void onReceived(String data) {
        AcLog.d(TAG, "raw string from the pod: " + data);
    }
}
