// Stand-in for the cloud control plane (a game's server): start, status, RTC token and queue over HTTP on loopback.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the requests the SDK's NetTask subclasses make, on 127.0.0.1 and a free port; the
 * SDK's HTTP setting points every control-plane host at {@link #baseUrl()}. Signatures are not
 * checked; the parameters the SDK always sends are required. Each start request starts a new
 * {@link Pod} session. With a capacity set, starts beyond it wait in a queue per game.
 */
public final class ControlPlaneServer {
    // server error codes, as ErrorCodeTransform maps them
    public static final int ERROR_PARAMETER = 3000000;
    public static final int ERROR_GAME_ID = 3530001;
    public static final int ERROR_CAPACITY = 3560007;
    public static final int ERROR_RESERVED_ID_NOT_FOUND = 3561001;
    public static final int ERROR_STILL_QUEUED = 3565004;
    public static final int ERROR_NOT_IN_QUEUE = 3565002;
    public static final int PHONE_ERROR_PRODUCT = 2000001;
    public static final int PHONE_ERROR_PARAMETER = 1000007;
    public static final int PHONE_ERROR_POD_NOT_EXIST = 11000001;

    private final HttpServer server;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, List<String>> queues = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String rtcAppId = "standin-rtc-app";
    private long tokenTtlMs = 60 * 60 * 1000L;
    private int capacity = Integer.MAX_VALUE;
    private boolean refuseTokenRenewal;
    private JSONObject lastStartRequest;
    private int streamWidth = 720;
    private int streamHeight = 1280;
    private int streamFps = 30;
    private int streamKbps = 4000;
    private String mediaProvider;
    private int displays;

    /** One started session. */
    public static final class Session {
        public final String reservedId;
        public final String userId;
        public final String gameId;
        public final int serviceType;
        public final Pod pod;
        volatile String skey;

        Session(String reservedId, String userId, String gameId, int serviceType, Pod pod, String skey) {
            this.reservedId = reservedId;
            this.userId = userId;
            this.gameId = gameId;
            this.serviceType = serviceType;
            this.pod = pod;
            this.skey = skey;
        }
    }

    public ControlPlaneServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public ControlPlaneServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the base every control-plane host maps to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** How long an RTC token the server issues stays valid. */
    public synchronized void setTokenTtl(long ms) {
        tokenTtlMs = ms;
    }

    /** Whether the game's token requests are refused (the session's token then runs out). */
    public synchronized void setRefuseTokenRenewal(boolean refuse) {
        refuseTokenRenewal = refuse;
    }

    /** How many sessions may run at once; further starts queue. */
    public synchronized void setCapacity(int sessions) {
        capacity = sessions;
    }

    /** The stream the pods of later sessions publish. */
    public synchronized void setStream(int width, int height, int fps, int kbps) {
        streamWidth = width;
        streamHeight = height;
        streamFps = fps;
        streamKbps = kbps;
    }

    /** The media provider later start replies name ("llama"/"llama20" for the LM engine); null: as asked. */
    public synchronized void setMediaProvider(String provider) {
        mediaProvider = provider;
    }

    /** How many further displays later phone pods show, listed with the main one in the start reply's media_list. */
    public synchronized void setDisplays(int count) {
        displays = count;
    }

    /** The session started last, or null. */
    public synchronized Session lastSession() {
        Session last = null;
        for (Session s : sessions.values()) last = s;
        return last;
    }

    /** The body of the last start request, or null. */
    public synchronized JSONObject lastStartRequest() {
        return lastStartRequest;
    }

    /** Every request served, as "METHOD /path?query", in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = parseQuery(rawQuery);
        String reply;
        try {
            JSONObject body = "POST".equals(method) ? readJson(exchange.getRequestBody()) : new JSONObject();
            reply = route(method, path, query, body, exchange);
        } catch (JSONException e) {
            reply = errorEnvelope(query.get("Action"), query.get("Version"), ERROR_PARAMETER, "bad request body: " + e.getMessage());
        }
        if (reply == null) {
            send(exchange, 404, "{\"msg\":\"not found\"}");
        } else {
            send(exchange, 200, reply);
        }
    }

    private synchronized String route(String method, String path, Map<String, String> query, JSONObject body,
                                      HttpExchange exchange) throws JSONException {
        String action = query.get("Action");
        String version = query.get("Version");
        switch (path) {
            case "/":
                if (!"POST".equals(method) || version == null) return null;
                if ("SDKGameStart".equals(action)) return start(1, action, version, body, false);
                if ("PodStart".equals(action)) return start(2, action, version, body, false);
                if ("AddUserQueue".equals(action)) return addUserQueue(action, version, body);
                if ("ProbeDeviceList".equals(action)) return probeTargets(action, version);
                return null;
            case "/volc/cloudgame/game/start":
                if (exchange.getRequestHeaders().getFirst("skey") == null) {
                    return errorEnvelope(action, version, ERROR_PARAMETER, "skey missing");
                }
                return start(1, action, version, body, true);
            case "/volc/cloudgame/user_queue/get":
                return queueMessage(query);
            case "/api/instance/status":
                return gameStatus(query);
            case "/api/volc/media_token":
                return gameToken(query);
            case "/openapi/sdk/cloudnative/v2/pod/get_status":
                return phoneStatus(exchange.getRequestHeaders().getFirst("Authorization"));
            case "/openapi/sdk/cloudnative/v2/get_rtc_token":
                return phoneToken(exchange.getRequestHeaders().getFirst("Authorization"));
            default:
                return null;
        }
    }

    private String start(int type, String action, String version, JSONObject body, boolean afterQueue) throws JSONException {
        lastStartRequest = body;
        String userId = body.optString("client_user_id");
        String gameId = body.optString("game_id", body.optString("custom_game_id"));
        if (userId.isEmpty()) {
            return errorEnvelope(action, version, type == 1 ? ERROR_PARAMETER : PHONE_ERROR_PARAMETER, "client_user_id missing");
        }
        if (type == 1 && gameId.isEmpty()) {
            return errorEnvelope(action, version, ERROR_GAME_ID, "game_id missing");
        }
        if (type == 2 && body.optString("product_id").isEmpty()) {
            return errorEnvelope(action, version, PHONE_ERROR_PRODUCT, "product_id missing");
        }
        List<String> queue = queues.get(gameId);
        int position = queue == null ? -1 : queue.indexOf(userId);
        boolean free = running() < capacity;
        if (!free && !afterQueue) {
            return errorEnvelope(action, version, ERROR_CAPACITY, "no pod free");
        }
        if (afterQueue && (!free || position > 0)) {
            // a queued user starts when a pod is free and nobody is ahead
            return errorEnvelope(action, version, position < 0 ? ERROR_NOT_IN_QUEUE : ERROR_STILL_QUEUED,
                    position < 0 ? "user not in queue" : "user queued at " + (position + 1));
        }
        if (queue != null) queue.remove(userId);

        String reservedId = body.optString("reserved_id");
        if (reservedId.isEmpty()) reservedId = "rsv-" + UUID.randomUUID();
        String roomId = "room-" + UUID.randomUUID();
        Pod pod = Pod.start(roomId, "pod-" + reservedId);
        pod.setStream(streamWidth, streamHeight, streamFps, streamKbps);
        for (int i = 2; i <= displays + 1; i++) pod.addDisplay(pod.podUserId() + "-display-" + i);
        JSONObject innerExtra = body.optJSONObject("inner_extra");
        pod.setClientSpeaksPb(innerExtra == null || !"false".equals(innerExtra.optString("support_pb")));
        String token = pod.issueToken(userId, tokenTtlMs);
        String skey = "skey-" + UUID.randomUUID();
        sessions.put(reservedId, new Session(reservedId, userId, gameId, type, pod, skey));

        String provider = body.optString("media_provider");
        if (!provider.equals("llama") && !provider.equals("llama20")) provider = "bytertc";
        if (mediaProvider != null) provider = mediaProvider;
        int profile = body.optInt("video_stream_profile_id", 1);
        JSONObject r = new JSONObject();
        r.put("rtc_app_id", rtcAppId);
        r.put("pod_user_id", pod.podUserId());
        r.put("room_id", roomId);
        r.put("token", token);
        r.put("media_provider", provider);
        r.put("media_app_id", rtcAppId);
        r.put("media_token", token);
        r.put("eip", "127.0.0.1");
        r.put("port", port());
        r.put("expected_rtc_idc", "");
        r.put("rtc_business_id", "");
        r.put("message_channel", "");
        r.put("lms_ip", "");
        r.put("lms_port", 0);
        if (type == 1) {
            r.put("game_pod_id", "game-pod-" + reservedId);
            r.put("stream_width", streamWidth);
            r.put("stream_height", streamHeight);
            r.put("game_rotation", streamWidth > streamHeight ? 270 : 0);
            r.put("video_stream_profile_id", profile);
            r.put("game_id", gameId);
            r.put("reserved_id", reservedId);
            r.put("skey", skey);
            r.put("game_type", "");
            r.put("media_device_id", "");
            r.put("product_id", "");
            r.put("account_id", body.optString("account_id"));
            r.put("llama_pre_join_room_data", "");
            r.put("extra", body.optJSONObject("extra") == null ? new JSONObject() : body.optJSONObject("extra"));
        } else {
            r.put("pod_id", body.optString("pod_id", "phone-pod-" + reservedId));
            r.put("width", streamWidth);
            r.put("height", streamHeight);
            if (body.has("rotation_mode")) r.put("rotation_mode", body.getString("rotation_mode"));
            r.put("videoStream_profile_id", profile);
            r.put("reserve_id", reservedId);
            r.put("s_key", skey);
            r.put("media_list", mediaList(pod));
        }
        return resultEnvelope(action, version, r);
    }

    /** The pod's displays, the main one first, each stream named "stream-N"; empty for a pod of one display. */
    private JSONArray mediaList(Pod pod) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> uids = pod.displays();
        if (uids.isEmpty()) return list;
        uids.add(0, pod.podUserId());
        for (int i = 0; i < uids.size(); i++) {
            list.put(new JSONObject().put("stream_id", "stream-" + (i + 1)).put("pod_user_id", uids.get(i))
                    .put("width", streamWidth).put("height", streamHeight).put("is_main_screen", i == 0));
        }
        return list;
    }

    private String addUserQueue(String action, String version, JSONObject body) throws JSONException {
        String gameId = body.optString("game_id", body.optString("gameId",
                body.optString("custom_game_id", body.optString("customGameId"))));
        String userId = body.optString("user_id", body.optString("userId"));
        if (gameId.isEmpty()) return errorEnvelope(action, version, ERROR_GAME_ID, "game_id missing");
        if (userId.isEmpty()) return errorEnvelope(action, version, ERROR_PARAMETER, "user_id missing");
        List<String> queue = queues.computeIfAbsent(gameId, g -> new ArrayList<>());
        if (!queue.contains(userId)) queue.add(userId);
        return resultEnvelope(action, version, queueResult(gameId, userId,
                body.optString("configuration_code", body.optString("configurationCode"))));
    }

    /** The servers to probe before a start: this one, as the pods' data centre. */
    private String probeTargets(String action, String version) throws JSONException {
        JSONObject target = new JSONObject().put("ip", "127.0.0.1").put("port", port()).put("dc_name", "standin-dc");
        return resultEnvelope(action, version, new JSONObject().put("targets", new JSONArray().put(target)));
    }

    private String queueMessage(Map<String, String> query) throws JSONException {
        String gameId = query.getOrDefault("game_id", "");
        String userId = query.getOrDefault("client_user_id", "");
        List<String> queue = queues.get(gameId);
        if (gameId.isEmpty() || userId.isEmpty()) return errorEnvelope(null, null, ERROR_PARAMETER, "game_id or client_user_id missing");
        if (queue == null || !queue.contains(userId)) return errorEnvelope(null, null, ERROR_NOT_IN_QUEUE, "user not in queue");
        return resultEnvelope(null, null, queueResult(gameId, userId, ""));
    }

    /** Result of a queue request: the user's place (1 = next, and free to start when a pod is free). */
    private JSONObject queueResult(String gameId, String userId, String configurationCode) throws JSONException {
        List<String> queue = queues.get(gameId);
        JSONObject info = new JSONObject();
        info.put("configuration_code", configurationCode);
        info.put("rank", queue.indexOf(userId) + 1);
        info.put("total", queue.size());
        JSONObject r = new JSONObject();
        r.put("game_id", gameId);
        r.put("user_id", userId);
        r.put("can_start", queue.indexOf(userId) == 0 && running() < capacity);
        r.put("queue_info", new JSONArray().put(info));
        return r;
    }

    private String gameStatus(Map<String, String> query) throws JSONException {
        Session s = findGame(query);
        if (s == null) return getError(ERROR_RESERVED_ID_NOT_FOUND, "reserved id not found");
        return getOk(new JSONObject().put("exit_code", s.pod.exitCode()));
    }

    private String gameToken(Map<String, String> query) throws JSONException {
        Session s = findGame(query);
        if (s == null) return getError(ERROR_RESERVED_ID_NOT_FOUND, "reserved id not found");
        if (!s.userId.equals(query.get("client_user_id")) || s.pod.ended() || refuseTokenRenewal) {
            return getError(ERROR_PARAMETER, "no session for this user");
        }
        return getOk(new JSONObject().put("token", s.pod.issueToken(s.userId, tokenTtlMs)));
    }

    private String phoneStatus(String authorization) throws JSONException {
        Session s = findPhone(authorization);
        if (s == null) return getError(PHONE_ERROR_POD_NOT_EXIST, "pod not found");
        return getOk(new JSONObject().put("ExitCode", s.pod.exitCode()));
    }

    private String phoneToken(String authorization) throws JSONException {
        Session s = findPhone(authorization);
        if (s == null || s.pod.ended()) return getError(PHONE_ERROR_POD_NOT_EXIST, "pod not found");
        s.skey = "skey-" + UUID.randomUUID();
        return getOk(new JSONObject().put("Token", s.pod.issueToken(s.userId, tokenTtlMs)).put("SKey", s.skey));
    }

    private Session findGame(Map<String, String> query) {
        Session s = sessions.get(query.get("reserved_id"));
        return s != null && s.skey.equals(query.get("skey")) ? s : null;
    }

    private Session findPhone(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String skey = authorization.substring("Bearer ".length());
        for (Session s : sessions.values()) {
            if (s.serviceType == 2 && s.skey.equals(skey)) return s;
        }
        return null;
    }

    private int running() {
        int n = 0;
        for (Session s : sessions.values()) {
            if (!s.pod.ended()) n++;
        }
        return n;
    }

    // ---- envelopes ----

    private static String resultEnvelope(String action, String version, JSONObject result) throws JSONException {
        return new JSONObject().put("ResponseMetadata", metadata(action, version)).put("Result", result).toString();
    }

    private static String errorEnvelope(String action, String version, int code, String message) {
        try {
            JSONObject meta = metadata(action, version);
            meta.put("Error", new JSONObject().put("CodeN", code).put("Code", String.valueOf(code)).put("Message", message));
            return new JSONObject().put("ResponseMetadata", meta).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject metadata(String action, String version) throws JSONException {
        JSONObject meta = new JSONObject().put("RequestId", UUID.randomUUID().toString());
        if (action != null) meta.put("Action", action);
        if (version != null) meta.put("Version", version);
        return meta;
    }

    private static String getOk(JSONObject data) throws JSONException {
        return new JSONObject().put("msg", "OK").put("data", data).toString();
    }

    private static String getError(int code, String message) throws JSONException {
        return new JSONObject().put("msg", message).put("status_code", code).toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String text = out.toString(StandardCharsets.UTF_8.name()).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
