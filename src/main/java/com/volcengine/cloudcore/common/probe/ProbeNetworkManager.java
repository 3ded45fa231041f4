/*
 * Runs the network probe before a start. start() first asks the control plane for the probe
 * targets. When targets arrive, a background task connects to each target over TCP ATTEMPTS times,
 * records the average connect time and the failure share, and reports progress as each target
 * finishes. The finished results are published for getResult() and reported with the best round
 * trip. The volatile fields carry state shared with the background task: the listener, the cancel
 * flag and the running Future.
 */
package com.volcengine.cloudcore.common.probe;

import android.content.Context;

import com.bytedance.networkProbeEngine.NetworkStats;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudphone.apiservice.IProbeNetworkListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Probes the servers the control plane names before a start: each is reached a few times over
 * TCP and its connect time taken as round trip. The results go along with the next pod start;
 * the listener hears the start, the progress in percent, the end (best round trip) or the failure.
 */
public class ProbeNetworkManager {
    private static final String TAG = "ProbeNetworkManager";
    private static final int ATTEMPTS = 3;
    private static final int CONNECT_TIMEOUT_MS = 1000;

    /**
     * Replaced by a new unmodifiable list only when a probe loop finishes. A cancelled probe
     * returns early and keeps the previous results.
     */
    private volatile List<NetworkStats> mResult = Collections.emptyList();
    private volatile IProbeNetworkListener mListener;
    /**
     * Read between targets and between connect attempts, so cancelling stops the probe at the next
     * such check.
     */
    private volatile boolean mCancelled;
    /**
     * Holds the latest submitted probe so cancel() can interrupt it. Calling start() again
     * overwrites this reference without cancelling the earlier probe.
     */
    private volatile Future<?> mProbe;

    public void init(Context context) {
        mCancelled = false;
    }

    public void setProbeNetworkListener(IProbeNetworkListener listener) {
        mListener = listener;
    }

    /**
     * The results of the last finished probe; empty when none ran.
     */
    public List<NetworkStats> getResult() {
        return mResult;
    }

    public void start(NetService netService, CloudConfig config) {
        // Clears any earlier cancel, so a new start() runs even right after cancel().
        mCancelled = false;
        // The listener is read into a local once, so a concurrent release() setting it to null
        // cannot cause a NullPointerException between the check and the call. The same pattern is
        // used everywhere the listener is called.
        IProbeNetworkListener listener = mListener;
        if (listener != null) {
            listener.onProbeStarted();
        }
        netService.getProbeDeviceList(config, new NetService.NetCallBack() {
            @Override
            public void onSuccess(String result, String responseBody) {
                ProbeTargetResult targets = NetService.convertProbeTarget(result);
                // A null reply, a null list or an empty list is reported as error -1 and no probe
                // is started.
                if (targets == null || targets.targets == null || targets.targets.isEmpty()) {
                    notifyError(-1, "no probe target");
                    return;
                }
                // The TCP connects block, so the probe loop runs on SDKContext's executor through
                // submitIO and not on the callback's thread.
                mProbe = SDKContext.getExecutorsService().submitIO(() -> probe(targets.targets));
            }

            @Override
            public void onFail(Pair<Integer, String> errInfo, Pair<Integer, String> originErr) {
                // Passes the SDK's error code and message on unchanged. originErr is not used.
                notifyError(errInfo.first, errInfo.second);
            }
        });
    }

    public void cancel() {
        mCancelled = true;
        Future<?> probe = mProbe;
        if (probe != null) {
            // The true argument interrupts the running probe thread as well as setting the flag.
            probe.cancel(true);
        }
    }

    public void release() {
        cancel();
        mListener = null;
    }

    private void probe(List<ProbeTargetResult.Target> targets) {
        List<NetworkStats> results = new ArrayList<>();
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < targets.size(); i++) {
            // On cancel it returns without publishing results or calling the listener.
            if (mCancelled) return;
            NetworkStats stats = probe(targets.get(i));
            results.add(stats);
            // Only targets that answered at least once take part in the best round trip.
            if (stats.state == 0) {
                best = Math.min(best, stats.rttMs);
            }
            IProbeNetworkListener listener = mListener;
            if (listener != null) {
                // Progress uses integer division. With 3 targets the listener hears 33, 66 and
                // then 100.
                listener.onProbeProgress((i + 1) * 100 / targets.size());
            }
        }
        mResult = Collections.unmodifiableList(results);
        IProbeNetworkListener listener = mListener;
        // A cancel that arrives after the loop still publishes the results but stops the
        // completion and error callbacks.
        if (listener == null || mCancelled) return;
        // When no target answered even once, best stays at MAX_VALUE, and that is reported as
        // error -2.
        if (best == Integer.MAX_VALUE) {
            notifyError(-2, "no probe target reachable");
        } else {
            listener.onProbeCompleted(best);
        }
    }

    private NetworkStats probe(ProbeTargetResult.Target target) {
        NetworkStats stats = new NetworkStats();
        stats.peerAddr.ip = target.ip;
        stats.peerAddr.port = target.port;
        stats.peerAddr.dc_name = target.dc_name;
        long begin = System.currentTimeMillis();
        long total = 0;
        int reached = 0;
        // Makes at most ATTEMPTS tries, each limited to CONNECT_TIMEOUT_MS, so one unreachable
        // target costs about 3 seconds.
        for (int i = 0; i < ATTEMPTS && !mCancelled; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(target.ip, target.port), CONNECT_TIMEOUT_MS);
                // Only successful connects add to the total. For example, times of 20 and 40 ms
                // with one failure give an rtt of (20 + 40) / 2 = 30.
                total += (System.nanoTime() - start) / 1_000_000L;
                reached++;
            } catch (IOException e) {
                AcLog.d(TAG, "probe " + target.ip + ":" + target.port + " failed: " + e.getMessage());
            }
        }
        stats.durationMs = System.currentTimeMillis() - begin;
        // State 0 means at least one connect succeeded; state 1 means none did, and rttMs is then
        // -1.
        stats.state = reached > 0 ? 0 : 1;
        stats.rttMs = reached > 0 ? (int) (total / reached) : -1;
        // Loss is the failed share of the attempts, and the same value is used for both
        // directions. One failure in 3 gives 33.33.
        stats.downLossPct = stats.upLossPct = 100f * (ATTEMPTS - reached) / ATTEMPTS;
        return stats;
    }

    private void notifyError(int code, String msg) {
        IProbeNetworkListener listener = mListener;
        if (listener != null) {
            listener.onProbeError(code, msg);
        }
    }
}
