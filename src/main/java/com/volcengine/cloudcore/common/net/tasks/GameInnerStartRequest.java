/*
 * Sends the inner game start request as a PodStartTask to volc/cloudgame/game/start with the skey
 * header, on the inner API hosts. It keeps retrying while the server answers with one specific
 * origin error code. On that code it waits the given interval on the main executor and hands the
 * remembered queue list to the player listener. It then calls start() again, unless the session
 * has already been stopped.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.bytedance.networkProbeEngine.NetworkStats;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.common.SDKContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameInnerStartRequest extends PodStartTask {
    private final String mSkey;
    /**
     * The same list object the caller passed in, so the rewrite in the constructor is visible to
     * the caller too.
     */
    private final List<QueueInfo> lastQueueInfo;
    private final long interval;
    private final IGamePlayerListener mGamePlayerListener;

    public GameInnerStartRequest(String skey,
                                 NetTaskConfig netTaskConfig,
                                 List<NetworkStats> networkStats,
                                 String sessionId,
                                 NetService.NetCallBack callBack,
                                 IGamePlayerListener gamePlayerListener,
                                 List<QueueInfo> lastQueue,
                                 long interval) {
        super(netTaskConfig, networkStats, sessionId, callBack);
        mSkey = skey;
        this.interval = interval;
        mGamePlayerListener = gamePlayerListener;
        this.lastQueueInfo = lastQueue;

        // Each entry is replaced in place by a new QueueInfo that keeps configurationCode and
        // total and sets the middle value to 1. For example, (code, 5, 20) becomes (code, 1, 20).
        // A null or empty list is left as is.
        if (this.lastQueueInfo != null && !this.lastQueueInfo.isEmpty()) {
            for (int i = 0; i < this.lastQueueInfo.size(); i++) {
                QueueInfo info = this.lastQueueInfo.get(i);
                this.lastQueueInfo.set(i, new QueueInfo(info.configurationCode, 1, info.total));
            }
        }
    }

    @Override
    protected boolean onFailIntercept(Pair<Integer, String> errInfo, Pair<Integer, String> originErrInfo) {
        // Only this origin code is intercepted and returns true. Any other code returns false, so
        // the failure is left to the base class.
        if (originErrInfo.first == 3565004) {
            SDKContext.getExecutorsService().executeMainDelay(() -> {
                // The delayed block can run after the session has ended. Checking mSessionId first
                // drops the retry instead of restarting a stopped session.
                if (isAlreadyStopped(mSessionId)) {
                    AcLog.w("NET_SERVICE", "podStart onFail: internal state error already stopped");
                    return;
                }
                if (mGamePlayerListener != null && this.lastQueueInfo != null) {
                    mGamePlayerListener.onQueueUpdate(lastQueueInfo);
                }
                // Re-runs this same task, so the cycle repeats every interval until a different
                // result comes back or the session is stopped.
                start();
            }, interval);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<String> pathSegments() {
        List<String> path = new ArrayList<>();
        path.add("volc");
        path.add("cloudgame");
        path.add("game");
        path.add("start");
        return path;
    }

    @Override
    protected String getMonitorEventName() {
        return "event_innerStartRequest";
    }

    @Override
    public Map<String, String> headers() {
        return Collections.singletonMap("skey", mSkey);
    }

    @Override
    public List<String> hosts() {
        return getInnerAPIHost(mConfig, mDevEnv);
    }
}
