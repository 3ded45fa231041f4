package com.volcengine.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.outinterface.GamePlayHandler;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.vegame.virtualinputsuite.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import reportserver.ReportServer;
import standin.cloud.ControlPlaneServer;
import standin.cloud.Pod;

/**
 * A game session through the SDK's facade, against the control plane, RTC and pod stand-ins on this machine
 * (the SDK's HTTP setting points at the control plane; the account id is the app's). Shared by the session tests.
 */
public final class GameSession {

    /** One control plane for the process: the SDK's runtime keeps the address it was installed with. */
    private static ControlPlaneServer server;
    /**
     * Kept so stop() can stop a phone session that runs on its own manager, apart from the
     * engine's.
     */
    private static CloudManagerImpl phone;

    private GameSession() {}

    /** Starts the control plane once, installs the SDK's runtime for it and prepares the engine. */
    public static ControlPlaneServer prepare() throws Exception {
        // Later calls reuse the running server and only prepare the engine again.
        if (server == null) {
            server = new ControlPlaneServer().start();
            // Set before the runtime is cleared, so its next install reads this server's address.
            System.setProperty(SDKContext.META_HTTP_BASE_URL, server.baseUrl());
            // The runtime is installed once per process and keeps its first HTTP setting; a test
            // that ran before may have installed it, so it is installed again for this server.
            Field installed = SDKContext.class.getDeclaredField("sContext");
            installed.setAccessible(true);
            // Clears the installed runtime so the engine's prepare below installs it again with
            // the property above.
            installed.set(null, null);
        }
        VeGameEngine.getInstance().prepare(RuntimeEnvironment.getApplication());
        return server;
    }

    /** The session manager the facade drives, for the CloudManager calls it has no getter for. */
    public static CloudManagerImpl manager() {
        // Reflection failures become AssertionError, so a renamed field fails the test instead of
        // needing a checked exception.
        try {
            Field field = VeGameEngine.class.getDeclaredField("mCloudManager");
            field.setAccessible(true);
            return (CloudManagerImpl) field.get(VeGameEngine.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static ControlPlaneServer server() {
        return server;
    }

    /** A container in a new activity, for a session's video. */
    public static FrameLayout container() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return container;
    }

    /** A game's config with the test user and a container in a new activity. */
    public static GamePlayConfig.Builder config(String gameId, IStreamListener stream) {
        return new GamePlayConfig.Builder()
                .userId("user-1").ak("ak").sk("sk").token("token").gameId(gameId).roundId("round-1")
                .container(container()).videoStreamProfileId(19).streamListener(stream);
    }

    /** A field of the session manager, for the parts of it it has no getter for. */
    public static Object managerField(String name) {
        try {
            Field field = CloudManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(manager());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game and waits for its first frame; returns the session's pod. */
    public static Pod play(GamePlayConfig.Builder config, Player player) {
        VeGameEngine.getInstance().start(config.build(), player);
        // Returns on an error as well as on the first frame, so the assertion below names the
        // error codes instead of timing out.
        await(() -> player.playing || !player.codes.isEmpty(), "first frame");
        assertEquals("no error", List.of(), player.codes);
        // Relies on the session just started being the control plane's latest one.
        return server.lastSession().pod;
    }

    public static Pod play(Player player, Stream stream) {
        return play(config("game-1", stream), player);
    }

    /**
     * Starts a cloud phone's session (service type 2, which speaks JSON on the data channel) to its first frame
     * on a manager of its own, which stop() stops. Its pod is server().lastSession().pod.
     */
    public static CloudManagerImpl playPhone(Player player, Stream stream) {
        ViewGroup container = container();
        phone = new CloudManagerImpl(2);
        phone.play(new CloudConfig.Builder().serviceType(2).userId("user-1").ak("ak").sk("sk").token("token")
                .productId("product-1").podId("pod-1").roundId("round-1").container(container)
                .streamListener(stream).build(), player, null);
        await(() -> player.playing || !player.codes.isEmpty(), "the phone's first frame");
        assertEquals("no error", List.of(), player.codes);
        return phone;
    }

    /** Stops the game and the phone's session, if any. */
    public static void stop() {
        VeGameEngine.getInstance().stop();
        // Stops the engine's game first, then the phone's manager, and clears the phone so a later
        // stop() doesn't stop it again.
        if (phone != null) phone.stop(true);
        phone = null;
    }

    /** Runs the main looper until the condition holds (the stand-ins answer from their threads). */
    public static void await(BooleanSupplier condition, String what) {
        await(condition, what, 10_000);
    }

    public static void await(BooleanSupplier condition, String what, long timeoutMs) {
        // The condition is checked before the deadline, so one that holds at the last check still
        // passes; the default wait is 10 s.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            // Callbacks from the other threads are posted to the main looper, which advances only
            // while idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the runner still sees it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs what its last check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at the centre of the container's video. */
    public static void tap(ViewGroup container) {
        View video = container.getChildAt(0);
        float x = video.getLeft() + video.getWidth() / 2f;
        float y = video.getTop() + video.getHeight() / 2f;
        Host.touch(container, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(container, MotionEvent.ACTION_UP, x, y);
    }

    /** The non-empty texts the pod got on the message channel, in order. */
    public static List<String> podTexts(Pod pod) {
        List<String> texts = new ArrayList<>();
        for (BusinessMsgChannel m : pod.receivedOf(BusinessMsgChannel.class)) {
            // Messages with an empty text are left out.
            if (!m.getPayload().getText().isEmpty()) texts.add(m.getPayload().getText());
        }
        return texts;
    }

    /** The events the report server got under the event key, as JSON. */
    public static List<JSONObject> events(ReportServer server, String key) {
        return server.events().stream().map(e -> {
            try {
                return new JSONObject(e.payload);
            } catch (Exception notJson) {
                // A payload that isn't JSON becomes an empty object, which has no event_key and is
                // filtered out instead of failing the read.
                return new JSONObject();
            }
        }).filter(json -> key.equals(json.optString("event_key"))).collect(Collectors.toList());
    }

    /** Records what the session tells the player. */
    public static class Player extends GamePlayHandler implements IPlayerListener {
        /**
         * Written from the SDK's threads and read by the waiting test thread, hence volatile here
         * and copy-on-write lists below.
         */
        public volatile boolean playing;
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<Integer> warnings = new CopyOnWriteArrayList<>();
        public final List<Integer> networkTypes = new CopyOnWriteArrayList<>();
        public final List<List<QueueInfo>> queueUpdates = new CopyOnWriteArrayList<>();
        public final List<Integer> queueStarts = new CopyOnWriteArrayList<>();

        @Override
        public void onServiceInit() {
        }

        @Override
        public void onServiceInit(Map<String, Object> extras) {
        }

        @Override
        public void onPlaySuccess(String roundId, int videoStreamProfileId) {
            // Both onPlaySuccess overloads set the flag, so play() ends its wait whichever one the
            // SDK calls.
            playing = true;
        }

        @Override
        public void onPlaySuccess(String roundId, int videoStreamProfileId, Map<String, String> extra, String gameId,
                                  String reservedId) {
            playing = true;
        }

        @Override
        public void onError(int code, String msg) {
            codes.add(code);
        }

        @Override
        public void onWarning(int code, String msg) {
            warnings.add(code);
        }

        @Override
        public void onNetworkChanged(int networkType) {
            networkTypes.add(networkType);
        }

        @Override
        public void onQueueUpdate(List<QueueInfo> queueInfos) {
            queueUpdates.add(queueInfos);
        }

        @Override
        public void onQueueSuccessAndStart(int remainTime) {
            queueStarts.add(remainTime);
        }
    }

    /** Records what the session tells the stream listener. */
    public static class Stream implements IStreamListener {
        public volatile boolean started;
        public final List<Integer> videoKbps = new CopyOnWriteArrayList<>();
        public final List<Integer> connectionStates = new CopyOnWriteArrayList<>();
        public final List<Long> delays = new CopyOnWriteArrayList<>();
        public final List<Integer> podExits = new CopyOnWriteArrayList<>();
        public final List<Integer> qualities = new CopyOnWriteArrayList<>();

        @Override
        public void onStreamStarted() {
            started = true;
        }

        @Override
        public void onStreamPaused() {
        }

        @Override
        public void onStreamResumed() {
        }

        @Override
        public void onStreamStats(StreamStats stats) {
            // Only the received video bitrate is kept from each stats report.
            videoKbps.add(stats.getReceivedVideoBitRate());
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats stats) {
        }

        @Override
        public void onStreamConnectionStateChanged(int state) {
            connectionStates.add(state);
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid) {
        }

        @Override
        public void onFirstAudioFrame(String uid) {
        }

        @Override
        public void onDetectDelay(long delayMs) {
            delays.add(delayMs);
        }

        @Override
        public void onRotation(int rotation) {
        }

        @Override
        public void onPodExit(int code, String msg) {
            podExits.add(code);
        }

        @Override
        public void onNetworkQuality(int quality) {
            qualities.add(quality);
        }
    }

    /** Records what the message channel tells the client. */
    public static final class Receiver implements IMessageChannel.IMessageReceiver {
        public final List<String> texts = new CopyOnWriteArrayList<>();
        public final List<String> online = new CopyOnWriteArrayList<>();
        public final List<String> offline = new CopyOnWriteArrayList<>();
        public final List<String> sent = new CopyOnWriteArrayList<>();
        public final List<Integer> errors = new CopyOnWriteArrayList<>();
        /**
         * Appended together with binaryMids, so an id and its payload share an index.
         */
        public final List<byte[]> binaries = new CopyOnWriteArrayList<>();
        public final List<String> binaryMids = new CopyOnWriteArrayList<>();

        @Override
        public void onError(int code, String msg) {
            errors.add(code);
        }

        @Override
        public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
            texts.add(message.getPayload());
        }

        @Override
        public void onReceiveBinaryMessage(IMessageChannel.IChannelBinaryMessage message) {
            binaryMids.add(message.getMid());
            binaries.add(message.getPayload());
        }

        @Override
        public void onSentResult(boolean success, String mid) {
            // Kept as "mid=true" or "mid=false".
            sent.add(mid + "=" + success);
        }

        @Override
        public void ready() {
        }

        @Override
        public void onRemoteOnline(String channelUid) {
            online.add(channelUid);
        }

        @Override
        public void onRemoteOffline(String channelUid) {
            offline.add(channelUid);
        }
    }
}
