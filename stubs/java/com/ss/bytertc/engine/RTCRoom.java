// Stand-in for the RTC SDK (com.ss.bytertc, not served here): a room; joining attaches to the room's standin.cloud.Pod.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.MessageConfig;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.ss.bytertc.engine.utils.AudioFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import standin.cloud.Pod;

public class RTCRoom {
    /** Error of a message send result: the receiver is not in the room. */
    private static final int SEND_ERROR_NO_RECEIVER = 100;
    /** Error of a message send result: this client is not in the room. */
    private static final int SEND_ERROR_NOT_JOINED = 101;
    /** Error raised when the room's token runs out (the client is removed from the room). */
    private static final int ERROR_TOKEN_EXPIRED = -1009;
    private static final long TOKEN_WARNING_MS = 30_000;
    private static final long STATS_INTERVAL_MS = 2_000;

    private final RTCVideo engine;
    private final String roomId;
    private final AtomicLong messageIds = new AtomicLong();
    private final Map<String, Remote> remotes = new ConcurrentHashMap<>();
    private final PodLink link = new PodLink();
    private volatile IRTCRoomEventHandler handler;
    private volatile Pod pod;
    private volatile String uid;
    private volatile RTCRoomConfig config;
    private volatile boolean joined;
    private volatile long joinStart;
    private volatile boolean publishVideo;
    private volatile boolean publishAudio;
    private volatile boolean videoPaused;
    private volatile boolean audioPaused;
    private final AtomicLong sentVideoBytes = new AtomicLong();
    private final AtomicLong sentAudioBytes = new AtomicLong();
    private volatile ScheduledExecutorService timers;
    private ScheduledFuture<?> tokenWarning;
    private ScheduledFuture<?> tokenExpiry;

    /** A remote user in the room and what this client gets of it. */
    private static final class Remote {
        boolean video;
        boolean audio;
        boolean subVideo;
        boolean subAudio;
        boolean rendered;
    }

    RTCRoom(RTCVideo engine, String roomId) {
        this.engine = engine;
        this.roomId = roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns 0 and joins asynchronously: the room state, then the pod user's join and publish,
     * arrive on the handler. A token the pod's session did not issue gives room state -1000.
     */
    public synchronized int joinRoom(String token, UserInfo userInfo, RTCRoomConfig config) {
        if (engine.destroyed || userInfo == null || userInfo.getUid() == null || userInfo.getUid().isEmpty()) {
            return -1;
        }
        if (joined) {
            return -2;
        }
        this.uid = userInfo.getUid();
        this.config = config;
        this.joinStart = System.currentTimeMillis();
        Pod p = Pod.forRoom(roomId);
        this.pod = p;
        joined = true;
        ScheduledExecutorService roomTimers = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rtc-room-" + roomId);
            t.setDaemon(true);
            return t;
        });
        timers = roomTimers;
        // In this stub, joining only attaches to the room's pod, and the token is checked against
        // that pod's session through acceptsToken. The real SDK connects to its RTC servers and
        // validates the token there.
        p.post(() -> {
            connectionState(2);
            if (!p.acceptsToken(uid, token)) {
                joined = false;
                IRTCRoomEventHandler h = handler;
                if (h != null) h.onRoomStateChanged(roomId, uid, -1000, "{\"join_type\":0,\"elapsed\":0}");
                connectionState(1);
                stopTimers();
                return;
            }
            connectionState(3);
            IRTCRoomEventHandler h = handler;
            if (h != null) {
                h.onRoomStateChanged(roomId, uid, 0,
                        "{\"join_type\":0,\"elapsed\":" + (System.currentTimeMillis() - joinStart) + "}");
            }
            synchronized (this) {
                if (!joined) return;
                p.attach(link);
                scheduleToken(token);
                roomTimers.scheduleAtFixedRate(this::reportStats, STATS_INTERVAL_MS, STATS_INTERVAL_MS, TimeUnit.MILLISECONDS);
                roomTimers.scheduleAtFixedRate(this::deliverRemoteAudio, 10, 10, TimeUnit.MILLISECONDS);
                AudioPropertiesConfig audioProperties = engine.audioPropertiesConfig;
                if (audioProperties != null && audioProperties.interval > 0) {
                    roomTimers.scheduleAtFixedRate(this::reportAudioProperties, audioProperties.interval,
                            audioProperties.interval, TimeUnit.MILLISECONDS);
                }
            }
        });
        return 0;
    }

    public synchronized int leaveRoom() {
        if (!joined) {
            return 0;
        }
        joined = false;
        Pod p = pod;
        stopTimers();
        p.detach(link);
        p.post(() -> {
            remotes.clear();
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onLeaveRoom(new RTCRoomStats());
            connectionState(1);
        });
        return 0;
    }

    void destroy() {
        if (joined) {
            joined = false;
            stopTimers();
            pod.detach(link);
        }
        handler = null;
    }

    /**
     * This stub ignores the MessageConfig argument, so the reliability and ordering settings that
     * the real SDK applies to the message have no effect here. The message goes through the pod
     * like any other.
     */
    public long sendUserMessage(String userId, String message, MessageConfig config) {
        long id = messageIds.incrementAndGet();
        deliver(id, userId, p -> p.fromClient(uid, message));
        return id;
    }

    public long sendUserBinaryMessage(String userId, byte[] message, MessageConfig config) {
        long id = messageIds.incrementAndGet();
        byte[] copy = message.clone();
        deliver(id, userId, p -> p.fromClient(uid, copy));
        return id;
    }

    public long sendRoomMessage(String message) {
        long id = messageIds.incrementAndGet();
        deliver(id, null, p -> p.fromClient(uid, message));
        return id;
    }

    private void deliver(long id, String userId, java.util.function.Consumer<Pod> send) {
        Pod p = pod;
        if (!joined || p == null) {
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onUserMessageSendResult(id, SEND_ERROR_NOT_JOINED);
            return;
        }
        // sent while joined: it arrives even when the client leaves before the pod takes it
        p.post(() -> {
            int error = 0;
            if (userId != null && !remotes.containsKey(userId)) {
                error = SEND_ERROR_NO_RECEIVER;
            } else {
                send.accept(p);
            }
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onUserMessageSendResult(id, error);
        });
    }

    public int publishStream(MediaStreamType type) {
        return publish(type, true);
    }

    public int unpublishStream(MediaStreamType type) {
        return publish(type, false);
    }

    private int publish(MediaStreamType type, boolean on) {
        if (type.hasVideo()) publishVideo = on;
        if (type.hasAudio()) publishAudio = on;
        Pod p = pod;
        if (joined && p != null) {
            boolean v = publishVideo;
            boolean a = publishAudio;
            p.post(() -> p.clientPublished(uid, v, a));
        }
        return 0;
    }

    /** Subscribes asynchronously: the subscription result, then the first frames, arrive on the handlers. */
    public void subscribeStream(String userId, MediaStreamType type) {
        Pod p = pod;
        if (!joined || p == null) return;
        p.post(() -> {
            Remote r = remotes.get(userId);
            IRTCRoomEventHandler h = handler;
            if (!joined || r == null || (!r.video && !r.audio)) {
                if (h != null) h.onStreamSubscribed(1, userId, new SubscribeConfig(false, false, false, 0));
                return;
            }
            boolean newVideo = type.hasVideo() && r.video && !r.subVideo;
            boolean newAudio = type.hasAudio() && r.audio && !r.subAudio;
            r.subVideo |= type.hasVideo() && r.video;
            r.subAudio |= type.hasAudio() && r.audio;
            if (h != null) h.onStreamSubscribed(0, userId, new SubscribeConfig(false, r.subVideo, r.subAudio, 0));
            RemoteStreamKey key = key(userId);
            IRTCVideoEventHandler eh = engine.handler;
            // This stub raises the first-decoded-frame and video-size events as soon as the
            // subscription is taken, using the pod's video size. The real SDK raises them only
            // once remote frames actually arrive and decode.
            if (newVideo && eh != null) {
                eh.onFirstRemoteVideoFrameDecoded(key, p.videoWidth(), p.videoHeight());
                eh.onRemoteVideoSizeChanged(key, p.videoWidth(), p.videoHeight(), 0);
            }
            if (newAudio && eh != null) {
                eh.onFirstRemoteAudioFrame(key);
            }
            if (newVideo) {
                renderIfReady(userId, r);
            }
        });
    }

    public void unsubscribeStream(String userId, MediaStreamType type) {
        Pod p = pod;
        if (!joined || p == null) return;
        p.post(() -> {
            Remote r = remotes.get(userId);
            if (r == null) return;
            if (type.hasVideo()) {
                r.subVideo = false;
                r.rendered = false;
            }
            if (type.hasAudio()) r.subAudio = false;
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onStreamSubscribed(0, userId, new SubscribeConfig(false, r.subVideo, r.subAudio, 0));
        });
    }

    /**
     * Pausing here only sets the flags that reportStats, podSeiMessage and deliverRemoteAudio
     * read, and no media flow changes. The real SDK stops receiving the subscribed streams until
     * they are resumed.
     */
    public void pauseAllSubscribedStream(PauseResumeControlMediaType type) {
        if (type != PauseResumeControlMediaType.AUDIO) videoPaused = true;
        if (type != PauseResumeControlMediaType.VIDEO) audioPaused = true;
    }

    public void resumeAllSubscribedStream(PauseResumeControlMediaType type) {
        if (type != PauseResumeControlMediaType.AUDIO) videoPaused = false;
        if (type != PauseResumeControlMediaType.VIDEO) audioPaused = false;
    }

    /** Takes a renewed token; one the pod's session did not issue is ignored. */
    public void updateToken(String token) {
        Pod p = pod;
        if (!joined || p == null) return;
        p.post(() -> {
            if (joined && p.acceptsToken(uid, token)) {
                scheduleToken(token);
            }
        });
    }

    void canvasSet(RemoteStreamKey key) {
        Pod p = pod;
        if (!joined || p == null || !roomId.equals(key.getRoomId())) return;
        p.post(() -> {
            Remote r = remotes.get(key.getUserId());
            if (r != null && r.subVideo) renderIfReady(key.getUserId(), r);
        });
    }

    boolean sendSei(byte[] message) {
        Pod p = pod;
        if (!joined || p == null || !publishVideo) return false;
        byte[] copy = message.clone();
        p.post(() -> p.fromClientSei(uid, copy));
        return true;
    }

    void pushMedia(boolean video, int bytes) {
        Pod p = pod;
        if (!joined || p == null || (video ? !publishVideo : !publishAudio)) return;
        (video ? sentVideoBytes : sentAudioBytes).addAndGet(bytes);
        p.post(() -> p.fromClientMedia(uid, video, bytes));
    }

    // on the pod thread
    private void renderIfReady(String userId, Remote r) {
        if (r.rendered || engine.remoteCanvases.get(key(userId)) == null) return;
        r.rendered = true;
        IRTCVideoEventHandler eh = engine.handler;
        if (eh != null) eh.onFirstRemoteVideoFrameRendered(key(userId), pod.videoWidth(), pod.videoHeight());
    }

    private RemoteStreamKey key(String userId) {
        return new RemoteStreamKey(roomId, userId, StreamIndex.STREAM_INDEX_MAIN);
    }

    private void connectionState(int state) {
        IRTCVideoEventHandler eh = engine.handler;
        if (eh != null) eh.onConnectionStateChanged(state, 0);
    }

    // on the pod thread
    private synchronized void scheduleToken(String token) {
        if (tokenWarning != null) tokenWarning.cancel(false);
        if (tokenExpiry != null) tokenExpiry.cancel(false);
        long expiresAt = pod.tokenExpiresAt(token);
        ScheduledExecutorService roomTimers = timers;
        if (expiresAt <= 0 || roomTimers == null || roomTimers.isShutdown()) return;
        long left = expiresAt - System.currentTimeMillis();
        Pod p = pod;
        tokenWarning = roomTimers.schedule(() -> p.post(() -> {
            IRTCRoomEventHandler h = handler;
            if (joined && h != null) h.onTokenWillExpire();
        }), Math.max(0, left - TOKEN_WARNING_MS), TimeUnit.MILLISECONDS);
        tokenExpiry = roomTimers.schedule(() -> p.post(() -> {
            if (!joined) return;
            IRTCVideoEventHandler eh = engine.handler;
            if (eh != null) eh.onError(ERROR_TOKEN_EXPIRED);
            joined = false;
            stopTimers();
            p.detach(link);
            remotes.clear();
            connectionState(1);
        }), Math.max(0, left), TimeUnit.MILLISECONDS);
    }

    private synchronized void stopTimers() {
        ScheduledExecutorService roomTimers = timers;
        timers = null;
        if (roomTimers != null) roomTimers.shutdownNow();
    }

    /** Every 2 s: room and remote stream stats of the subscribed streams, local stats while publishing. */
    private void reportStats() {
        Pod p = pod;
        IRTCRoomEventHandler h = handler;
        if (!joined || p == null || h == null) return;
        for (Map.Entry<String, Remote> e : remotes.entrySet()) {
            Remote r = e.getValue();
            if (!r.subVideo && !r.subAudio) continue;
            boolean videoFlows = r.subVideo && !videoPaused;
            boolean audioFlows = r.subAudio && !audioPaused;
            // This stub derives the remote stats from the pod's figures, whereas the real SDK
            // measures them. For example, if the pod's frame rate is 30 and its loss rate is 0.1,
            // the decoder frame rate becomes round(30 × 0.9) = 27. The rendered frame rate stays 0
            // until renderIfReady has run for that user.
            float loss = p.lossRate();
            RemoteStreamStats s = new RemoteStreamStats();
            s.uid = e.getKey();
            s.videoStats.width = videoFlows ? p.videoWidth() : 0;
            s.videoStats.height = videoFlows ? p.videoHeight() : 0;
            s.videoStats.rtt = p.rttMs();
            s.videoStats.videoLossRate = loss;
            s.videoStats.receivedKBitrate = videoFlows ? p.videoKbps() * (1 - loss) : 0;
            s.videoStats.decoderOutputFrameRate = videoFlows ? Math.round(p.videoFps() * (1 - loss)) : 0;
            s.videoStats.rendererOutputFrameRate = videoFlows && r.rendered ? s.videoStats.decoderOutputFrameRate : 0;
            s.videoStats.e2eDelay = p.rttMs() / 2;
            s.audioStats.rtt = p.rttMs();
            s.audioStats.audioLossRate = loss;
            // The received audio bitrate is a fixed 64 kbps scaled by loss, not a measured value
            // as in the real SDK. For example, a loss rate of 0.1 gives 57.6 kbps, which the room
            // stats below round to 58.
            s.audioStats.receivedKBitrate = audioFlows ? 64 * (1 - loss) : 0;
            RTCRoomStats room = new RTCRoomStats();
            room.rxVideoKBitRate = Math.round(s.videoStats.receivedKBitrate);
            room.rxAudioKBitRate = Math.round(s.audioStats.receivedKBitrate);
            p.post(() -> {
                IRTCRoomEventHandler hh = handler;
                if (!joined || hh == null) return;
                hh.onRemoteStreamStats(s);
                hh.onRoomStats(room);
            });
        }
        if (publishVideo || publishAudio) {
            LocalStreamStats l = new LocalStreamStats();
            int secs = (int) (STATS_INTERVAL_MS / 1000);
            // Only bytes passed to pushMedia since the last report count here, not encoder output
            // as the SDK measures it. The counters are reset on each read. For example, 50,000
            // video bytes over the 2 s interval give 50,000 × 8 / 1000 / 2 = 200 kbps.
            l.videoStats.sentKBitrate = sentVideoBytes.getAndSet(0) * 8f / 1000 / secs;
            l.videoStats.statsInterval = (int) STATS_INTERVAL_MS;
            l.videoStats.rtt = p.rttMs();
            l.videoStats.videoLossRate = p.lossRate();
            l.audioStats.sendKBitrate = sentAudioBytes.getAndSet(0) * 8f / 1000 / secs;
            l.audioStats.statsInterval = (int) STATS_INTERVAL_MS;
            l.audioStats.rtt = p.rttMs();
            l.audioStats.audioLossRate = p.lossRate();
            p.post(() -> {
                IRTCRoomEventHandler hh = handler;
                if (joined && hh != null) hh.onLocalStreamStats(l);
            });
        }
    }

    /** At the report interval: the capture volume and the subscribed remote streams' playback volumes, 0..100 as 0..255. */
    private void reportAudioProperties() {
        Pod p = pod;
        if (!joined || p == null) return;
        // This stub reports the configured capture and playback volumes, while the real SDK
        // reports the measured loudness of the audio. A volume of 40 gives round(40 × 2.55) = 102.
        // Anything above 100 is capped at 255, and remote users with no volume set count as 100.
        LocalAudioPropertiesInfo[] local = {new LocalAudioPropertiesInfo(StreamIndex.STREAM_INDEX_MAIN,
                new AudioPropertiesInfo(Math.round(Math.min(100, engine.captureVolumes[0]) * 2.55f)))};
        List<RemoteAudioPropertiesInfo> remote = new ArrayList<>();
        for (Map.Entry<String, Remote> e : remotes.entrySet()) {
            if (!e.getValue().subAudio) continue;
            int volume = engine.remoteVolumes.getOrDefault(key(e.getKey()), 100);
            remote.add(new RemoteAudioPropertiesInfo(key(e.getKey()), new AudioPropertiesInfo(Math.round(Math.min(100, volume) * 2.55f))));
        }
        p.post(() -> {
            IRTCVideoEventHandler eh = engine.handler;
            if (!joined || eh == null) return;
            eh.onLocalAudioPropertiesReport(local);
            eh.onRemoteAudioPropertiesReport(remote.toArray(new RemoteAudioPropertiesInfo[0]));
        });
    }

    /** Every 10 ms: the subscribed remote audio (the pod's game sound, silent) to a registered observer. */
    private void deliverRemoteAudio() {
        IAudioFrameObserver observer = engine.audioFrameObserver;
        AudioFormat format = engine.remoteUserFrameFormat;
        if (!joined || observer == null || format == null || audioPaused) return;
        AudioSampleRate rate = format.sampleRate == AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO
                ? AudioSampleRate.AUDIO_SAMPLE_RATE_48000 : format.sampleRate;
        AudioChannel channel = format.channel == AudioChannel.AUDIO_CHANNEL_AUTO
                ? AudioChannel.AUDIO_CHANNEL_MONO : format.channel;
        int samples = rate.value() / 100;
        for (Map.Entry<String, Remote> e : remotes.entrySet()) {
            if (!e.getValue().subAudio) continue;
            // Each frame here is an all-zero buffer sized for 10 ms of audio at the resolved rate
            // and channel count. The real SDK hands the observer the decoded audio of the remote
            // user.
            AudioFrame frame = new AudioFrame(new byte[samples * channel.value() * 2], samples, rate, channel);
            frame.timestampUs = System.nanoTime() / 1000;
            observer.onRemoteUserAudioFrame(key(e.getKey()), frame);
        }
    }

    /** The pod's side of the room, raised on the pod's thread. */
    private final class PodLink implements Pod.Link {
        @Override
        public void podJoined(String podUid) {
            if (!joined) return;
            remotes.put(podUid, new Remote());
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onUserJoined(new UserInfo(podUid, ""), (int) (System.currentTimeMillis() - joinStart));
        }

        @Override
        public void podStreamPublished(String podUid, boolean video, boolean audio) {
            if (!joined) return;
            Remote r = remotes.get(podUid);
            if (r == null || (!video && !audio)) return;
            r.video = video;
            r.audio = audio;
            MediaStreamType type = video && audio ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH
                    : video ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO : MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO;
            IRTCRoomEventHandler h = handler;
            if (h != null) {
                RTCStream stream = new RTCStream();
                stream.userId = podUid;
                stream.hasVideo = video;
                stream.hasAudio = audio;
                stream.videoStreamDescriptions = video ? Collections.singletonList(new VideoStreamDescription(
                        pod.videoWidth(), pod.videoHeight(), pod.videoFps(), pod.videoKbps())) : Collections.emptyList();
                h.onStreamAdd(stream);
                h.onUserPublishStream(podUid, type);
            }
            RTCRoomConfig c = config;
            if (c != null && (c.isAutoSubscribeAudio || c.isAutoSubscribeVideo)) {
                MediaStreamType auto = c.isAutoSubscribeAudio && c.isAutoSubscribeVideo ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH
                        : c.isAutoSubscribeVideo ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO : MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO;
                subscribeStream(podUid, auto);
            }
        }

        @Override
        public void podMessage(String podUid, String text) {
            if (!joined) return;
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onUserMessageReceived(podUid, text);
        }

        @Override
        public void podBinaryMessage(String podUid, byte[] data) {
            if (!joined) return;
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onUserBinaryMessageReceived(podUid, ByteBuffer.wrap(data.clone()));
        }

        @Override
        public void podSeiMessage(String podUid, byte[] data) {
            if (!joined) return;
            Remote r = remotes.get(podUid);
            IRTCVideoEventHandler eh = engine.handler;
            if (r != null && r.subVideo && !videoPaused && eh != null) {
                eh.onSEIMessageReceived(key(podUid), ByteBuffer.wrap(data.clone()));
            }
        }

        @Override
        public void podLinkChanged(boolean up) {
            if (!joined) return;
            IRTCVideoEventHandler eh = engine.handler;
            if (eh != null) eh.onNetworkTypeChanged(up ? 2 : 0);
            connectionState(up ? 5 : 4);
        }

        @Override
        public void podLeft(String podUid, int reason) {
            if (!joined) return;
            Remote r = remotes.remove(podUid);
            IRTCRoomEventHandler h = handler;
            if (r == null || h == null) return;
            if (r.video || r.audio) {
                MediaStreamType type = r.video && r.audio ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH
                        : r.video ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO : MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO;
                h.onUserUnpublishStream(podUid, type, StreamRemoveReason.STREAM_REMOVE_REASON_UNPUBLISH);
                RTCStream stream = new RTCStream();
                stream.userId = podUid;
                stream.hasVideo = r.video;
                stream.hasAudio = r.audio;
                h.onStreamRemove(stream, StreamRemoveReason.STREAM_REMOVE_REASON_UNPUBLISH);
            }
            h.onUserLeave(podUid, reason);
        }
    }
}
