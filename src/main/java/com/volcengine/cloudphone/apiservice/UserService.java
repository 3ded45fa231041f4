/*
 * Declares control rights in a pod shared by several users. enableControl grants or withdraws them
 * per userId, and ControlListener reports joins, leaves and each user's state as ControlState
 * values.
 */
package com.volcengine.cloudphone.apiservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Which users of a shared pod may control it. Calls return 0 when the request was sent.
 */
public interface UserService {
    int enableControl(String userId, boolean enabled);

    int hasControl(String userId);

    int getAllControls();

    void setControlListener(ControlListener listener);

    interface ControlListener {
        void onUserJoin(String userId);

        void onUserLeave(String userId);

        void onEnableControlResult(int code, ControlState state, String msg);

        void onControlStateChanged(ControlState state);

        void onAllControlsResult(int code, List<ControlState> states, String msg);

        void onHasControlResult(int code, ControlState state, String msg);
    }

    class ControlState {
        public final String userId;
        public final boolean enable;

        public ControlState(String userId, boolean enable) {
            this.userId = userId;
            this.enable = enable;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The keys are fixed, so ControlState("u1", true) gives
                // {"userId":"u1","enable":true}. A null userId goes through put(String, Object),
                // which drops the key.
                json.put("userId", userId);
                json.put("enable", enable);
            } catch (JSONException ignored) {
                // not reached: the keys are fixed
            }
            return json;
        }
    }
}
