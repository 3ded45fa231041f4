// Stand-in for the cloud pod that runs the game: the far end of a session's media streams and data channel.
package standin.cloud;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevel;
import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevelResp;
import cg.protocol.CgProtocolMsgAv.MsgAVOutputType;
import cg.protocol.CgProtocolMsgBusiness.Action;
import cg.protocol.CgProtocolMsgBusiness.BusinessAppManager;
import cg.protocol.CgProtocolMsgBusiness.BusinessAudioZone;
import cg.protocol.CgProtocolMsgBusiness.BusinessAutoRecycleTimeClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessAutoRecycleTimePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessBackgroundAppClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessBackgroundAppPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessClipboard;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlChange;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlChangeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlNotify;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlPlayerUpdate;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlRoleType;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlStart;
import cg.protocol.CgProtocolMsgBusiness.BusinessDelayTestClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessDelayTestPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessDisplayPolicyClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessDisplayPolicyPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessFileChannelClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessFileChannelPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessFocusWindowClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessFocusWindowPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessKeepAliveTimeClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessLocationClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannelBinary;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgCountDown;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgResetCountDownClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgResetCountDownPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessOrientationClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStreamChange;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStreamChangeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenRecordClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenRecordPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenshotClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenshotPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionCloseClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionClosePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionMode;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionModeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessStartUpClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessStreamControlClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserProfileClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserProfilePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserStatusClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserStatusPod;
import cg.protocol.CgProtocolMsgBusiness.MsgBusinessType;
import cg.protocol.CgProtocolMsgBusiness.SeiList;
import cg.protocol.CgProtocolMsgBusiness.SeiNode;
import cg.protocol.CgProtocolMsgBusiness.SeiType;
import cg.protocol.CgProtocolMsgCommon.Device;
import cg.protocol.CgProtocolMsgCommon.MsgDeviceType;
import cg.protocol.CgProtocolMsgCommon.MsgRawType;
import cg.protocol.CgProtocolMsgCommon.RawBinary;
import cg.protocol.CgProtocolMsgCommon.RawString;
import cg.protocol.CgProtocolMsgIme.IMEControl;
import cg.protocol.CgProtocolMsgIme.IMEData;
import cg.protocol.CgProtocolMsgIme.MsgIMEType;
import cg.protocol.CgProtocolMsgIo.InputCursorPos;
import cg.protocol.CgProtocolMsgIo.InputGCGamepad;
import cg.protocol.CgProtocolMsgIo.InputKeyARM;
import cg.protocol.CgProtocolMsgIo.InputKeyboard;
import cg.protocol.CgProtocolMsgIo.InputMouseKey;
import cg.protocol.CgProtocolMsgIo.InputMouseMoveV2;
import cg.protocol.CgProtocolMsgIo.InputMouseWheel;
import cg.protocol.CgProtocolMsgIo.InputTouchARMArray;
import cg.protocol.CgProtocolMsgIo.InputTouchArray;
import cg.protocol.CgProtocolMsgIo.MsgInputType;
import cg.protocol.CgProtocolMsgSensor.MsgSensorType;
import cg.protocol.CgProtocolMsgSensor.SensorData;

import com.google.protobuf.ByteString;
import com.google.protobuf.Int32Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import com.volcengine.cloudcore.common.pb.Protocol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pod per session, found by room id. Everything it does runs on its own thread, in order:
 * joining and publishing to an attached client, parsing the client's data-channel messages
 * (JSON with "command", or the CG header and a protobuf body), recording them and answering
 * where the client waits for an answer.
 */
public final class Pod {

    /** The client side of a room, implemented by the engine stand-ins (RTC, LM native). */
    public interface Link {
        void podJoined(String podUid);

        void podStreamPublished(String podUid, boolean video, boolean audio);

        void podMessage(String podUid, String text);

        void podBinaryMessage(String podUid, byte[] data);

        void podLeft(String podUid, int reason);

        /** SEI carried on the pod's video stream. */
        default void podSeiMessage(String podUid, byte[] data) {
        }

        /** The network between pod and client went down (up false) or came back. */
        default void podLinkChanged(boolean up) {
        }
    }

    /** The message channel's protocol version the pod speaks (binary messages need 20231024). */
    public static final String MESSAGE_CHANNEL_VERSION = "20231024";
    /** Exit code the status query reports after the pod closed the session normally. */
    public static final int EXIT_CODE_RELEASED_NORMAL = 0x310;
    private static final long SNIFFER_INTERVAL_MS = 1000;

    private static final Map<String, Pod> ROOMS = new ConcurrentHashMap<>();

    private final String roomId;
    private final String podUserId;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private final List<byte[]> clientSei = new CopyOnWriteArrayList<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> pendingAcks = new ConcurrentHashMap<>();
    private final List<String> acked = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> controls = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> sensorSwitches = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> injectionSwitches = new ConcurrentHashMap<>();
    private final Map<Boolean, AtomicLong> mediaBytes = new ConcurrentHashMap<>();
    private final List<String> displays = new CopyOnWriteArrayList<>();
    private final ExecutorService thread;
    private final ScheduledExecutorService timer;
    private ScheduledFuture<?> sniffer;
    private volatile Thread podThread;
    private volatile boolean ended;
    private volatile int exitCode;
    private volatile boolean clientSpeaksPb = true;
    private volatile boolean channelReady;
    private volatile boolean clientVideo;
    private volatile boolean clientAudio;
    private volatile int videoWidth = 720;
    private volatile int videoHeight = 1280;
    private volatile int videoFps = 30;
    private volatile int videoKbps = 4000;
    private volatile int rttMs = 20;
    private volatile float lossRate;
    // state the client sets and queries
    private volatile int autoRecycleSeconds = 300;
    private volatile int idleReminderSeconds = 60;
    private volatile List<String> userProfilePaths = new ArrayList<>();
    private volatile String foregroundApp = "com.standin.game";
    private volatile int sessionMode;
    private volatile int streamStatus;
    private volatile int navigationBar = 1;
    private volatile int userStatus = 1;
    private volatile long keepAliveMinutes = 5;
    private volatile int frameIndex;
    private volatile String player = "";
    // the pod's app acknowledges channel messages
    private volatile boolean acknowledging = true;
    // the pod's files (path -> content), and its object store and file server on loopback
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer fileServer;

    private static final class Token {
        final String uid;
        final long expiresAt;

        Token(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private Pod(String roomId, String podUserId) {
        this.roomId = roomId;
        this.podUserId = podUserId;
        this.thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pod-" + roomId);
            t.setDaemon(true);
            podThread = t;
            return t;
        });
        this.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pod-timer-" + roomId);
            t.setDaemon(true);
            return t;
        });
        mediaBytes.put(true, new AtomicLong());
        mediaBytes.put(false, new AtomicLong());
    }

    /** Starts a new pod session in a room (the control plane does this on a start request). */
    public static Pod start(String roomId, String podUserId) {
        Pod pod = new Pod(roomId, podUserId);
        Pod old = ROOMS.put(roomId, pod);
        if (old != null) old.shutdown();
        return pod;
    }

    /** The pod of a room; a room no session started gets a pod of its own (accepting any token). */
    public static Pod forRoom(String roomId) {
        return ROOMS.computeIfAbsent(roomId, id -> new Pod(id, "pod_" + id));
    }

    public String roomId() {
        return roomId;
    }

    public String podUserId() {
        return podUserId;
    }

    // ---- session: tokens, stream, link, end ----

    /** Issues an RTC token for a client user of this room, valid for ttlMs. */
    public String issueToken(String clientUid, long ttlMs) {
        String token = "rtc-" + UUID.randomUUID();
        tokens.put(token, new Token(clientUid, System.currentTimeMillis() + ttlMs));
        return token;
    }

    /** A pod the control plane issued tokens for admits only holders of a live token of their own. */
    public boolean acceptsToken(String clientUid, String token) {
        if (tokens.isEmpty()) return true;
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.uid.equals(clientUid) && t.expiresAt > System.currentTimeMillis();
    }

    /** When a token runs out (ms since the epoch), 0 for a token this pod did not issue. */
    public long tokenExpiresAt(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null ? 0 : t.expiresAt;
    }

    public void setStream(int width, int height, int fps, int kbps) {
        videoWidth = width;
        videoHeight = height;
        videoFps = fps;
        videoKbps = kbps;
    }

    public int videoWidth() {
        return videoWidth;
    }

    public int videoHeight() {
        return videoHeight;
    }

    public int videoFps() {
        return videoFps;
    }

    public int videoKbps() {
        return videoKbps;
    }

    /** The network between pod and client, as the engine stand-ins report it. */
    public void setLinkQuality(int rttMs, float lossRate) {
        this.rttMs = rttMs;
        this.lossRate = lossRate;
    }

    /** The network between pod and client goes down or comes back, as the engine stand-ins report it. */
    public void setLinkUp(boolean up) {
        post(() -> {
            for (Link l : links) l.podLinkChanged(up);
        });
    }

    public int rttMs() {
        return rttMs;
    }

    public float lossRate() {
        return lossRate;
    }

    /**
     * Whether the pod answers in protobuf (the client's start request said it supports it) or in
     * JSON; the client reads both.
     */
    public void setClientSpeaksPb(boolean pb) {
        clientSpeaksPb = pb;
    }

    public boolean ended() {
        return ended;
    }

    /** What the status query reports: 0 while the session runs. */
    public int exitCode() {
        return exitCode;
    }

    public String foregroundApp() {
        return foregroundApp;
    }

    /** Runs a task on the pod's thread, after everything queued before it. */
    public void post(Runnable task) {
        thread.execute(task);
    }

    /** Runs a task on the pod's thread: now when called there, else queued. */
    private void onPodThread(Runnable task) {
        if (Thread.currentThread() == podThread) task.run();
        else post(task);
    }

    /** Waits until everything queued on the pod's thread so far has run. */
    public void drain() {
        if (Thread.currentThread() == podThread) return;
        CountDownLatch done = new CountDownLatch(1);
        thread.execute(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void attach(Link link) {
        post(() -> {
            if (ended) return;
            links.add(link);
            link.podJoined(podUserId);
            link.podStreamPublished(podUserId, true, true);
            for (String display : displays) {
                link.podJoined(display);
                link.podStreamPublished(display, true, true);
            }
            startSniffer();
        });
    }

    /** A further display of a multi-display pod: its own user in the room, publishing its own stream. */
    public void addDisplay(String displayUid) {
        displays.add(displayUid);
    }

    public List<String> displays() {
        return new ArrayList<>(displays);
    }

    public void detach(Link link) {
        onPodThread(() -> {
            links.remove(link);
            if (links.isEmpty()) stopSniffer();
        });
    }

    /** Ends the session: the pod's session-close message with this reason, then the pod leaves. */
    public void endSession(int reason) {
        post(() -> {
            if (ended) return;
            if (clientSpeaksPb) {
                sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessSessionClose_VALUE,
                        BusinessSessionClosePod.newBuilder().setReasonValue(reason).build());
            } else {
                sendJson(8, new JSONObject(mapOf("reason", reason)));
            }
            close(EXIT_CODE_RELEASED_NORMAL);
        });
    }

    /** The pod goes away without a word (a crash); the status query then reports exitCode. */
    public void vanish(int exitCode) {
        post(() -> {
            if (!ended) close(exitCode);
        });
    }

    private void close(int code) {
        ended = true;
        exitCode = code;
        stopSniffer();
        stopFileServer();
        for (Link l : links) l.podLeft(podUserId, 0);
        links.clear();
    }

    private void shutdown() {
        post(() -> close(EXIT_CODE_RELEASED_NORMAL));
        timer.shutdown();
    }

    // ---- from the client ----

    public void fromClient(String clientUid, byte[] data) {
        post(() -> handleBinary(clientUid, data));
    }

    public void fromClient(String clientUid, String text) {
        post(() -> handleText(clientUid, text));
    }

    /** The client's SEI, carried on its published video. */
    public void fromClientSei(String clientUid, byte[] data) {
        clientSei.add(data);
    }

    /** Media the client pushes on its published streams. */
    public void fromClientMedia(String clientUid, boolean video, int bytes) {
        mediaBytes.get(video).addAndGet(bytes);
    }

    public void clientPublished(String clientUid, boolean video, boolean audio) {
        clientVideo = video;
        clientAudio = audio;
    }

    public boolean clientPublishes(boolean video) {
        return video ? clientVideo : clientAudio;
    }

    public long clientMediaBytes(boolean video) {
        return mediaBytes.get(video).get();
    }

    public List<byte[]> clientSei() {
        return new ArrayList<>(clientSei);
    }

    /**
     * What the pod got from clients, in order: parsed protobuf messages (MessageLite), JSON
     * messages (JSONObject, the data packet with its "event_data" parsed where it is JSON), and
     * what it could not parse as it came (byte[] or String).
     */
    public List<Object> received() {
        return new ArrayList<>(received);
    }

    /** The received messages of one type, in order. */
    public <T> List<T> receivedOf(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : received) {
            if (type.isInstance(o)) out.add(type.cast(o));
        }
        return out;
    }

    /** Message-channel ids the client acknowledged. */
    public List<String> acknowledged() {
        return new ArrayList<>(acked);
    }

    // ---- to the client ----

    /** A multi-user room's roles at the start: the client's role and the players (none leaves it unsaid). */
    public void startControl(BusinessControlRoleType role, String... players) {
        post(() -> sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessControlStart_VALUE,
                BusinessControlStart.newBuilder().setRole(role).setResult(0).addAllPlayers(List.of(players)).build()));
    }

    /** The pod's idle countdown: the session ends in countDown seconds unless the user acts. */
    public void remindIdle(int countDown) {
        post(() -> sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessNoActionCountDown_VALUE,
                BusinessMsgCountDown.newBuilder().setStatus(1).setCountDown(countDown).build()));
    }

    /** The pod's app sends a text message: it arrives as the message channel's incoming message. */
    public void sendToClient(String text) {
        post(() -> sendChannelText(0, UUID.randomUUID().toString(), text, ""));
    }

    /** The pod's app sends a binary message: it arrives as the message channel's incoming binary message. */
    public void sendToClient(byte[] data) {
        byte[] copy = data.clone();
        post(() -> {
            String mid = UUID.randomUUID().toString();
            pendingAcks.put(mid, mid);
            sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessBinaryMsgChannel_VALUE,
                    BusinessMsgChannelBinary.newBuilder().setType(8).setUserId(podUserId)
                            .setVersion(MESSAGE_CHANNEL_VERSION).setDestUserId(clientUid())
                            .setPayload(BusinessMsgChannelBinary.MsgChannelMsg.newBuilder().setMid(mid)
                                    .setData(ByteString.copyFrom(copy)).setTimeMs(System.currentTimeMillis()))
                            .build());
        });
    }

    /** The pod's app stops (false) or goes on (true) acknowledging the client's channel messages. */
    public void setAcknowledging(boolean on) {
        acknowledging = on;
    }

    /** The pod's app tells the client its message channel went offline (false) or is online again (true). */
    public void sendChannelState(boolean online) {
        post(() -> sendChannelText(5, UUID.randomUUID().toString(), "{\"state\":" + (online ? 1 : 2) + "}", ""));
    }

    /** One heartbeat of the pod's message channel (the pod's app sends one every 2 s while it runs). */
    public void sendChannelHeartbeat() {
        post(() -> sendChannelText(6, UUID.randomUUID().toString(), "", ""));
    }

    /** Text copied on the pod: its clipboard goes to the client, each item URL-encoded. */
    public void copyToClipboard(String text) {
        post(() -> sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessClipboard_VALUE, BusinessClipboard
                .newBuilder().addClipData(URLEncoder.encode(text, StandardCharsets.UTF_8))
                .setMimeType("text/plain").build()));
    }

    /** Puts a file on the pod, at an absolute path. */
    public void putFile(String path, byte[] data) {
        files.put(path, data.clone());
    }

    /** The file at a path on the pod, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** The pod sends one of its files to the client, which fetches it as it fetches a pulled file. */
    public void offerFile(String path, Map<String, String> options) {
        post(() -> {
            byte[] data = files.get(path);
            int slash = path.lastIndexOf('/');
            sendFileEvent(16, BusinessFileChannelPod.Carries.newBuilder().setFolder(path.substring(0, slash))
                    .setName(path.substring(slash + 1)).setMd5(md5(data)).putAllOptions(options)
                    .setResult(Int32Value.of(0)));
        });
    }

    /** Sends a protobuf message in the CG wire format. */
    public void sendPb(int mainType, int subType, MessageLite message) {
        sendRaw(Protocol.generatePacket(false, (short) 1, (short) mainType, (short) subType, message.toByteArray()));
    }

    /** Sends a JSON message {"command": command, "data": data}. */
    public void sendJson(int command, Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put("command", command);
            json.put("data", data);
            sendRaw(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sends bytes as they are, on the data channel. */
    public void sendRaw(byte[] data) {
        byte[] copy = data.clone();
        onPodThread(() -> {
            for (Link l : links) l.podBinaryMessage(podUserId, copy);
        });
    }

    /** Sends text as it is, on the data channel. */
    public void sendRaw(String text) {
        onPodThread(() -> {
            for (Link l : links) l.podMessage(podUserId, text);
        });
    }

    /** Sends SEI on the pod's video stream. */
    public void sendSei(byte[] data) {
        byte[] copy = data.clone();
        onPodThread(() -> {
            for (Link l : links) l.podSeiMessage(podUserId, copy);
        });
    }

    // ---- the file channel ----

    /** Pod result of a file request for a file the pod does not have (the client reads it as -1). */
    public static final int FILE_RESULT_NOT_FOUND = 1;

    // on the pod thread: client actions 0 where to upload a pushed file, 1 fetch the upload into the
    // folder, 19 ask for a file, 16 upload it where the client can fetch it; 8 and 24 stop a push or pull
    private void fileChannel(BusinessFileChannelClient c) {
        BusinessFileChannelClient.Carries in = c.getCarries();
        String path = in.getFolder() + "/" + in.getName();
        BusinessFileChannelPod.Carries.Builder out = BusinessFileChannelPod.Carries.newBuilder()
                .setFolder(in.getFolder()).setName(in.getName()).setMd5(in.getMd5()).setResult(Int32Value.of(0));
        if (c.getAction() == 0) {
            String object = in.getMd5() + "/" + in.getName();
            sendFileEvent(0, out.setCloudStorage(BusinessFileChannelPod.Carries.CloudStorage.newBuilder()
                    .setEndpoint(fileServerUrl()).setBucket("pod-files").setObject(object).setRegion("local")
                    .setAk("pod-ak").setSk("pod-sk").setSecurityToken("pod-token")));
        } else if (c.getAction() == 1) {
            byte[] data = objects.remove("/pod-files/" + in.getMd5() + "/" + in.getName());
            if (data == null) {
                sendFileEvent(1, out.setResult(Int32Value.of(FILE_RESULT_NOT_FOUND)));
                return;
            }
            files.put(path, data);
            sendFileEvent(1, out.clone().setProgress(Int32Value.of(100)));
            sendFileEvent(2, out);
        } else if (c.getAction() == 19) {
            byte[] data = files.get(path);
            if (data == null) out.setResult(Int32Value.of(FILE_RESULT_NOT_FOUND));
            else out.setMd5(md5(data));
            sendFileEvent(16, out);
        } else if (c.getAction() == 16) {
            byte[] data = files.get(path);
            if (data == null) {
                sendFileEvent(18, out.setResult(Int32Value.of(FILE_RESULT_NOT_FOUND)));
                return;
            }
            String object = "/pulled/" + UUID.randomUUID() + "/" + in.getName();
            objects.put(object, data);
            sendFileEvent(17, out.clone().setProgress(Int32Value.of(100)));
            sendFileEvent(18, out.setUrl(fileServerUrl() + object));
        }
    }

    private void sendFileEvent(int action, BusinessFileChannelPod.Carries.Builder carries) {
        sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessFileChannel_VALUE,
                BusinessFileChannelPod.newBuilder().setAction(action).setCarries(carries).build());
    }

    // on the pod thread: the pod's object store and file server, started on first use; PUT stores an
    // object when signed with the credentials handed out at action 0, GET serves one
    private String fileServerUrl() {
        if (fileServer == null) {
            try {
                fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            fileServer.createContext("/", this::serveFile);
            fileServer.start();
        }
        return "http://127.0.0.1:" + fileServer.getAddress().getPort();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String object = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        if ("PUT".equals(exchange.getRequestMethod())) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only the access key and region named in the Authorization header and the security
            // token are checked here, and the signature itself is never verified. An object store
            // that takes signed requests of this form recomputes the signature and refuses a
            // request whose signature does not match.
            if (auth == null || !auth.contains("Credential=pod-ak/") || !auth.contains("/local/")
                    || !"pod-token".equals(exchange.getRequestHeaders().getFirst("X-Security-Token"))) {
                exchange.sendResponseHeaders(403, -1);
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    objects.put(object, in.readAllBytes());
                }
                exchange.sendResponseHeaders(200, -1);
            }
        } else {
            byte[] data = objects.get(object);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }
        exchange.close();
    }

    private void stopFileServer() {
        if (fileServer != null) {
            fileServer.stop(0);
            fileServer = null;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the wire protocol ----

    private interface Parser {
        MessageLite parse(byte[] data) throws InvalidProtocolBufferException;
    }

    private static final Map<Integer, Parser> PARSERS = new HashMap<>();

    private static void parser(int mainType, int subType, Parser parser) {
        PARSERS.put(mainType << 16 | subType, parser);
    }

    static {
        int b = MsgType.MsgBusiness_VALUE;
        parser(b, MsgBusinessType.MsgBusinessOrientation_VALUE, BusinessOrientationClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessSessionClose_VALUE, BusinessSessionCloseClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessAutoRecycleTime_VALUE, BusinessAutoRecycleTimeClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessUserProfile_VALUE, BusinessUserProfileClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessBackgroundApp_VALUE, BusinessBackgroundAppClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessScreenshot_VALUE, BusinessScreenshotClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessFocusWindow_VALUE, BusinessFocusWindowClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessLocation_VALUE, BusinessLocationClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessMsgChannel_VALUE, BusinessMsgChannel::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessBinaryMsgChannel_VALUE, BusinessMsgChannelBinary::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessScreenRecord_VALUE, BusinessScreenRecordClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessDisplayPolicy_VALUE, BusinessDisplayPolicyClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessFileChannel_VALUE, BusinessFileChannelClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessClipboard_VALUE, BusinessClipboard::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessUserStatus_VALUE, BusinessUserStatusClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessControlChange_VALUE, BusinessControlChange::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessControlNotify_VALUE, BusinessControlNotify::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessSessionMode_VALUE, BusinessSessionMode::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessPodStreamChange_VALUE, BusinessPodStreamChange::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessResetCountDown_VALUE, BusinessMsgResetCountDownClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessDelayTest_VALUE, BusinessDelayTestClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessKeepAliveTime_VALUE, BusinessKeepAliveTimeClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessAppManager_VALUE, BusinessAppManager::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessStartUp_VALUE, BusinessStartUpClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessStreamControl_VALUE, BusinessStreamControlClient::parseFrom);
        parser(b, MsgBusinessType.MsgBusinessAudioZone_VALUE, BusinessAudioZone::parseFrom);
        int in = MsgType.MsgInput_VALUE;
        parser(in, MsgInputType.MsgInputTouch_VALUE, InputTouchArray::parseFrom);
        parser(in, MsgInputType.MsgInputTouchARM_VALUE, InputTouchARMArray::parseFrom);
        parser(in, MsgInputType.MsgInputGCGamePad_VALUE, InputGCGamepad::parseFrom);
        parser(in, MsgInputType.MsgInputKeyARM_VALUE, InputKeyARM::parseFrom);
        parser(in, MsgInputType.MsgInputMouseMove_VALUE, InputMouseMoveV2::parseFrom);
        parser(in, MsgInputType.MsgInputMouseKey_VALUE, InputMouseKey::parseFrom);
        parser(in, MsgInputType.MsgInputMouseWheel_VALUE, InputMouseWheel::parseFrom);
        parser(in, MsgInputType.MsgInputCursorPos_VALUE, InputCursorPos::parseFrom);
        parser(in, MsgInputType.MsgInputKeyboardKey_VALUE, InputKeyboard::parseFrom);
        parser(MsgType.MsgIME_VALUE, MsgIMEType.MsgIMEData_VALUE, IMEData::parseFrom);
        parser(MsgType.MsgIME_VALUE, MsgIMEType.MsgIMEControl_VALUE, IMEControl::parseFrom);
        parser(MsgType.MsgSensors_VALUE, MsgSensorType.MsgSensorData_VALUE, SensorData::parseFrom);
        parser(MsgType.MsgDevice_VALUE, MsgDeviceType.MsgDevicePlugin_VALUE, Device::parseFrom);
        parser(MsgType.MsgDevice_VALUE, MsgDeviceType.MsgDeviceUnplug_VALUE, Device::parseFrom);
        parser(MsgType.MsgAVOutput_VALUE, MsgAVOutputType.MsgAVOutputVideoFormatLevel_VALUE, AVVideoFormatLevel::parseFrom);
        parser(MsgType.MsgRaw_VALUE, MsgRawType.MsgRawString_VALUE, RawString::parseFrom);
        parser(MsgType.MsgRaw_VALUE, MsgRawType.MsgRawBinary_VALUE, RawBinary::parseFrom);
    }

    // on the pod thread
    private void handleBinary(String clientUid, byte[] data) {
        int headerLength = Protocol.CG_HEADER_PROTOCOL_LEN[5];
        if (data.length < headerLength || ByteBuffer.wrap(data).getLong() != Protocol.MAGIC) {
            received.add(data);
            return;
        }
        ByteBuffer header = ByteBuffer.wrap(data);
        header.position(Protocol.CG_HEADER_PROTOCOL_LEN[2]);
        int mainType = header.getShort();
        int subType = header.getShort();
        byte[] payload = new byte[data.length - headerLength];
        System.arraycopy(data, headerLength, payload, 0, payload.length);
        Parser parser = PARSERS.get(mainType << 16 | subType);
        MessageLite message = null;
        try {
            message = parser == null ? null : parser.parse(payload);
        } catch (InvalidProtocolBufferException e) {
            message = null;
        }
        if (message == null) {
            received.add(data);
            return;
        }
        received.add(message);
        answer(clientUid, message);
    }

    // on the pod thread
    private void handleText(String clientUid, String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            received.add(text);
            return;
        }
        int command = json.optInt("command", json.optInt("event", -1));
        Object eventData = json.opt("event_data");
        if (eventData instanceof String && ((String) eventData).startsWith("{")) {
            try {
                json.put("event_data", new JSONObject((String) eventData));
            } catch (JSONException ignored) {
                // left as the string it came as
            }
        }
        received.add(json);
        if (command == 21 && json.opt("event_data") instanceof JSONObject) {
            JSONObject p = json.optJSONObject("event_data");
            JSONObject m = p.optJSONObject("message");
            channelMessage(p.optInt("type"), p.optString("ack_id"), m == null ? "" : m.optString("mid"));
        } else if (command == 7) {
            clientClosed();
        } else if (command == 0 && json.optJSONObject("extra_data") != null
                && json.optJSONObject("extra_data").optInt("check_id") != 0) {
            delaySei("", json.optJSONObject("extra_data").optInt("check_id"));
        } else if (command == 0xff && json.opt("event_data") instanceof JSONObject) {
            JSONObject e = json.optJSONObject("event_data");
            String checkId = e.optString("check_id", e.optString("checkId"));
            delaySei(checkId, 0);
        } else if (json.opt("event_data") instanceof JSONObject) {
            try {
                answerJson(clientUid, command, json.getJSONObject("event_data"));
            } catch (JSONException ignored) {
                // a reply only ever puts plain values
            }
        }
    }

    // on the pod thread: JSON commands the client waits on
    private void answerJson(String clientUid, int command, JSONObject request) throws JSONException {
        int action = request.optInt("action");
        if (command == 53) {
            // user control: 1 query one user, 2 query all, 3 set one
            String userId = request.optString("userId", clientUid);
            if (action == 3 && request.has("enable")) controls.put(userId, request.getBoolean("enable"));
            controls.putIfAbsent(clientUid, true);
            org.json.JSONArray states = new org.json.JSONArray();
            for (Map.Entry<String, Boolean> e : controls.entrySet()) {
                if (action == 2 || e.getKey().equals(userId)) {
                    states.put(new JSONObject().put("userId", e.getKey()).put("enable", e.getValue()));
                }
            }
            JSONObject reply = new JSONObject().put("command", 53).put("action", action).put("callUserId", clientUid)
                    .put("code", 0).put("msg", "").put("data", states.toString());
            sendRaw(reply.toString());
        } else if (command == 55 || command == 56) {
            // sensor or location switch (55), stream injection (56): 0 sets, others query
            Map<Integer, Boolean> switches = command == 55 ? sensorSwitches : injectionSwitches;
            int type = request.optInt("type");
            if (action == 0) switches.put(type, request.optBoolean("enable"));
            JSONObject reply = new JSONObject().put("action", action).put("callUserId", clientUid)
                    .put("current", clientUid).put("type", type)
                    .put("enable", switches.getOrDefault(type, false)).put("code", 0).put("msg", "");
            sendJson(command + 1, reply);
        } else {
            answerPodControlJson(clientUid, command, action, request);
        }
    }

    // on the pod thread: the pod-control commands of a JSON client (a cloud phone)
    private void answerPodControlJson(String clientUid, int command, int action, JSONObject request)
            throws JSONException {
        if (command == 6) {
            // app manager: 1 launch, 0 close
            String pkg = request.optString("game_pkg");
            if (action != 0) foregroundApp = pkg;
            else if (pkg.equals(foregroundApp)) foregroundApp = "";
        } else if (command == 22) {
            // the client's app went to the background (0) or the foreground (1); answered as command 23
            int to = request.optInt("reason");
            sendJson(23, new JSONObject().put("from", userStatus).put("current", to));
            userStatus = to;
        } else if (command == 24) {
            // auto-recycle time: 0 sets, 1 queries
            if (action == 0) autoRecycleSeconds = request.optInt("duration");
            sendJson(24, new JSONObject().put("callUserId", clientUid).put("action", action).put("result", 0)
                    .put("current", autoRecycleSeconds));
        } else if (command == 25) {
            // user profile paths: 25 sets (result 1 is success), 26 queries
            List<String> paths = new ArrayList<>();
            org.json.JSONArray list = request.optJSONArray("path_list");
            for (int i = 0; list != null && i < list.length(); i++) paths.add(list.getString(i));
            userProfilePaths = paths;
            sendJson(25, new JSONObject().put("result", 1).put("type", 0));
        } else if (command == 26) {
            sendJson(26, new JSONObject().put("user_profile_path", new org.json.JSONArray(userProfilePaths)));
        } else if (command == 23) {
            // keep-alive time: 0 sets, 1 queries; answered as command 58
            if (request.optInt("alive") == 0) keepAliveMinutes = request.optLong("time");
            sendJson(58, new JSONObject().put("callUserId", clientUid).put("action", request.optInt("alive"))
                    .put("result", 0).put("current", keepAliveMinutes));
        } else if (command == 31) {
            sendJson(31, new JSONObject().put("save_path", "/sdcard/Pictures/Screenshots/"
                    + request.optInt("sequence") + ".png").put("download_url", "").put("result", 0));
        } else if (command == 38) {
            // record status: 2 started, 1 ended and saved on the pod
            boolean start = "start".equals(request.optString("action"));
            sendJson(38, new JSONObject().put("status", start ? 2 : 1)
                    .put("save_path", start ? "" : "/sdcard/Movies/record.mp4").put("download_url", ""));
        } else if (command == 35) {
            // focused window: answered as command 34, its fields at the top
            sendRaw(new JSONObject().put("command", 34).put("result", 0).put("appPackageName", foregroundApp)
                    .toString());
        } else if (command == 42) {
            // display policy of the navigation bar: 0 sets, 1 queries; fields at the top
            if (action == 0) navigationBar = request.optInt("status");
            sendRaw(new JSONObject().put("command", 42).put("display_content", 1).put("status", navigationBar)
                    .put("reason", 0).toString());
        }
    }

    // on the pod thread: the pod's answers to what the client waits on
    private void answer(String clientUid, MessageLite m) {
        int b = MsgType.MsgBusiness_VALUE;
        if (m instanceof BusinessMsgChannel) {
            BusinessMsgChannel c = (BusinessMsgChannel) m;
            channelMessage(c.getType(), c.getAckId(), c.getPayload().getMid());
        } else if (m instanceof BusinessMsgChannelBinary) {
            BusinessMsgChannelBinary c = (BusinessMsgChannelBinary) m;
            if (c.getType() == 8 && acknowledging) {
                sendPb(b, MsgBusinessType.MsgBusinessBinaryMsgChannel_VALUE, BusinessMsgChannelBinary.newBuilder()
                        .setType(108).setUserId(podUserId).setVersion(MESSAGE_CHANNEL_VERSION)
                        .setDestUserId(clientUid()).setAckId(c.getPayload().getMid()).build());
            } else if (c.getType() == 108 && pendingAcks.remove(c.getAckId()) != null) {
                acked.add(c.getAckId());
            }
        } else if (m instanceof BusinessSessionCloseClient) {
            clientClosed();
        } else if (m instanceof BusinessAutoRecycleTimeClient) {
            BusinessAutoRecycleTimeClient c = (BusinessAutoRecycleTimeClient) m;
            if (c.getAction() == Action.Set) {
                if (c.getType() == 2) idleReminderSeconds = c.getDurationCountdown();
                else autoRecycleSeconds = c.getDurationSeconds();
            }
            sendPb(b, MsgBusinessType.MsgBusinessAutoRecycleTime_VALUE, BusinessAutoRecycleTimePod.newBuilder()
                    .setType(c.getType()).setAction(c.getAction()).setResult(0)
                    .setCurrent(autoRecycleSeconds).setDurationCountdown(idleReminderSeconds).build());
        } else if (m instanceof BusinessUserProfileClient) {
            BusinessUserProfileClient c = (BusinessUserProfileClient) m;
            if (c.getAction() == Action.Set) userProfilePaths = new ArrayList<>(c.getPathList());
            sendPb(b, MsgBusinessType.MsgBusinessUserProfile_VALUE, BusinessUserProfilePod.newBuilder()
                    .setAction(c.getAction()).addAllPath(userProfilePaths).setResult(1).build());
        } else if (m instanceof BusinessScreenshotClient) {
            BusinessScreenshotClient c = (BusinessScreenshotClient) m;
            sendPb(b, MsgBusinessType.MsgBusinessScreenshot_VALUE, BusinessScreenshotPod.newBuilder()
                    .setSavePath("/sdcard/Pictures/Screenshots/" + c.getSequence() + ".png").setResult(0).build());
        } else if (m instanceof BusinessScreenRecordClient) {
            BusinessScreenRecordClient c = (BusinessScreenRecordClient) m;
            boolean start = c.getAction() == BusinessScreenRecordClient.Action.RecordStart;
            sendPb(b, MsgBusinessType.MsgBusinessScreenRecord_VALUE, BusinessScreenRecordPod.newBuilder()
                    .setStatus(start ? 2 : 1).setSavePath(start ? "" : "/sdcard/Movies/record.mp4").build());
        } else if (m instanceof BusinessFocusWindowClient) {
            sendPb(b, MsgBusinessType.MsgBusinessFocusWindow_VALUE, BusinessFocusWindowPod.newBuilder()
                    .setResult(0).setPackageName(foregroundApp).build());
        } else if (m instanceof BusinessBackgroundAppClient) {
            BusinessBackgroundAppClient c = (BusinessBackgroundAppClient) m;
            sendPb(b, MsgBusinessType.MsgBusinessBackgroundApp_VALUE, BusinessBackgroundAppPod.newBuilder()
                    .setAction(c.getAction()).setPackageName(c.getPackageName()).setResult(0).build());
        } else if (m instanceof BusinessUserStatusClient) {
            // the client's app went to the background (0) or the foreground (1)
            int to = ((BusinessUserStatusClient) m).getReason();
            sendPb(b, MsgBusinessType.MsgBusinessUserStatus_VALUE, BusinessUserStatusPod.newBuilder()
                    .setFrom(userStatus).setCurrent(to).build());
            userStatus = to;
        } else if (m instanceof BusinessDisplayPolicyClient) {
            BusinessDisplayPolicyClient c = (BusinessDisplayPolicyClient) m;
            if (c.getAction() == Action.Set) navigationBar = c.getStatusValue();
            sendPb(b, MsgBusinessType.MsgBusinessDisplayPolicy_VALUE, BusinessDisplayPolicyPod.newBuilder()
                    .setContent(c.getContent()).setStatusValue(navigationBar).build());
        } else if (m instanceof BusinessControlChange) {
            BusinessControlChange c = (BusinessControlChange) m;
            sendPb(b, MsgBusinessType.MsgBusinessControlChange_VALUE, BusinessControlChangeResp.newBuilder()
                    .setUserId(c.getUserId()).setRole(c.getRole()).setResult(0).build());
            // one player at a time: a new player takes over, a player turning viewer leaves none
            if (c.getRole() == BusinessControlRoleType.RolePlayer) player = c.getUserId();
            else if (c.getUserId().equals(player)) player = "";
            BusinessControlPlayerUpdate.Builder update = BusinessControlPlayerUpdate.newBuilder();
            if (!player.isEmpty()) update.addPlayers(player);
            sendPb(b, MsgBusinessType.MsgBusinessControlPlayerUpdate_VALUE, update.build());
        } else if (m instanceof BusinessSessionMode) {
            sessionMode = ((BusinessSessionMode) m).getSessionMode().getValue();
            sendPb(b, MsgBusinessType.MsgBusinessSessionMode_VALUE, BusinessSessionModeResp.newBuilder()
                    .setSessionMode(sessionMode).setResult(0).build());
        } else if (m instanceof BusinessPodStreamChange) {
            streamStatus = ((BusinessPodStreamChange) m).getStatus().getValue();
            sendPb(b, MsgBusinessType.MsgBusinessPodStreamChange_VALUE, BusinessPodStreamChangeResp.newBuilder()
                    .setStatus(streamStatus).setResult(0).build());
        } else if (m instanceof BusinessMsgResetCountDownClient) {
            sendPb(b, MsgBusinessType.MsgBusinessResetCountDown_VALUE, BusinessMsgResetCountDownPod.newBuilder()
                    .setStatus(((BusinessMsgResetCountDownClient) m).getStatus()).build());
        } else if (m instanceof BusinessAppManager) {
            BusinessAppManager c = (BusinessAppManager) m;
            if (c.getAction() != BusinessAppManager.AppManagerAction.AppClose) foregroundApp = c.getPackageName();
            else if (c.getPackageName().equals(foregroundApp)) foregroundApp = "";
        } else if (m instanceof BusinessDelayTestClient) {
            delaySei(((BusinessDelayTestClient) m).getCheckId(), 0);
        } else if (m instanceof InputTouchARMArray && ((InputTouchARMArray) m).getCheckId() != 0) {
            delaySei("", ((InputTouchARMArray) m).getCheckId());
        } else if (m instanceof BusinessFileChannelClient) {
            fileChannel((BusinessFileChannelClient) m);
        } else if (m instanceof IMEControl && ((IMEControl) m).getType() == IMEControl.IMEControlType.IMEAllow) {
            // the pod's keyboard takes the client's switch and says where it now stands
            sendPb(MsgType.MsgIME_VALUE, MsgIMEType.MsgIMEControl_VALUE, m);
        } else if (m instanceof AVVideoFormatLevel) {
            sendPb(MsgType.MsgAVOutput_VALUE, MsgAVOutputType.MsgAVOutputVideoFormatLevel_VALUE,
                    AVVideoFormatLevelResp.newBuilder().setLevel(((AVVideoFormatLevel) m).getLevel()).setResult(0)
                            .build());
        }
    }

    /**
     * On the pod thread: the delay test is answered on the video, in the SEI of the next frame: it
     * names the check id of a delay test, or the touch check id of the touches the frame shows.
     */
    private void delaySei(String checkId, int touchCheckId) {
        int index = ++frameIndex;
        int interval = 1000 / Math.max(1, videoFps);
        if (clientSpeaksPb) {
            BusinessDelayTestPod result = BusinessDelayTestPod.newBuilder().setCheckId(checkId)
                    .setHasTouchDelay(touchCheckId != 0).setMinCheckId(touchCheckId).setMaxCheckId(touchCheckId)
                    .setFrameIndex(index).setIntervalMs(interval).build();
            SeiList sei = SeiList.newBuilder().addSeiNode(SeiNode.newBuilder().setType(SeiType.DelayPB)
                    .setSeiData(result.toByteString())).build();
            sendSei(Protocol.generatePacket(false, (short) 1, (short) MsgType.MsgBusiness_VALUE,
                    (short) MsgBusinessType.MsgBusinessDelayTest_VALUE, sei.toByteArray()));
        } else {
            Map<String, Object> sei = mapOf("frame_index", index);
            sei.put("interval_ms", interval);
            sei.put("check_id", checkId);
            sei.put("has_touch_delay", touchCheckId != 0);
            sei.put("min_check_id", touchCheckId);
            sei.put("max_check_id", touchCheckId);
            sendSei(new JSONObject(sei).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    // on the pod thread: the message channel (types: 0 text with ack, 1 ack, 3 text, 4 sniffer,
    // 5 status, 6 heartbeat; acks of 5 and 6 are 105 and 106)
    private void channelMessage(int type, String ackId, String mid) {
        if (type == 0 && acknowledging) {
            sendChannelText(1, "", null, mid);
        } else if (type == 1) {
            if (pendingAcks.remove(ackId) != null) acked.add(ackId);
        } else if (type == 4) {
            channelReady = true;
            stopSniffer();
        }
    }

    // on the pod thread
    private void sendChannelText(int type, String mid, String text, String ackId) {
        if (type == 0) pendingAcks.put(mid, mid);
        long now = System.currentTimeMillis();
        if (clientSpeaksPb) {
            BusinessMsgChannel.Builder b = BusinessMsgChannel.newBuilder().setType(type).setUserId(podUserId)
                    .setVersion(MESSAGE_CHANNEL_VERSION).setDestUserId(clientUid()).setAckId(ackId);
            if (text != null) {
                b.setPayload(BusinessMsgChannel.MsgChannelMsg.newBuilder().setMid(mid).setText(text).setTimeMs(now));
            }
            sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessMsgChannel_VALUE, b.build());
        } else {
            Map<String, Object> packet = mapOf("type", type);
            packet.put("user_id", podUserId);
            packet.put("dest_user_id", clientUid());
            packet.put("ack_id", ackId);
            packet.put("version", MESSAGE_CHANNEL_VERSION);
            if (text != null) {
                Map<String, Object> message = mapOf("mid", mid);
                message.put("text", text);
                message.put("time", now);
                packet.put("message", new JSONObject(message));
            }
            sendJson(21, new JSONObject(packet).toString());
        }
    }

    // on the pod thread: the pod's app announces its channel until the client answers
    private void startSniffer() {
        if (sniffer != null || channelReady) return;
        String snifferId = UUID.randomUUID().toString();
        sniffer = timer.scheduleWithFixedDelay(() -> post(() -> {
            if (!channelReady && !ended && !links.isEmpty()) sendChannelText(4, "", snifferId, "");
        }), 0, SNIFFER_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void stopSniffer() {
        if (sniffer != null) {
            sniffer.cancel(false);
            sniffer = null;
        }
    }

    // on the pod thread: the client ended its session
    private void clientClosed() {
        if (!ended) {
            ended = true;
            exitCode = EXIT_CODE_RELEASED_NORMAL;
            stopSniffer();
        }
    }

    private String clientUid() {
        for (Token t : tokens.values()) return t.uid;
        return "";
    }

    private static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
