/*
 * Tests the engine's message channel in a game session, driving both the client and the pod. setUp
 * registers a Receiver on the channel, starts play, and waits for the pod's channel to report
 * online. The Receiver collects send results as "mid=true/false", incoming binaries with their
 * mids, online and offline uids, and error codes. The tests step timeouts and heartbeat checks by
 * advancing Robolectric's main looper clock.
 */
package com.volcengine.cloudcore.service.msgchannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Receiver;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IMessageChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import standin.cloud.Pod;

/**
 * The message channel in a game session on the stand-ins: the pod acknowledges text and binary
 * messages, an unanswered one times out, the client acknowledges the pod's binary message; the
 * pod's channel goes offline and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelSessionTest {

    private final Receiver receiver = new Receiver();
    private IMessageChannel channel;
    private Pod pod;

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        channel = VeGameEngine.getInstance().getMessageChannel();
        // The listener is registered before play, so it receives the online report that setUp
        // waits for.
        channel.setMessageListener(receiver);
        pod = GameSession.play(new Player(), new Stream());
        GameSession.await(() -> !receiver.online.isEmpty(), "the pod's channel online");
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void messagesAreAcknowledgedAndOneThePodLeavesUnansweredTimesOut() {
        // getMid is the id the send result is reported under, as "mid=true".
        String text = channel.sendMessage("{\"cmd\":\"save\"}", true).getMid();
        String binary = channel.sendBinaryMessage(new byte[]{7, 8}, 5_000).getMid();
        GameSession.await(() -> receiver.sent.contains(text + "=true") && receiver.sent.contains(binary + "=true"),
                "both acknowledged");

        pod.sendToClient(new byte[]{4, 5, 6});
        GameSession.await(() -> !receiver.binaries.isEmpty() && !pod.acknowledged().isEmpty(), "the pod's binary acked");
        assertArrayEquals(new byte[]{4, 5, 6}, receiver.binaries.get(0));
        // The pod acknowledges with the same mid the client got for the binary.
        assertEquals(receiver.binaryMids.get(0), pod.acknowledged().get(0));

        // From here the pod leaves messages unanswered, so only the 1000 ms timeout can produce a
        // result.
        pod.setAcknowledging(false);
        String lost = channel.sendMessage("{\"cmd\":\"lost\"}", 1_000).getMid();
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"lost\"}"), "the pod gets it");
        // At 999 of the 1000 ms nothing is reported; the extra 1 ms reaches the timeout, and the
        // result "=false" becomes the third entry after the two acknowledged ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue("no result before the timeout", receiver.sent.stream().noneMatch(s -> s.startsWith(lost)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(lost + "=false", receiver.sent.get(2));
        assertEquals("no errors", List.of(), receiver.errors);
    }

    @Test
    public void thePodsChannelGoesOfflineAndComesBack() {
        String podUid = receiver.online.get(0);
        // The offline report carries the same uid the channel first came online with.
        pod.sendChannelState(false);
        GameSession.await(() -> !receiver.offline.isEmpty(), "offline");
        assertEquals(podUid, receiver.offline.get(0));
        // With the pod offline, a send without a uid fails with UID_ILLEGAL and a send to the
        // pod's uid fails with NOT_CONNECTED, in that order.
        channel.sendMessage("{\"cmd\":\"nobody\"}", true);
        channel.sendMessage("{\"cmd\":\"nobody\"}", true, podUid);
        assertEquals(List.of(ErrorCode.ERROR_MESSAGE_CHANNEL_UID_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_NOT_CONNECTED.first),
                receiver.errors);

        pod.sendChannelState(true);
        // A size of 2 counts the report from setUp plus this one.
        GameSession.await(() -> receiver.online.size() == 2, "online again");

        // heartbeats: one, then silence; four missed 2 s checks take the channel offline
        pod.sendChannelHeartbeat();
        GameSession.await(() -> pod.received().stream().anyMatch(m -> m instanceof BusinessMsgChannel
                && ((BusinessMsgChannel) m).getType() == 0x6a), "the heartbeat acked");
        // 6 s covers three 2 s checks, leaving only the earlier offline entry; 2 s more reaches
        // the fourth check and adds the pod's uid a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("still online after three checks", 1, receiver.offline.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(podUid, podUid), receiver.offline);
    }
}
