package com.volcengine.cloudcore.service.queue;

import android.text.TextUtils;

import com.bytedance.networkProbeEngine.NetworkStats;
import com.volcengine.cloudcore.common.bean.UserQueue;
import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.net.auth.VolcAuthUtils;
import com.volcengine.cloudcore.common.net.tasks.GameOpenApiTask;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a game through the queue: the user joins the game's queue, hears its place, and the start
 * request is then repeated (by the inner start request) while the user is still queued; when it
 * goes through, the listener hears that the queue is done and the session's start callback gets
 * the pod. After stop, no answer goes on.
 */
public class QueueManager {
    /** How often a queued start is asked again, in ms. */
    private static final long QUEUE_INTERVAL_MS = 2000L;

    private final NetService mNetService;
    private final CloudConfig mConfig;
    private final String mSessionId;
    private final List<NetworkStats> mProbeResult;
    private final IGamePlayerListener mListener;
    private final NetService.NetCallBack mStartCallback;
    /**
     * Set by stop from any thread. Every callback checks it before it passes a result on.
     */
    private volatile boolean mStopped;

    public QueueManager(NetService netService, CloudConfig config, String sessionId, List<NetworkStats> probeResult,
                        IGamePlayerListener listener, NetService.NetCallBack startCallback) {
        mNetService = netService;
        mConfig = config;
        mSessionId = sessionId;
        mProbeResult = probeResult;
        mListener = listener;
        mStartCallback = startCallback;
    }

    /**
     * Joins the queue once. The listener hears the places, then the start request is sent with
     * them. A failure to join goes to the start callback.
     */
    public void addQueue() {
        mNetService.addUserQueue(mConfig, mSessionId, new GameOpenApiTask.ResponseCallBack<UserQueue>() {
            @Override
            public void response(UserQueue body, String responseBody) {
                // After stop, neither the listener nor the start callback hears anything.
                if (mStopped) return;
                // A null body or a missing queue_info gives an empty list, not null.
                List<QueueInfo> queueInfos = toQueueInfos(body);
                if (mListener != null) {
                    mListener.onQueueUpdate(queueInfos);
                }
                startQueued(queueInfos);
            }

            @Override
            public void onError(Pair<Integer, String> errInfo, Pair<Integer, String> originErr) {
                if (!mStopped) {
                    mStartCallback.onFail(errInfo, originErr);
                }
            }
        });
    }

    public void stop() {
        mStopped = true;
    }

    private void startQueued(List<QueueInfo> queueInfos) {
        // A non-empty account_id in the debug config is used for the SKEY in place of the SDK's
        // account.
        String accountId = mConfig.getDebugConfig().optString("account_id", "");
        if (TextUtils.isEmpty(accountId)) {
            accountId = SDKContext.getAccountId();
        }
        String sKey = VolcAuthUtils.createSKEY(accountId, mConfig.getGameId(), mConfig.getUserId());
        // The queue places, the listener and QUEUE_INTERVAL_MS go with the request, which is
        // repeated while the user is still queued.
        mNetService.innerPodStart(mConfig, mSessionId, mProbeResult, sKey, new NetService.NetCallBack() {
            @Override
            public void onSuccess(String data, String responseBody) {
                if (mStopped) return;
                // The pod is started at once, so no time is left to wait.
                if (mListener != null) {
                    mListener.onQueueSuccessAndStart(0);
                }
                mStartCallback.onSuccess(data, responseBody);
            }

            @Override
            public void onFail(Pair<Integer, String> errInfo, Pair<Integer, String> originErr) {
                if (!mStopped) {
                    mStartCallback.onFail(errInfo, originErr);
                }
            }
        }, mListener, queueInfos, QUEUE_INTERVAL_MS);
    }

    private static List<QueueInfo> toQueueInfos(UserQueue queue) {
        List<QueueInfo> infos = new ArrayList<>();
        if (queue != null && queue.queue_info != null) {
            for (UserQueue.Entry entry : queue.queue_info) {
                infos.add(new QueueInfo(entry.configuration_code, entry.rank, entry.total));
            }
        }
        return infos;
    }
}
