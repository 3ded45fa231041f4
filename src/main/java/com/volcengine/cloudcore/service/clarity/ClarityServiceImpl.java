package com.volcengine.cloudcore.service.clarity;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;

import org.json.JSONObject;

import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevelResp;

/**
 * The stream profile (clarity) of the session: a switch asks the pod for another profile, and the
 * pod's answer (result 0 on success) is told to the listener as the change from the profile in
 * use to the new one.
 */
public class ClarityServiceImpl extends AbsService implements StreamProfileManager {
    private static final String TAG = "ClarityService";

    private volatile int mCurrentProfileId;
    private volatile StreamProfileChangeCallBack mListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        PodInfo podInfo = getPodInfo();
        // Starts from the profile the pod was started with; 0 without pod info.
        mCurrentProfileId = podInfo != null ? podInfo.getVideo_stream_profile_id() : 0;
        // Binary answers and handleClarity's JSON answers both end in onProfileResult.
        getDataChannel().subscribe(DCCons.ID_MsgAVOutputVideoFormatLevel,
                (AVVideoFormatLevelResp resp, String uid) -> onProfileResult(resp.getResult(), resp.getLevel()));
    }

    @Override
    public void release() {
        super.release();
        // Reset after super.release, so the next session starts from its own pod's profile.
        mCurrentProfileId = 0;
    }

    public void setStreamProfileChangeListener(StreamProfileChangeCallBack listener) {
        mListener = listener;
    }

    /**
     * Switches the main stream's profile.
     */
    public int switchVideoStreamProfileId(int profileId) {
        return switchVideoStreamProfileId(getPodUid(), profileId);
    }

    /**
     * Asks the pod user's stream for another profile: 0 when sent, -1 outside a session.
     */
    public int switchVideoStreamProfileId(String uid, int profileId) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null || uid == null) {
            return -1;
        }
        dataChannel.sendClarity(uid, profileId, 0);
        // 0 only means the request was sent; the outcome is told to the listener when the pod
        // answers.
        return 0;
    }

    /**
     * The pod's JSON answer (command 20): data.result and data.clarity, the profile now in use.
     */
    public void handleClarity(String podId, JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        // Reads the fields from the top level when there is no data object.
        if (data == null) data = cmdJson;
        // A missing result counts as success and a missing clarity keeps the current profile, e.g.
        // with profile 3 the listener gets (true, 3, 3).
        onProfileResult(data.optInt("result", 0), data.optInt("clarity", mCurrentProfileId));
    }

    private void onProfileResult(int result, int profileId) {
        AcLog.d(TAG, "profile result " + result + ", profile " + profileId);
        int from = mCurrentProfileId;
        StreamProfileChangeCallBack listener = mListener;
        if (result == 0) {
            mCurrentProfileId = profileId;
            if (listener != null) {
                listener.onVideoStreamProfileChange(true, from, profileId);
            }
        } else if (listener != null) {
            // On failure the profile is unchanged, so from and to are both the old one.
            listener.onVideoStreamProfileChange(false, from, from);
            listener.onError(result, "switch video stream profile failed");
        }
    }
}
