/*
 * Runs a game on the proxy engine and follows it through messages each way, pause, resume and
 * stop. Video bitrate is read from stream-status events on the manager's DataBus: a report with
 * none while paused, a positive one after resuming. A second test checks that muteVideo is
 * reflected at once by isVideoMuted. The engine is picked only when its library is on the
 * classpath, so these tests depend on the build adding it.
 */
package com.volcengine.cloudcore.engine.proxyengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.databus.event.StreamStatusEvent;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.Pod;

/**
 * A game on the proxy engine, which the session picks when the proxy library (its stand-in in stubs/proxy) is on
 * the classpath: run only by the surefire execution proxy-engine, which adds that library.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcVideoEngineTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void playsAGameExchangesMessagesPausesResumesAndStops() throws Exception {
        VeGameEngine engine = VeGameEngine.getInstance();
        Receiver receiver = new Receiver();
        engine.getMessageChannel().setMessageListener(receiver);

        Stream stream = new Stream();
        Pod pod = GameSession.play(new Player(), stream);
        // mCoreEngine shows the engine the session picked; RtcVideoEngine appears only when the
        // proxy library is present.
        assertTrue("the proxy engine plays", GameSession.managerField("mCoreEngine") instanceof RtcVideoEngine);
        assertTrue("stream started", stream.started);
        // the proxy's stream stats name no user, so they reach the session's bus but not the main stream's listener
        List<Integer> videoKbps = new CopyOnWriteArrayList<>();
        ((DataBus) GameSession.managerField("mDataBus")).getSubscriberHelper(this)
                .subscribe("streamStatus", (StreamStatusEvent event) -> videoKbps.add(event.videoBitrate));

        // The pod's channel must report online first, so the message below is not sent into a
        // channel not yet open.
        GameSession.await(() -> !receiver.online.isEmpty(), "pod's message channel online");
        engine.getMessageChannel().sendMessage("{\"cmd\":\"hello\"}", true);
        GameSession.await(() -> GameSession.podTexts(pod).contains("{\"cmd\":\"hello\"}"), "the pod gets the message");
        pod.sendToClient("{\"cmd\":\"from pod\"}");
        GameSession.await(() -> receiver.texts.contains("{\"cmd\":\"from pod\"}"), "the client gets the pod's message");

        engine.pause();
        // Cleared after the pause, so only reports made while paused count; a bitrate of 0 shows
        // the video stopped.
        videoKbps.clear();
        GameSession.await(() -> videoKbps.contains(0), "a stats report with no video");
        engine.resume();
        // Cleared again, so a positive bitrate must come from a report after resume.
        videoKbps.clear();
        GameSession.await(() -> videoKbps.stream().anyMatch(kbps -> kbps > 0), "video again");

        engine.stop();
        GameSession.await(pod::ended, "the pod hears the session close");
    }

    @Test
    public void mutingVideoIsReportedAsMuted() throws Exception {
        GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();
        // The muted state is read straight back, with no wait for the pod.
        manager.muteVideo(true);
        assertTrue("muted", manager.isVideoMuted());
        manager.muteVideo(false);
        assertFalse("unmuted", manager.isVideoMuted());
    }
}
