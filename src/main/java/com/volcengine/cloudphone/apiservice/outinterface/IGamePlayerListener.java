/*
 * Declares the events of a cloud game session. Compared with IPlayerListener, onPlaySuccess adds
 * an extra map, a gameId and a reservedId, and queue updates are added. GamePlayHandler implements
 * it and logs errors, warnings and queue events.
 */
package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.cloudcore.common.mode.QueueInfo;

import java.util.List;
import java.util.Map;

/**
 * Events of a cloud game session, queueing included.
 */
public interface IGamePlayerListener {
    void onServiceInit();

    void onPlaySuccess(String roundId, int videoStreamProfileId, Map<String, String> extra, String gameId,
                       String reservedId);

    void onError(int code, String msg);

    void onWarning(int code, String msg);

    void onNetworkChanged(int networkType);

    void onQueueUpdate(List<QueueInfo> queueInfos);

    void onQueueSuccessAndStart(int remainTime);
}
