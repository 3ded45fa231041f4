/*
 * Runs a game whose start reply names the media provider llama and checks that the manager's core
 * engine becomes CoreLlamaEngine. A text message must travel from the client's message channel to
 * the pod, and one from the pod must reach the registered Receiver. Stopping must set status 2 at
 * once and end the pod's session. The server's provider is reset in tearDown so later tests get
 * the default reply.
 */
package com.volcengine.cloudcore.engine.llamaengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Receiver;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.Pod;

/**
 * A game on the LM engine (its native stand-in, built by the pom) when the start reply names the
 * LM media provider: first frame, a message each way, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class LlamaSessionTest {

    @Before
    public void setUp() throws Exception {
        // prepare returns the server, whose start reply will now name this provider.
        GameSession.prepare().setMediaProvider("llama");
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
        // Cleared after stopping, so the next test's start reply names no provider.
        GameSession.server().setMediaProvider(null);
    }

    @Test
    public void aGameOnTheLmEnginePlaysExchangesMessagesAndStops() throws Exception {
        VeGameEngine engine = VeGameEngine.getInstance();
        Receiver receiver = new Receiver();
        // The listener is set before play so no message from the pod is missed.
        engine.getMessageChannel().setMessageListener(receiver);

        Stream stream = new Stream();
        Pod pod = GameSession.play(new Player(), stream);
        assertTrue("stream started", stream.started);
        // managerField reads the manager's private mCoreEngine, which shows the engine the start
        // reply selected.
        assertTrue("the LM engine plays it", GameSession.managerField("mCoreEngine") instanceof CoreLlamaEngine);

        engine.getMessageChannel().sendMessage("{\"cmd\":\"hello\"}", false);
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"hello\"}"), "pod gets the message");
        pod.sendToClient("{\"cmd\":\"from pod\"}");
        GameSession.await(() -> receiver.texts.contains("{\"cmd\":\"from pod\"}"), "client gets the pod's message");

        engine.stop();
        // Checked right after stop, before any wait: the status changes synchronously.
        assertEquals(2, engine.getStatus());
        GameSession.await(pod::ended, "the pod hears the session close");
    }
}
