package com.volcengine.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.outinterface.GamePlayHandler;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.common.SDKContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannelBinary;
import standin.cloud.ControlPlaneServer;
import standin.cloud.Pod;

/**
 * A game through the SDK's facade, against the control plane, RTC and pod stand-ins on this
 * machine (the SDK's HTTP setting points at the control plane; the account id is the app's):
 * prepare, start to the first frame, messages both ways, stop.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK's runtime is installed once per class loader. A configuration of its own (the package
// named holds no class) gives this class a sandbox, so its runtime points at its control plane
// whatever ran before.
@Config(instrumentedPackages = "com.volcengine.cloudgame.sandbox")
public class VeGameEngineTest {

    private ControlPlaneServer server;

    @Before
    public void setUp() throws Exception {
        server = new ControlPlaneServer().start();
        System.setProperty(SDKContext.META_HTTP_BASE_URL, server.baseUrl());
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
        System.clearProperty(SDKContext.META_HTTP_BASE_URL);
        server.stop();
    }

    @Test
    public void playsAGameToItsFirstFrameExchangesMessagesAndStops() {
        VeGameEngine engine = VeGameEngine.getInstance();
        engine.prepare(RuntimeEnvironment.getApplication());
        List<String> status = new ArrayList<>();
        engine.addCloudCoreManagerListener(new ICloudCoreManagerStatusListener() {
            @Override
            public void onPrepared() {
                status.add("prepared");
            }

            @Override
            public void onInitialed() {
                status.add("initialed");
            }
        });
        assertEquals("a listener added while idle hears both", List.of("prepared", "initialed"), status);
        assertEquals(2, engine.getStatus());

        List<String> fromPod = new CopyOnWriteArrayList<>();
        List<String> remoteOnline = new CopyOnWriteArrayList<>();
        engine.getMessageChannel().setMessageListener(new Receiver(fromPod, remoteOnline));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Player player = new Player();
        Stream stream = new Stream();
        engine.start(new GamePlayConfig.Builder()
                .userId("user-1").ak("ak").sk("sk").token("token").gameId("game-1").roundId("round-1")
                .container(container).videoStreamProfileId(19).streamListener(stream).build(), player);

        await(() -> player.playing, "first frame (errors: " + player.errors + ")");
        assertTrue("stream started", stream.started);
        assertEquals(8, engine.getStatus());
        Pod pod = server.lastSession().pod;

        await(() -> !remoteOnline.isEmpty(), "pod's message channel online");
        engine.getMessageChannel().sendMessage("{\"cmd\":\"hello\"}", true);
        engine.getMessageChannel().sendBinaryMessage(new byte[]{1, 2, 3}, true);
        await(() -> !pod.receivedOf(BusinessMsgChannelBinary.class).isEmpty()
                && hasText(pod.receivedOf(BusinessMsgChannel.class), "{\"cmd\":\"hello\"}"), "pod gets both messages");
        assertEquals(3, pod.receivedOf(BusinessMsgChannelBinary.class).get(0).getPayload().getData().size());

        pod.sendToClient("{\"cmd\":\"from pod\"}");
        await(() -> fromPod.contains("{\"cmd\":\"from pod\"}"), "client gets the pod's message");

        engine.stop();
        assertEquals(2, engine.getStatus());
        assertNull("the session's services are released", engine.getMessageChannel().sendMessage("{\"cmd\":\"late\"}", true));
    }

    private static boolean hasText(List<BusinessMsgChannel> messages, String text) {
        for (BusinessMsgChannel m : messages) {
            if (text.equals(m.getPayload().getText())) return true;
        }
        return false;
    }

    /**
     * Runs the main looper until the condition holds (the stand-ins answer from their threads).
     */
    private static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class Player extends GamePlayHandler {
        volatile boolean playing;
        final List<String> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onServiceInit() {
        }

        @Override
        public void onPlaySuccess(String roundId, int videoStreamProfileId, Map<String, String> extra, String gameId,
                                  String reservedId) {
            playing = true;
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code + " " + msg);
        }

        @Override
        public void onNetworkChanged(int networkType) {
        }
    }

    private static final class Stream implements IStreamListener {
        volatile boolean started;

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
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats stats) {
        }

        @Override
        public void onStreamConnectionStateChanged(int state) {
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid) {
        }

        @Override
        public void onFirstAudioFrame(String uid) {
        }

        @Override
        public void onDetectDelay(long delayMs) {
        }

        @Override
        public void onRotation(int rotation) {
        }

        @Override
        public void onPodExit(int code, String msg) {
        }

        @Override
        public void onNetworkQuality(int quality) {
        }
    }

    private static final class Receiver implements IMessageChannel.IMessageReceiver {
        private final List<String> texts;
        private final List<String> online;

        Receiver(List<String> texts, List<String> online) {
            this.texts = texts;
            this.online = online;
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
            texts.add(message.getPayload());
        }

        @Override
        public void onReceiveBinaryMessage(IMessageChannel.IChannelBinaryMessage message) {
        }

        @Override
        public void onSentResult(boolean success, String mid) {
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
        }
    }
}
