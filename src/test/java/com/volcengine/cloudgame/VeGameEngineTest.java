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
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannelBinary;
import standin.cloud.ControlPlaneServer;
import standin.cloud.Pod;

/**
 * A game through the SDK's facade, against the control plane, RTC and pod stand-ins on this
 * machine (the SDK's HTTP setting points at the control plane; the account id is the app's):
 * prepare, start to the first frame, messages both ways, stop; a refused start; pause and resume;
 * the clarity switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VeGameEngineTest {

    /** One control plane for the class: the SDK's runtime keeps the address it was installed with. */
    private static ControlPlaneServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new ControlPlaneServer().start();
            System.setProperty(SDKContext.META_HTTP_BASE_URL, server.baseUrl());
            // The runtime is installed once per process and keeps its first HTTP setting; a test
            // that ran before may have installed it, so it is installed again for this server.
            Field installed = SDKContext.class.getDeclaredField("sContext");
            installed.setAccessible(true);
            installed.set(null, null);
        }
        VeGameEngine.getInstance().prepare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void playsAGameToItsFirstFrameExchangesMessagesAndStops() {
        VeGameEngine engine = VeGameEngine.getInstance();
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

        Player player = new Player();
        Stream stream = new Stream();
        Pod pod = playToFirstFrame(player, stream);
        assertTrue("stream started", stream.started);
        assertEquals(8, engine.getStatus());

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
        await(pod::ended, "the pod hears the session close");
    }

    @Test
    public void aStartTheServerRefusesEndsInTheErrorItMapsTo() {
        Player player = new Player();
        start("", player, new Stream());
        await(() -> !player.codes.isEmpty(), "the start's error");
        assertEquals(ErrorCode.ERROR_START_GAME_ID_OR_CUSTOM_GAME_ID_NOT_EXIST.first, player.codes.get(0));
        assertEquals("the failed session is stopped", 2, VeGameEngine.getInstance().getStatus());
    }

    @Test
    public void pauseStopsTheVideoAndResumeBringsItBack() {
        VeGameEngine engine = VeGameEngine.getInstance();
        Stream stream = new Stream();
        playToFirstFrame(new Player(), stream);
        engine.pause();
        stream.videoKbps.clear();
        await(() -> stream.videoKbps.contains(0), "a stats report with no video");
        engine.resume();
        stream.videoKbps.clear();
        await(() -> stream.videoKbps.stream().anyMatch(kbps -> kbps > 0), "video again");
        assertEquals("the session plays on", 8, engine.getStatus());
    }

    @Test
    public void aClaritySwitchReachesThePodAndItsAnswerTheListener() {
        VeGameEngine engine = VeGameEngine.getInstance();
        Pod pod = playToFirstFrame(new Player(), new Stream());
        List<int[]> changes = new CopyOnWriteArrayList<>();
        engine.getClarityService().setStreamProfileChangeListener(new StreamProfileChangeCallBack() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onVideoStreamProfileChange(boolean success, int profileFrom, int profileTo) {
                if (success) changes.add(new int[]{profileFrom, profileTo});
            }
        });
        assertEquals(0, engine.getClarityService().switchVideoStreamProfileId(2));
        await(() -> !changes.isEmpty(), "the pod's answer");
        assertEquals(2, pod.receivedOf(AVVideoFormatLevel.class).get(0).getLevel());
        assertEquals(List.of(19, 2), List.of(changes.get(0)[0], changes.get(0)[1]));
    }

    private FrameLayout mContainer;

    private void start(String gameId, Player player, Stream stream) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new FrameLayout(activity);
        activity.setContentView(mContainer);
        VeGameEngine.getInstance().start(new GamePlayConfig.Builder()
                .userId("user-1").ak("ak").sk("sk").token("token").gameId(gameId).roundId("round-1")
                .container(mContainer).videoStreamProfileId(19).streamListener(stream).build(), player);
    }

    private Pod playToFirstFrame(Player player, Stream stream) {
        start("game-1", player, stream);
        await(() -> player.playing || !player.codes.isEmpty(), "first frame");
        assertEquals("no error", List.of(), player.codes);
        return server.lastSession().pod;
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
        final List<Integer> codes = new CopyOnWriteArrayList<>();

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
            codes.add(code);
        }

        @Override
        public void onNetworkChanged(int networkType) {
        }
    }

    private static final class Stream implements IStreamListener {
        volatile boolean started;
        final List<Integer> videoKbps = new CopyOnWriteArrayList<>();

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
            videoKbps.add(stats.getReceivedVideoBitRate());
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
