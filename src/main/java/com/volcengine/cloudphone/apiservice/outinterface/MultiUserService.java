package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.cloudcore.common.mode.Role;

/**
 * Roles of the users sharing one pod: who plays and who watches.
 */
public interface MultiUserService {
    /**
     * The outcome arrives in the callback with the user, role and a result code.
     */
    void changeRole(String userId, Role role, ChangeRoleCallBack callBack);

    void setRoomListener(RoomListener listener);

    /**
     * Answered locally, with no callback.
     */
    Role getCurrentRole();

    interface RoomListener {
        void onPlayerChanged(String playerUid);

        /**
         * playerUid names who holds the player role after joining.
         */
        void onJoinRoomRoleResult(Role role, int result, String playerUid);
    }

    interface ChangeRoleCallBack {
        void onResult(String userId, Role role, int result);
    }
}
