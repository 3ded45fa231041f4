/*
 * Tracks the local user's role in a multi-user room and passes room events from the data channel
 * to a room listener. init subscribes to four message ids: join results, role-change replies,
 * player-list updates and shield notices, the last of which is turned into a warning. Every role
 * update goes through setCurrentRole, which stores the role and sets data-channel message
 * interception on exactly when the role is VIEWER. changeRole stores a callback for each user id,
 * and the matching reply later looks it up. release clears the listener and all callbacks.
 */
package com.volcengine.cloudcore.service.multiuser;

import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.mode.Role;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.outinterface.MultiUserService;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多用户交互模块
 * <p>
 * 断线重连后逻辑？
 * 取最新的Player？主控是否也需要重新赋予？
 */
public class MultiuserServiceImpl extends AbsService implements MultiUserService {

    private static String TAG = "MultiuserManager";

    private MultiUserService.RoomListener mRoomListener;

    /**
     * Keyed by the target user id passed to changeRole. A second request for the same id replaces
     * the earlier callback, and entries are removed only by release.
     */
    private final Map<String, ChangeRoleCallBack> mChangeRoleCallbackMap = new ConcurrentHashMap<>();

    /**
     * Null until init seeds it from the cloud config.
     */
    private Role mCurrentRole = null;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        // Seeded from the config so getCurrentRole has a value before any server reply arrives.
        mCurrentRole = getCloudConfig().getRoleType();
        DataChannel dataChannel = getDataChannel();
        dataChannel.subscribe(DCCons.ID_MsgBusinessControlStart, (CgProtocolMsgBusiness.BusinessControlStart data, String uid) ->
                onJoinRoomRoleResultData(data.getRoleValue(), data.getResult(), data.getPlayersList()));
        dataChannel.subscribe(DCCons.ID_MsgBusinessControlChange, (CgProtocolMsgBusiness.BusinessControlChangeResp data, String uid) -> {
            onChangeRoleResultData(data.getUserId(), data.getRoleValue(), data.getResult());
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessControlPlayerUpdate, (CgProtocolMsgBusiness.BusinessControlPlayerUpdate data, String uid) -> onChangePlayerUpdateData(data.getPlayersList()));
        // The warning text joins the type and subtype directly, so type 2 and subtype 3 give
        // "mainType2subType3"; -1 is passed as the third argument.
        dataChannel.subscribe(DCCons.ID_MsgBusinessShield, (CgProtocolMsgBusiness.BusinessShield data, String uid) ->
                notifyOnWarning(ErrorCode.WARNING_VIEWER_METHOD_CALLED.first, ErrorCode.WARNING_VIEWER_METHOD_CALLED.second, -1,
                        "mainType" + data.getType() + "subType" + data.getSubType()));
    }

    /**
     * The role comes from membership in the list. If the local user id is in the list, the role
     * becomes PLAYER and an ack is sent; otherwise, including when the config or user id is null,
     * the role becomes VIEWER without an ack. The listener receives the first uid, or "" for an
     * empty list.
     */
    private void onChangePlayerUpdateData(List<String> playerUids) {
        AcLog.d(TAG, "onChangePlayerUpdate :" + playerUids);
        // 更新使用ack的Role
        String currentUserId = getCloudConfig() == null ? null : getCloudConfig().getUserId();
        if (currentUserId != null && playerUids.contains(currentUserId)) {
            // 当前主控为本人
            setCurrentRole(Role.PLAYER, true);
        } else {
            // 当前主控不是本人
            setCurrentRole(Role.VIEWER, false);
        }
        if (mRoomListener != null) {
            if (playerUids.isEmpty()) {
                mRoomListener.onPlayerChanged("");
                SDKContext.getMonitorService()
                        .reportCategory("event_onPlayerUpdate",
                                Collections.singletonMap("player", ""));
            } else {
                mRoomListener.onPlayerChanged(playerUids.get(0));
                SDKContext.getMonitorService()
                        .reportCategory("event_onPlayerUpdate",
                                Collections.singletonMap("player", playerUids.get(0)));
            }
        }
    }

    /**
     * An empty player list returns early, leaving the role, the listener and the report untouched.
     * Otherwise the role comes from roleValue, and the first uid is reported as the player.
     */
    private void onJoinRoomRoleResultData(int roleValue, int result, List<String> playerUids) {
        AcLog.d(TAG, "onJoinRoomRoleResult :" + roleValue + " " + result + " " + playerUids);
        if (playerUids.size() == 0) {
            AcLog.d(TAG, "current Player is empty");
            return;
        }
        setCurrentRole(Role.valueOf(roleValue));
        if (mRoomListener != null) {
            mRoomListener.onJoinRoomRoleResult(Role.valueOf(roleValue), result, playerUids.get(0));
        }
        SDKContext.getMonitorService()
                .reportCategory("event_onJoinRoomRoleResult",
                        MapUtil.createMap(Pair.create("result", result),
                                Pair.create("role", roleValue),
                                Pair.create("player", playerUids.get(0)
                                        )));
    }

    private void onChangeRoleResultData(String uid, int roleValue, int result) {
        AcLog.d(TAG, "onChangeRoleResult :" + uid + " " + roleValue + " " + result);
        // The local role changes only when the reply concerns the local user, but a stored
        // callback for any uid is still invoked below.
        if (TextUtils.equals(uid, getCloudConfig().getUserId())) {
            setCurrentRole(Role.valueOf(roleValue));
        }
        // The lookup uses the uid from the reply, so a callback fires only if the reply names the
        // same user id that changeRole stored.
        ChangeRoleCallBack changeRoleCallBack = mChangeRoleCallbackMap.get(uid);
        if (changeRoleCallBack != null) {
            changeRoleCallBack.onResult(uid, Role.valueOf(roleValue), result);
        }
        SDKContext.getMonitorService()
                .reportCategory("event_onChangeRoleResult",
                        MapUtil.createMap(Pair.create("userId", uid),
                                Pair.create("role", roleValue),
                                Pair.create("result", result)));
    }

    /**
     * This path never sends a player ack.
     */
    private void setCurrentRole(Role role) {
        setCurrentRole(role, false);
    }

    /**
     * The role is stored first, so interception and the ack both reflect the new value. A missing
     * data channel still updates mCurrentRole but skips both side effects.
     */
    private void setCurrentRole(Role role, boolean needAck) {
        AcLog.d(TAG, "role" + role + "ack" + needAck);
        mCurrentRole = role;
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.setInterceptMessage(mCurrentRole == Role.VIEWER);
            if (needAck) {
                dataChannel.sendPlayerAckEvent(getPodUid(), role.id);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        mRoomListener = null;
        mChangeRoleCallbackMap.clear();
    }

    @Override
    public void changeRole(String userId, Role role, ChangeRoleCallBack callBack) {
        // Reported before the channel check, so the event is logged even when nothing is sent.
        SDKContext.getMonitorService()
                .reportCategory("event_changeRole",
                        MapUtil.createMap(Pair.create("userId", userId), Pair.create("role", role.id)));
        DataChannel dataChannel = getDataChannel();
        // Without a data channel, neither the callback is stored nor the request sent, so the
        // callback is never invoked.
        if (dataChannel != null) {
            mChangeRoleCallbackMap.put(userId, callBack);
            dataChannel.sendChangeRoleEvent(getPodUid(), userId, role.id);
        }
    }

    @Override
    public void setRoomListener(MultiUserService.RoomListener listener) {
        mRoomListener = listener;
    }

    @Override
    public Role getCurrentRole() {
        return mCurrentRole;
    }
}
