/*
 * Checks the session's delay test. Once the stream shows, the client sends the pod one
 * BusinessDelayTestClient whose check id is its send time in milliseconds. The answer, reported
 * through onDetectDelay, must give a delay that fits between that send time and now. A second test
 * checks that a tap made more than a second later starts one more delay test, not one per touch
 * message.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cg.protocol.CgProtocolMsgBusiness.BusinessDelayTestClient;
import cg.protocol.CgProtocolMsgIo.InputTouchARMArray;
import standin.cloud.Pod;

/**
 * The session's delay test: sent to the pod once the video shows, answered in the video's SEI.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchDelaySessionTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void aDelayTestReachesThePodAndItsAnswerGivesTheDelay() {
        Stream stream = new Stream();
        // Taken before play, so any check id stamped during the session is at or after it.
        long before = System.currentTimeMillis();
        Pod pod = GameSession.play(new Player(), stream);
        GameSession.await(() -> !stream.delays.isEmpty(), "onDetectDelay");

        List<BusinessDelayTestClient> tests = pod.receivedOf(BusinessDelayTestClient.class);
        // Exactly one delay test reaches the pod during the start, with a frame count of 5.
        assertEquals(1, tests.size());
        assertEquals(5, tests.get(0).getFrames());
        // The check id is parsed as a number; the comparison with before holds only if it is a
        // millisecond timestamp.
        long sentAt = Long.parseLong(tests.get(0).getCheckId());
        assertTrue("the check id is when it was sent", sentAt >= before);
        long delay = stream.delays.get(0);
        // The delay cannot exceed the time since the send, so now minus the check id bounds it
        // from above.
        assertTrue("delay " + delay, delay >= 0 && delay <= System.currentTimeMillis() - sentAt);
    }

    @Test
    public void touchesStartADelayTestAtMostOnceASecond() throws Exception {
        Stream stream = new Stream();
        Pod pod = GameSession.play(new Player(), stream);
        GameSession.await(() -> !stream.delays.isEmpty(), "the first delay");
        // A full second's wait clears the once-a-second limit, so the tap below may start a second
        // test.
        Thread.sleep(1000);

        GameSession.tap(GameSession.manager().getConfig().requireContainer());
        // The tap gives two touch messages at the pod, and the second delay arrives only once the
        // new test is answered.
        GameSession.await(() -> pod.receivedOf(InputTouchARMArray.class).size() == 2 && stream.delays.size() == 2,
                "the touches and the delay they started");
        // Still two delay tests in all: one from the start and one from the tap, though the tap
        // sent two touch messages.
        assertEquals(2, pod.receivedOf(BusinessDelayTestClient.class).size());
    }
}
