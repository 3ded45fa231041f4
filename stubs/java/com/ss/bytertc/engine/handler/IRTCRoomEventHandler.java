// Stand-in for the RTC SDK (com.ss.bytertc, not served here): room events; every callback is a no-op until overridden.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;

import java.nio.ByteBuffer;

public abstract class IRTCRoomEventHandler {
    /** state 0 is joined; extraInfo is JSON {"join_type": 0 first join / 1 rejoin, "elapsed": ms}. */
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onLeaveRoom(RTCRoomStats stats) {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }

    public void onUserPublishStream(String uid, MediaStreamType type) {
    }

    public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {
    }

    public void onUserPublishScreen(String uid, MediaStreamType type) {
    }

    public void onStreamAdd(RTCStream stream) {
    }

    public void onStreamRemove(RTCStream stream, StreamRemoveReason reason) {
    }

    /** stateCode 0 is success. */
    public void onStreamSubscribed(int stateCode, String uid, SubscribeConfig config) {
    }

    public void onUserMessageReceived(String uid, String message) {
    }

    public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
    }

    public void onRoomMessageReceived(String uid, String message) {
    }

    public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
    }

    /** error 0 is delivered. */
    public void onUserMessageSendResult(long msgid, int error) {
    }

    public void onTokenWillExpire() {
    }

    public void onRoomStats(RTCRoomStats stats) {
    }

    public void onRemoteStreamStats(RemoteStreamStats stats) {
    }

    public void onLocalStreamStats(LocalStreamStats stats) {
    }
}
