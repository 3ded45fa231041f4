package com.volcengine.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Receiver;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannelBinary;
import standin.cloud.Pod;

/**
 * A game through the SDK's facade, against the control plane, RTC and pod stand-ins on this
 * machine (the SDK's HTTP setting points at the control plane; the account id is the app's):
 * prepare, start to the first frame, messages both ways, stop; a refused start; pause and resume;
 * the clarity switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VeGameEngineTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void playsAGameToItsFirstFrameExchangesMessagesAndStops() {
        VeGameEngine engine = VeGameEngine.getInstance();
        List<String> status = new ArrayList<>();
        // The engine is already prepared by setUp, so the callbacks arrive during this call. That
        // is why the next assertion needs no wait.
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

        Receiver receiver = new Receiver();
        // Set before play so the receiver also hears the pod's channel coming online.
        engine.getMessageChannel().setMessageListener(receiver);

        Player player = new Player();
        Stream stream = new Stream();
        Pod pod = GameSession.play(player, stream);
        assertTrue("stream started", stream.started);
        assertEquals(8, engine.getStatus());

        // Sends wait until the pod's side of the channel is reported online.
        GameSession.await(() -> !receiver.online.isEmpty(), "pod's message channel online");
        engine.getMessageChannel().sendMessage("{\"cmd\":\"hello\"}", true);
        engine.getMessageChannel().sendBinaryMessage(new byte[]{1, 2, 3}, true);
        GameSession.await(() -> !pod.receivedOf(BusinessMsgChannelBinary.class).isEmpty()
                && GameSession.podTexts(pod).contains("{\"cmd\":\"hello\"}"), "pod gets both messages");
        // The pod got all three bytes of the binary message sent above.
        assertEquals(3, pod.receivedOf(BusinessMsgChannelBinary.class).get(0).getPayload().getData().size());

        pod.sendToClient("{\"cmd\":\"from pod\"}");
        GameSession.await(() -> receiver.texts.contains("{\"cmd\":\"from pod\"}"), "client gets the pod's message");

        engine.stop();
        assertEquals(2, engine.getStatus());
        // After stop the message channel returns null from sendMessage rather than sending.
        assertNull("the session's services are released", engine.getMessageChannel().sendMessage("{\"cmd\":\"late\"}", true));
        GameSession.await(pod::ended, "the pod hears the session close");
    }

    @Test
    public void aStartTheServerRefusesEndsInTheErrorItMapsTo() {
        Player player = new Player();
        // An empty game id makes the control plane refuse the start. The session reports the
        // mapped error code through onError and drops back to status 2.
        VeGameEngine.getInstance().start(GameSession.config("", new Stream()).build(), player);
        GameSession.await(() -> !player.codes.isEmpty(), "the start's error");
        assertEquals(ErrorCode.ERROR_START_GAME_ID_OR_CUSTOM_GAME_ID_NOT_EXIST.first, player.codes.get(0));
        assertEquals("the failed session is stopped", 2, VeGameEngine.getInstance().getStatus());
    }

    @Test
    public void pauseStopsTheVideoAndResumeBringsItBack() {
        VeGameEngine engine = VeGameEngine.getInstance();
        Stream stream = new Stream();
        GameSession.play(new Player(), stream);
        engine.pause();
        // Clearing after pause drops stats reported while video still flowed, so only a later
        // report of 0 kbps can end the wait.
        stream.videoKbps.clear();
        GameSession.await(() -> stream.videoKbps.contains(0), "a stats report with no video");
        engine.resume();
        // Cleared again so that only a report after resume can show video above 0 kbps.
        stream.videoKbps.clear();
        GameSession.await(() -> stream.videoKbps.stream().anyMatch(kbps -> kbps > 0), "video again");
        assertEquals("the session plays on", 8, engine.getStatus());
    }

    @Test
    public void aClaritySwitchReachesThePodAndItsAnswerTheListener() {
        VeGameEngine engine = VeGameEngine.getInstance();
        Pod pod = GameSession.play(new Player(), new Stream());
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
        // Returns 0 at once. The listener hears later, once the pod answers.
        assertEquals(0, engine.getClarityService().switchVideoStreamProfileId(2));
        GameSession.await(() -> !changes.isEmpty(), "the pod's answer");
        assertEquals(2, pod.receivedOf(AVVideoFormatLevel.class).get(0).getLevel());
        // The switch goes from 19, the profile GameSession.config sets, to the requested 2,
        // matching the level the pod received.
        assertEquals(List.of(19, 2), List.of(changes.get(0)[0], changes.get(0)[1]));
    }
}
