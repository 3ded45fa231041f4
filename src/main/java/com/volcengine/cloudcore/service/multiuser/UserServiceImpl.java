/*
 * Sends and reports per-user control permissions over the data channel. enableControl, hasControl
 * and getAllControls send a user-control command with action 3, 1 or 2. Each returns 0 once the
 * command is sent, or -1 when the data channel or pod uid is missing. Replies arrive
 * asynchronously through handleUserControl, which dispatches on the same action code to the
 * matching listener callback and to monitor reports. init also forwards remote join and leave
 * events from the data bus to the listener. A set result for the local user switches touch-event
 * interception.
 */
package com.volcengine.cloudcore.service.multiuser;

import android.text.TextUtils;
import android.util.Log;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.RemoteJoinEvent;
import com.volcengine.cloudcore.common.databus.event.RemoteLeaveEvent;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.view.TouchEventServiceImpl;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.common.SDKContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详见{@link UserService#enableControl(String, boolean)}
 */
public class UserServiceImpl extends AbsService implements UserService {

    private static final String TAG = "UserService";

    /**
     * The same codes serve the outgoing commands and the switch in handleUserControl, so the
     * values must stay the same on both sides.
     */
    private static final int ACTION_QUERY_SINGLE_USER = 1;
    private static final int ACTION_QUERY_ALL_USERS = 2;
    private static final int ACTION_SET_SINGLE_USER = 3;

    private ControlListener mControlListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        DataBus.SubscriberHelper helper = requireSubscriber();
        helper.subscribe("remoteJoin", (RemoteJoinEvent event) -> {
            // The listener is read once into a local, so the null check and the call see the same
            // object even if setControlListener or release replaces the field in between.
            ControlListener control = mControlListener;
            if (control != null) {
                control.onUserJoin(event.userInfo.getUid());
            }
        });
        helper.subscribe("remoteOffline", (RemoteLeaveEvent event) -> {
            ControlListener control = mControlListener;
            if (control != null) {
                control.onUserLeave(event.uid);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        mControlListener = null;
    }

    @Override
    public int enableControl(String userId, boolean enabled) {
        DataChannel dataChannel = getDataChannel();
        String remoteId = getPodUid();
        // Both are required. Returning -1 here means no command was sent and no result callback
        // will follow.
        if (dataChannel == null || remoteId == null) {
            return -1;
        }
        // Only this action sends a boolean; the query actions pass null for it.
        dataChannel.sendUserControlCmd(remoteId, ACTION_SET_SINGLE_USER, userId, enabled);
        AcLog.d(TAG, "enableControl: userId=" + userId + ", enable=" + enabled);
        return 0;
    }

    @Override
    public int hasControl(String userId) {
        DataChannel dataChannel = getDataChannel();
        String remoteId = getPodUid();
        if (dataChannel == null || remoteId == null) {
            return -1;
        }
        dataChannel.sendUserControlCmd(remoteId, ACTION_QUERY_SINGLE_USER, userId, null);
        SDKContext.getMonitorService()
                .reportCategory("event_hasControl",
                        Collections.singletonMap("userId", userId));
        return 0;
    }

    @Override
    public int getAllControls() {
        DataChannel dataChannel = getDataChannel();
        String remoteId = getPodUid();
        if (dataChannel == null || remoteId == null) {
            return -1;
        }
        dataChannel.sendUserControlCmd(remoteId, ACTION_QUERY_ALL_USERS, null, null);
        SDKContext.getMonitorService()
                .reportOnlyEvent("event_getAllControls");
        return 0;
    }

    @Override
    public void setControlListener(ControlListener listener) {
        mControlListener = listener;
    }

    /**
     * action, callUserId, code and msg are required: if any is missing, getInt or getString
     * throws, the exception is logged, and no callback runs. data is optional, because optString
     * gives "" when it is absent, which leaves dataArray null. An action outside 1 to 3 is
     * ignored. Example: action 2 with data "[{\"userId\":\"u2\",\"enable\":true}]" reaches
     * onQueryAllUsers with one state.
     */
    public void handleUserControl(String uid, JSONObject jsonObject) {
        try {
            int action = jsonObject.getInt("action");
            String callUserId = jsonObject.getString("callUserId");
            int errorCode = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.optString("data");
            JSONArray dataArray = null;
            if (!TextUtils.isEmpty(data)) {
                // data holds a JSON array encoded as a string, so it needs a second parse.
                dataArray = new JSONArray(data);
            }
            switch (action) {
                case ACTION_QUERY_ALL_USERS:
                    onQueryAllUsers(dataArray, errorCode, msg);
                    break;
                case ACTION_QUERY_SINGLE_USER:
                    onQuerySingleUser(dataArray, errorCode, msg);
                    break;
                case ACTION_SET_SINGLE_USER:
                    onSetSingleUser(dataArray, callUserId, errorCode, msg);
                    break;
            }
        } catch (JSONException e) {
            AcLog.e(TAG, "handleUserControl: parse data error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Only the first array element is read into state. The result callback and its report fire
     * only when the local uid matches callUserId. The state-change path runs for every reply that
     * carries a state, whoever made the call. A JSONException thrown here reaches the catch in
     * handleUserControl.
     */
    private void onSetSingleUser(JSONArray dataArray, String callUserId, int code, String msg)
            throws JSONException {
        ControlListener control = mControlListener;
        ControlState state = null;
        String localUid = getClientUid();
        if (dataArray != null && dataArray.length() != 0) {
            JSONObject jsonObject = dataArray.getJSONObject(0);
            String userId = jsonObject.getString("userId");
            boolean enabled = jsonObject.getBoolean("enable");
            state = new ControlState(userId, enabled);
        }
        if (TextUtils.equals(localUid, callUserId)) {
            // 本人主动调用
            if (control != null) {
                control.onEnableControlResult(code, state, msg);
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", code);
            map.put("msg", msg);
            if (state != null) {
                map.put("state", state.toJson());
            }
            SDKContext.getMonitorService()
                    .reportCategory("event_onEnableControlResult", map);
        }
        if (state != null) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("callUserId", callUserId);
            map.put("state", state.toJson());
            SDKContext.getMonitorService().reportCategory("event_onControlStateChanged", map);
            if (TextUtils.equals(state.userId, localUid)) {
                // 本人权限受到影响
                TouchEventServiceImpl touchEventService = getService(TouchEventServiceImpl.class);
                if (touchEventService != null) {
                    // Control being disabled for the local user turns interception on; for
                    // example, enable=false calls setInterceptSendTouchEvent(true).
                    touchEventService.setInterceptSendTouchEvent(!state.enable);
                    AcLog.d(TAG, "onSetSingleUser: " + localUid + " " + (state.enable ? "gain" : "lost")
                            + " control due to " + callUserId);
                }
            }
            if (control != null) {
                control.onControlStateChanged(state);
            }
        }
    }

    /**
     * Without a listener this returns before reporting anything. Missing or empty data yields a
     * null list rather than an empty one. The report stores the raw array instead of the parsed
     * states.
     */
    private void onQueryAllUsers(JSONArray dataArray, int code, String msg) throws JSONException {
        ControlListener control = mControlListener;
        if (control == null) {
            return;
        }
        int len = dataArray == null ? 0 : dataArray.length();
        List<ControlState> list = null;
        if (len != 0) {
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                String userId = jsonObject.getString("userId");
                boolean enabled = jsonObject.getBoolean("enable");
                list.add(new ControlState(userId, enabled));
            }
        }
        control.onAllControlsResult(code, list, msg);
        Map<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("states", dataArray);
        SDKContext.getMonitorService()
                .reportCategory("event_onAllControlsResult", map);
    }

    /**
     * Same early return as the all-users query. When data is empty, onHasControlResult receives a
     * null state and the report omits "state".
     */
    private void onQuerySingleUser(JSONArray dataArray, int code, String msg) throws JSONException {
        ControlListener control = mControlListener;
        if (control == null) {
            return;
        }
        ControlState state = null;
        if (dataArray != null && dataArray.length() != 0) {
            JSONObject jsonObject = dataArray.getJSONObject(0);
            String userId = jsonObject.getString("userId");
            boolean enabled = jsonObject.getBoolean("enable");
            state = new ControlState(userId, enabled);
        }
        control.onHasControlResult(code, state, msg);
        Map<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        if (state != null) {
            map.put("state", state.toJson());
        }
        SDKContext.getMonitorService()
                .reportCategory("event_onHasControlResult", map);
    }
}
