/*
 * Rates each stream's network quality as 2, 4, 5 or 6 and reports the result to listeners. init
 * subscribes to data bus events that record the connection state and, for each uid, whether a
 * video frame has been seen. callNetworkQuality copies that state and the engine's mute status
 * into a per-uid StreamInfo, which combines it with the StreamStats sample to choose a level. The
 * level goes to the IStreamListener when isSelf is true, and to the view service's multi-stream
 * listener when the uid maps to a non-empty stream id. StreamInfo keeps a play counter and a
 * window of recent samples between calls, so samples for one uid should arrive in order.
 */
package com.volcengine.cloudcore.service.net;

import android.text.TextUtils;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.ConnectedStateChangeEvent;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameEvent;
import com.volcengine.cloudcore.common.databus.event.UnSubscribeEvent;
import com.volcengine.cloudcore.common.databus.event.VideoFramePlayStateChangedEvent;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class NetworkServiceImpl extends AbsService {
    private static final String TAG = "NetworkService";
    /**
     * 播放计数达到该阈值时若仍未收到首帧，即认为网络状态极差
     */
    private static final int FIRST_FRAME_LOADING_THRESHOLD = 7;
    /**
     * 播放计数未超过该阈值时，仅根据 RTT 判断网络状况
     */
    private static final int VIDEO_PLAYING_THRESHOLD = 2;
    /**
     * 播放计数的最大值
     */
    private static final int MAX_VIDEO_PLAYING = 7;
    /**
     * 弱网统计队列的最大长度
     */
    private static final int BAD_STATUS_QUEUE_SIZE = 3;
    /**
     * 预设码率阈值
     */
    private static final int MIN_BANDWIDTH_THRESHOLD = 300;
    /**
     * 预设 RTT 阈值
     */
    private static final int BAD_RTT_THRESHOLD = 400;
    /**
     * 预设丢包率阈值
     */
    private static final float BAD_LOSS_THRESHOLD = 0.2f;

    /**
     * Holds one StreamInfo per uid. Entries are created on a uid's first sample and kept until
     * release, so counters and windows carry over between samples.
     */
    private final HashMap<String, StreamInfo> mStreamInfoMap = new HashMap<>();

    /**
     * A missing entry reads as false in hasFirstVideoFrame. An entry becomes true on a first frame
     * or play state 1, and false on unsubscribe.
     */
    private final Map<String, Boolean> mFirstVideoFrameMap = new HashMap<>();

    /**
     * Holds the last state seen on the bus and is shared by all streams.
     * StreamInfo.setConnectionState turns it into a down flag.
     */
    private int mCurrentConnectionState;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        DataBus.SubscriberHelper helper = requireSubscriber();
        helper.subscribe("connectionStateChanged",
                (ConnectedStateChangeEvent e) -> {
                    mCurrentConnectionState = e.state;
                });
        helper.subscribe("firstRemoteVideoFrame",
                (FirstRemoteVideoFrameEvent e) -> {
                    mFirstVideoFrameMap.put(e.uid, true);
                });
        helper.subscribe("unSubscribe",
                (UnSubscribeEvent e) -> {
                    if (!hasInited()) {
                        return;
                    }
                    mFirstVideoFrameMap.put(e.uid, false);
                });
        helper.subscribe("videoFramePlayStateChanged",
                (VideoFramePlayStateChangedEvent event) -> {
                    // 1: 开始播放
                    if (event.state == 1) {
                        mFirstVideoFrameMap.put(event.uid, true);
                    }
                });
    }

    private boolean hasFirstVideoFrame(String uid) {
        Boolean ret = mFirstVideoFrameMap.get(uid);
        // Guards the Boolean unboxing, so a uid that has never been seen counts as having no
        // frame.
        return ret != null && ret;
    }

    private boolean isPlaying(String uid) {
        ICoreEngine engine = getICoreEngine();
        // With no engine the stream counts as not playing, which resets its StreamInfo play
        // counter to 0.
        if (engine == null) return false;
        return !engine.isVideoMuted(uid);
    }

    @Override
    public void release() {
        super.release();
        // Clearing both maps means a later init starts every uid with a zero counter and an empty
        // window.
        mStreamInfoMap.clear();
        mFirstVideoFrameMap.clear();
    }

    /**
     * 计算网络质量并回调给监听者
     *
     * @param isSelf 是否同时回调 IStreamListener
     * @param stats  网络状态
     */
    public void callNetworkQuality(boolean isSelf, StreamStats stats) {
        String uid = stats.getUid();
        StreamInfo info = mStreamInfoMap.get(uid);
        if (info == null) {
            info = new StreamInfo();
            mStreamInfoMap.put(uid, info);
        }

        // The three setters must run before calculateNetworkQuality, because the counter moves
        // once per call and the result depends on it.
        boolean isPlaying = isPlaying(uid);
        boolean hasFirstVideoFrame = hasFirstVideoFrame(uid);
        info.setVideoPlaying(isPlaying);
        info.setFirstVideoFrame(hasFirstVideoFrame);
        info.setConnectionState(mCurrentConnectionState);
        int quality = info.calculateNetworkQuality(stats);

        if (isSelf) {
            IStreamListener listener = getIStreamListener();
            if (listener != null) {
                listener.onNetworkQuality(quality);
            }
        }
        ViewServiceImpl service = getService(ViewServiceImpl.class);
        MultiMediaStreamService.MultiStreamListener multiStreamListener =
                service == null ? null : service.getMultiStreamListener();
        if (multiStreamListener != null) {
            String streamId = findStreamId(uid);
            if (!TextUtils.isEmpty(streamId)) {
                multiStreamListener.onNetworkQuality(streamId, quality);
            }
        }
    }

    private static class StreamInfo {
        private int mVideoPlayingCount = 0;
        private boolean mHasFirstVideoFrame = false;
        private boolean mNetworkDown = false;
        private final Deque<NetworkStats> mBadStatsQueue = new LinkedList<>();

        @Override
        public String toString() {
            return "StreamInfo{" +
                    "mVideoPlayingCount=" + mVideoPlayingCount +
                    ", mHasFirstVideoFrame=" + mHasFirstVideoFrame +
                    ", mNetworkDown=" + mNetworkDown +
                    '}';
        }

        public int calculateNetworkQuality(StreamStats stats) {
            // Checks run in priority order: disconnected gives 6, no first frame after long play
            // gives 5, the RTT-only path gives 4 or 2, and otherwise the windowed check decides.
            if (mNetworkDown) {
                mBadStatsQueue.clear();
                AcLog.f(TAG, "#### 网络断开");
                return 6;
            }

            // 如果长时间无法收到首帧，应该将该次网络反馈记为极差
            if (mVideoPlayingCount >= FIRST_FRAME_LOADING_THRESHOLD && !mHasFirstVideoFrame) {
                AcLog.f(TAG, "#### 网络状况极差，建议切换清晰度档位（未收到首帧）");
                return 5;
            }

            // 已收到首帧且无卡顿，或播放计数较小时，仅根据 RTT 判断
            int stallDuration = stats.getStallDuration();
            // Because && binds tighter than ||, this path runs when (first frame and no stall) or
            // the counter is 2 or less. Clearing the queue here means the window only ever holds
            // back-to-back samples that reached the windowed check.
            if (mHasFirstVideoFrame && stallDuration == 0 || mVideoPlayingCount <= VIDEO_PLAYING_THRESHOLD) {
                mBadStatsQueue.clear();
                int rtt = stats.getRtt();
                if (rtt > BAD_RTT_THRESHOLD) {
                    AcLog.f(TAG, "#### 网络状况较差，可能会影响用户体验");
                    return 4;
                }
                AcLog.f(TAG, "#### 网络状况良好");
                return 2;
            }

            // 综合考虑 RTT、丢包率和码率
            NetworkStats latest = new NetworkStats(stats.getVideoLossRate(), stats.getRtt(),
                    stats.getStallDuration(), stats.getReceivedVideoBitRate() + stats.getReceivedAudioBitRate());
            // Keeps a sliding window of the three newest samples, so a fourth entry pushes out the
            // oldest.
            mBadStatsQueue.addLast(latest);
            if (mBadStatsQueue.size() > BAD_STATUS_QUEUE_SIZE) {
                mBadStatsQueue.removeFirst();
            }

            int lowBitrateCount = 0, badQualityCount = 0, totalBitrate = 0;
            for (NetworkStats item : mBadStatsQueue) {
                totalBitrate += item.downMediaBitrate;
                // A low-bitrate sample is counted only as low and skips the RTT and loss test, so
                // each sample adds at most one to either count.
                if (item.downMediaBitrate <= MIN_BANDWIDTH_THRESHOLD) {
                    lowBitrateCount++;
                    continue;
                }

                if (item.rtt > BAD_RTT_THRESHOLD || item.loss > BAD_LOSS_THRESHOLD) {
                    badQualityCount++;
                }
            }

            // Needs a full window in which all three samples are low-bitrate. With fewer samples,
            // or one sample above the threshold, it falls through to the mixed count.
            if (lowBitrateCount == BAD_STATUS_QUEUE_SIZE) {
                AcLog.f(TAG, "#### 网络断开（video playing）");
                return 6;
            }

            // A combined count of 1 to 2 gives 4, and 3 gives 5. For example, total bitrates of
            // 250, 800 and 900 with an RTT of 500 on the 800 sample give low=1 and bad=1, a sum of
            // 2, so the result is 4.
            if (badQualityCount + lowBitrateCount > 0) {
                if (badQualityCount + lowBitrateCount < 3) {
                    AcLog.f(TAG, "#### 网络状况较差，会影响用户体验");
                    return 4;
                }
                AcLog.f(TAG, "#### 网络状况极差，建议切换清晰度档位（弱网）");
                return 5;
            }
            AcLog.f(TAG, "#### 网络状况良好（非网络原因卡顿）" + " down_bitrate: " + totalBitrate / 3);
            return 2;
        }

        public void setVideoPlaying(boolean isVideoPlaying) {
            if (isVideoPlaying) {
                // Each playing call adds one, capped at 7, so a counter at 7 stays at 7. Any
                // non-playing call drops it back to 0.
                mVideoPlayingCount = Math.min(++mVideoPlayingCount, MAX_VIDEO_PLAYING);
            } else {
                mVideoPlayingCount = 0;
            }
        }

        public void setFirstVideoFrame(boolean hasFirstVideoFrame) {
            this.mHasFirstVideoFrame = hasFirstVideoFrame;
        }

        public void setConnectionState(int state) {
            // Only states 1, 4 and 6 mark the stream as down. The check is redone on every call,
            // so any other state clears the flag.
            mNetworkDown = state == 1
                    || state == 4
                    || state == 6;
        }
    }

    /**
     * Holds one window entry. downMediaBitrate is the received video bitrate plus the received
     * audio bitrate.
     */
    private static class NetworkStats {
        public float loss;
        public int rtt;
        public int stallDuration;
        public int downMediaBitrate;

        public NetworkStats(float loss, int rtt, int stallDuration, int downMediaBitrate) {
            this.loss = loss;
            this.rtt = rtt;
            this.stallDuration = stallDuration;
            this.downMediaBitrate = downMediaBitrate;
        }
    }
}
