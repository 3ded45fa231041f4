// Stand-in for the LM engine's native side (with stubs/native/cllamaengine.c): plays one engine per handle against the pod stand-in of the room it joins.
package com.bytedance.llama.standin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bytedance.llama.cllama.engine.ILMEngineEventHandler;
import com.bytedance.llama.cllama.engine.LMAudioFrameInfo;
import com.bytedance.llama.cllama.engine.LMAudioPlayer;
import com.bytedance.llama.cllama.engine.LMConstants;
import com.bytedance.llama.cllama.engine.LMLocalStreamKey;
import com.bytedance.llama.cllama.engine.LMMediaStreamInfo;
import com.bytedance.llama.cllama.engine.LMRemoteStreamKey;
import com.bytedance.llama.cllama.engine.LMRoomConfig;
import com.bytedance.llama.cllama.engine.LMRoomStats;
import com.bytedance.llama.cllama.engine.LMSubscribeConfig;
import com.bytedance.llama.cllama.engine.LMVideoFrameInfo;
import com.bytedance.llama.cllama.engine.LMVideoStreamDescription;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import standin.cloud.Pod;

public final class LMNativeStandIn {
    static final String VERSION = "cllama-standin-1.0";
    /** The pod's video as the stand-in "decodes" it. */
    static final int VIDEO_WIDTH = 720, VIDEO_HEIGHT = 1280;
    /** 10 ms of 48 kHz 16-bit stereo PCM. */
    static final int PLAYOUT_FRAME_BYTES = 1920;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    static String version() {
        return VERSION;
    }

    static long create(Object context, Object config, Object handler, String params, Object monitor) {
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Engine((ILMEngineEventHandler) handler));
        return handle;
    }

    static void destroy(long handle) {
        Engine engine = engines.remove(handle);
        if (engine != null) {
            engine.close();
        }
    }

    /** Settings the stand-in takes without acting on them (types, scenario, observers, encoder configs). */
    static int setting(long handle, int value) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static int registerObserver(long handle, Object observer) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static int setRuntimeParameters(long handle, String json) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static void setAppState(long handle, String state) {
    }

    static int joinRoom(long handle, Object key, Object roomConfig, Object serverConfig) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.join((LMLocalStreamKey) key, (LMRoomConfig) roomConfig);
    }

    static int leaveRoom(long handle, Object key) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.leave(true);
    }

    static int sendUserMessage(long handle, Object key, String text, int reliable) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.send((LMRemoteStreamKey) key, text);
    }

    static int sendUserBinaryMessage(long handle, Object key, byte[] data, int reliable) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.send((LMRemoteStreamKey) key, data);
    }

    static int publish(long handle, int mediaStreamType, boolean publish) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static int subscribe(long handle, Object key, int mediaStreamType, boolean subscribe) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.subscribe((LMRemoteStreamKey) key, mediaStreamType, subscribe);
    }

    static int pause(long handle, String roomId, int pauseMediaType, boolean pause) {
        Engine engine = engines.get(handle);
        return engine == null ? -1 : engine.pause(roomId, pauseMediaType, pause);
    }

    /** The uplink goes nowhere: the pod stand-in takes no media. */
    static int pushFrame(long handle, Object frame) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static int pullAudioFrame(long handle, Object frame) {
        return engines.containsKey(handle) ? 0 : -1;
    }

    static void setupRemoteVideo(long handle, Object key, Object view, int renderMode) {
        Engine engine = engines.get(handle);
        if (engine != null) {
            engine.setCanvas((SurfaceView) view);
        }
    }

    /** Sets the playback volume; -1 reads it. */
    static int volume(long handle, int volume) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        return volume >= 0 ? engine.setVolume(volume) : engine.volume;
    }

    static int networkDetection(long handle, boolean start) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        if (!start) {
            engine.post(h -> h.onNetworkDetectionStopped(LMConstants.NETWORK_DETECTION_STOP_REASON_USER));
        }
        return 0;
    }

    /** One playout pull: paces at one 10 ms frame and plays silence. */
    static void playout(Object player, long source) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            return;
        }
        ((LMAudioPlayer) player).write(new byte[PLAYOUT_FRAME_BYTES], System.currentTimeMillis());
    }

    interface Event {
        void raise(ILMEngineEventHandler handler);
    }

    private static final class Engine implements Pod.Link {
        private final ILMEngineEventHandler handler;
        private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "llama_event_thread");
            t.setDaemon(true);
            return t;
        });
        private volatile boolean closed;
        int volume = 100;
        private long nextMessageId = 1;

        private Pod pod;
        private LMLocalStreamKey local;
        private long joinedAt;
        private String podUid;
        private boolean podVideo, podAudio;
        private boolean subVideo, subAudio;
        private boolean videoPaused, audioPaused;
        private boolean videoDecoded, videoRendered;
        private SurfaceView canvas;
        private LMAudioPlayer player;

        Engine(ILMEngineEventHandler handler) {
            this.handler = handler;
        }

        void post(Event event) {
            if (closed) {
                return;
            }
            events.execute(() -> {
                if (!closed) {
                    event.raise(handler);
                }
            });
        }

        private LMRemoteStreamKey podKey() {
            return new LMRemoteStreamKey(local.roomId, podUid);
        }

        synchronized int join(LMLocalStreamKey key, LMRoomConfig config) {
            if (pod != null) {
                return -1;
            }
            local = key;
            joinedAt = System.currentTimeMillis();
            subAudio = autoSubscribe(config, "isAutoSubscribeAudio");
            subVideo = autoSubscribe(config, "isAutoSubscribeVideo");
            pod = Pod.forRoom(key.roomId);
            LMLocalStreamKey joined = local;
            post(h -> h.onRoomStateChangedWithReason(joined, LMConstants.ROOM_STATE_JOIN_SUCCESS,
                    LMConstants.ROOM_STATE_CHANGE_REASON_JOIN_ROOM));
            post(h -> h.onConnectionStateChanged(new LMRemoteStreamKey(joined.roomId, joined.userId),
                    LMConstants.CONNECTION_STATE_CONNECTED, LMConstants.CONNECTION_STATE_CHANGE_REASON_DEFAULT));
            pod.attach(this);
            return 0;
        }

        /** LMRoomConfig keeps its switches protected; the native side reads them by field name. */
        private static boolean autoSubscribe(LMRoomConfig config, String name) {
            if (config == null) {
                return false;
            }
            try {
                Field field = LMRoomConfig.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.getBoolean(config);
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }

        synchronized int leave(boolean raise) {
            if (pod == null) {
                return raise ? -1 : 0;
            }
            pod.detach(this);
            pod = null;
            stopAudio();
            LMLocalStreamKey left = local;
            podUid = null;
            podVideo = podAudio = subVideo = subAudio = videoPaused = audioPaused = false;
            videoDecoded = videoRendered = false;
            if (raise) {
                post(h -> h.onRoomStateChangedWithReason(left, LMConstants.ROOM_STATE_LEFT,
                        LMConstants.ROOM_STATE_CHANGE_REASON_LEAVE_ROOM));
                post(h -> h.onLeaveRoom(new LMRoomStats()));
            }
            return 0;
        }

        void close() {
            leave(false);
            closed = true;
            events.shutdown();
        }

        private synchronized int nextId() {
            return (int) nextMessageId++;
        }

        private int sent(LMRemoteStreamKey key, BiConsumer<Pod, String> deliver) {
            Pod target;
            LMLocalStreamKey from;
            synchronized (this) {
                target = pod;
                from = local;
            }
            if (target == null) {
                return -1;
            }
            int id = nextId();
            int result = key.userId.equals(target.podUserId()) ? LMConstants.USER_MESSAGE_SEND_RESULT_SUCCESS
                    : LMConstants.USER_MESSAGE_SEND_RESULT_NO_RECEIVER;
            if (result == LMConstants.USER_MESSAGE_SEND_RESULT_SUCCESS) {
                deliver.accept(target, from.userId);
            }
            post(h -> h.onUserMessageSendResult(from, id, result));
            return id;
        }

        int send(LMRemoteStreamKey key, String text) {
            return sent(key, (target, uid) -> target.fromClient(uid, text));
        }

        int send(LMRemoteStreamKey key, byte[] data) {
            return sent(key, (target, uid) -> target.fromClient(uid, data));
        }

        synchronized int subscribe(LMRemoteStreamKey key, int type, boolean subscribe) {
            if (pod == null || !key.userId.equals(pod.podUserId())) {
                return -1;
            }
            boolean video = type == LMConstants.MEDIA_STREAM_TYPE_VIDEO || type == LMConstants.MEDIA_STREAM_TYPE_BOTH;
            boolean audio = type == LMConstants.MEDIA_STREAM_TYPE_AUDIO || type == LMConstants.MEDIA_STREAM_TYPE_BOTH;
            if (video && subVideo != subscribe) {
                subVideo = subscribe;
                if (!subscribe) {
                    videoDecoded = videoRendered = false;
                    LMRemoteStreamKey k = key;
                    post(h -> h.onRemoteVideoStateChanged(k, LMConstants.REMOTE_VIDEO_STATE_STOPPED,
                            LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_INTERNAL));
                }
            }
            if (audio && subAudio != subscribe) {
                subAudio = subscribe;
                if (!subscribe) {
                    stopAudio();
                    LMRemoteStreamKey k = key;
                    post(h -> h.onRemoteAudioStateChanged(k, LMConstants.REMOTE_AUDIO_STATE_STOPPED,
                            LMConstants.REMOTE_AUDIO_STATE_CHANGE_REASON_INTERNAL));
                }
            }
            if (subscribe && podUid != null) {
                subscribed();
            }
            return 0;
        }

        synchronized int pause(String roomId, int pauseType, boolean pause) {
            if (pod == null || !roomId.equals(local.roomId)) {
                return -1;
            }
            boolean video = pauseType == LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_VIDEO
                    || pauseType == LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_BOTH;
            boolean audio = pauseType == LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_AUDIO
                    || pauseType == LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_BOTH;
            LMRemoteStreamKey k = podUid == null ? null : podKey();
            if (video && videoPaused != pause) {
                videoPaused = pause;
                if (k != null && subVideo) {
                    post(h -> h.onRemoteVideoStateChanged(k, pause ? LMConstants.REMOTE_VIDEO_STATE_STOPPED
                                    : LMConstants.REMOTE_VIDEO_STATE_DECODING,
                            pause ? LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_MUTED
                                    : LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_UNMUTED));
                }
            }
            if (audio && audioPaused != pause) {
                audioPaused = pause;
                if (player != null) {
                    if (pause) {
                        player.pause();
                    } else {
                        player.play();
                    }
                }
                if (k != null && subAudio) {
                    post(h -> h.onRemoteAudioStateChanged(k, pause ? LMConstants.REMOTE_AUDIO_STATE_STOPPED
                                    : LMConstants.REMOTE_AUDIO_STATE_DECODING,
                            pause ? LMConstants.REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_MUTED
                                    : LMConstants.REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_UNMUTED));
                }
            }
            if (!pause && podUid != null) {
                subscribed();
            }
            return 0;
        }

        /** Delivers the first frames of what is subscribed, published and not paused, once per subscription. */
        private void subscribed() {
            LMRemoteStreamKey k = podKey();
            if (subVideo && podVideo && !videoPaused && !videoDecoded) {
                videoDecoded = true;
                LMVideoFrameInfo info = new LMVideoFrameInfo(VIDEO_WIDTH, VIDEO_HEIGHT, 0);
                post(h -> h.onStreamSubscribed(k, LMConstants.SUBSCRIBE_STATE_SUCCESS, new LMSubscribeConfig(true, subAudio)));
                post(h -> h.onRemoteVideoStateChanged(k, LMConstants.REMOTE_VIDEO_STATE_DECODING,
                        LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_INTERNAL));
                post(h -> h.onFirstRemoteVideoFrameDecoded(k, info));
                post(h -> h.onRemoteVideoSizeChanged(k, info));
                render();
            }
            if (subAudio && podAudio && !audioPaused && player == null) {
                player = new LMAudioPlayer(0);
                player.setRemoteAudioPlaybackVolume(volume);
                if (player.setup(48000, 16, 2, PLAYOUT_FRAME_BYTES) == 0) {
                    player.play();
                }
                LMAudioFrameInfo info = new LMAudioFrameInfo(48000, 2, 16, PLAYOUT_FRAME_BYTES, 10);
                post(h -> h.onFirstRemoteAudioFrame(k, info));
            }
        }

        /** Draws the decoded frame (a plain grey picture) into the remote canvas, once. */
        private void render() {
            if (!videoDecoded || videoRendered || canvas == null) {
                return;
            }
            videoRendered = true;
            SurfaceHolder holder = canvas.getHolder();
            Canvas c = holder.lockCanvas();
            if (c != null) {
                c.drawColor(Color.DKGRAY);
                holder.unlockCanvasAndPost(c);
            }
            LMRemoteStreamKey k = podKey();
            post(h -> h.onFirstRemoteVideoFrameRendered(k, new LMVideoFrameInfo(VIDEO_WIDTH, VIDEO_HEIGHT, 0)));
        }

        synchronized void setCanvas(SurfaceView view) {
            canvas = view;
            if (podUid != null) {
                render();
            }
        }

        synchronized int setVolume(int value) {
            volume = value;
            if (player != null) {
                player.setRemoteAudioPlaybackVolume(value);
            }
            return 0;
        }

        private void stopAudio() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public synchronized void podJoined(String uid) {
            if (pod == null) {
                return;
            }
            podUid = uid;
            LMRemoteStreamKey k = podKey();
            int elapsed = (int) (System.currentTimeMillis() - joinedAt);
            post(h -> h.onUserJoined(k, elapsed));
        }

        @Override
        public synchronized void podStreamPublished(String uid, boolean video, boolean audio) {
            if (pod == null || !uid.equals(podUid)) {
                return;
            }
            podVideo = video;
            podAudio = audio;
            int type = video && audio ? LMConstants.MEDIA_STREAM_TYPE_BOTH
                    : video ? LMConstants.MEDIA_STREAM_TYPE_VIDEO : LMConstants.MEDIA_STREAM_TYPE_AUDIO;
            LMRemoteStreamKey k = podKey();
            LMMediaStreamInfo info = new LMMediaStreamInfo(uid, 0, false,
                    video ? Collections.singletonList(new LMVideoStreamDescription()) : Collections.emptyList());
            post(h -> h.onUserPublishStream(k, type, info));
            subscribed();
        }

        @Override
        public synchronized void podMessage(String uid, String text) {
            if (pod != null) {
                LMRemoteStreamKey k = new LMRemoteStreamKey(local.roomId, uid);
                post(h -> h.onUserMessageReceived(k, text));
            }
        }

        @Override
        public synchronized void podBinaryMessage(String uid, byte[] data) {
            if (pod != null) {
                LMRemoteStreamKey k = new LMRemoteStreamKey(local.roomId, uid);
                post(h -> h.onUserBinaryMessageReceived(k, data));
            }
        }

        @Override
        public synchronized void podLeft(String uid, int reason) {
            if (pod == null || !uid.equals(podUid)) {
                return;
            }
            LMRemoteStreamKey k = podKey();
            stopAudio();
            podUid = null;
            podVideo = podAudio = videoDecoded = videoRendered = false;
            post(h -> h.onUserUnPublishStream(k, LMConstants.MEDIA_STREAM_TYPE_BOTH,
                    LMConstants.STREAM_REMOVE_REASON_UNPUBLISH));
            post(h -> h.onUserLeave(k, reason));
        }
    }
}
