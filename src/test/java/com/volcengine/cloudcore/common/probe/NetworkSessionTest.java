/*
 * Runs a game session against a local control-plane server and pod to check the network side. A
 * probe run through the manager before any play must put its result into the start request's
 * network_stats. The stream listener's quality levels and connection states must follow the pod's
 * link as it is slowed, cut and restored. Each test starts from GameSession.prepare and ends by
 * stopping the engine singleton.
 */
package com.volcengine.cloudcore.common.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IProbeNetworkListener;
import com.volcengine.cloudphone.base.CloudConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.ControlPlaneServer;
import standin.cloud.Pod;

/**
 * The network around a game's session on the stand-ins: the probe before a start and its results in the start
 * request; the stream's statistics as quality levels; a connection lost and regained.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSessionTest {
    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        // The engine is one shared instance; stopping it here keeps one test's session from
        // carrying into the next.
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void theProbeBeforeAStartGoesIntoTheStartRequest() throws Exception {
        Probe probe = new Probe();
        CloudConfig config = new CloudConfig.Builder().serviceType(1).userId("user-1").ak("ak").sk("sk")
                .token("token").gameId("game-1").build();
        GameSession.manager().probeStart(config, probe);
        // The probe reports asynchronously; waiting for either completion or error keeps a failing
        // probe from hanging the test, and the next assert then names the error.
        GameSession.await(() -> probe.best != null || probe.error != null, "the probe's end");
        assertNull(probe.error);
        // The listener sees the start and one progress value of 100, with no intermediate
        // percentages.
        assertEquals(List.of("started", 100), probe.steps);

        // Playing after the probe sends the start request, which must carry the probe's result.
        GameSession.play(new Player(), new Stream());
        ControlPlaneServer server = GameSession.server();
        JSONObject stats = server.lastStartRequest().getJSONArray("network_stats").getJSONObject(0);
        // The probed port must be the one the control plane's server listens on, and rtt_ms must
        // equal the value onProbeCompleted gave as best.
        assertEquals("the server the control plane named", server.port(), stats.getInt("port"));
        assertEquals("reached", 0, stats.getInt("state"));
        assertEquals((int) probe.best, stats.getInt("rtt_ms"));
    }

    @Test
    public void streamStatsGiveQualityLevelsAndALostConnectionIsReported() {
        Stream stream = new Stream();
        Player player = new Player();
        Pod pod = GameSession.play(player, stream);
        // A long round trip of 600 with no loss must drive the reported quality to level 4.
        pod.setLinkQuality(600, 0f);
        GameSession.await(() -> stream.qualities.contains(4), "poor quality on a long round trip");

        // Taking the link down must yield connection state 4 and then quality 6.
        pod.setLinkUp(false);
        GameSession.await(() -> stream.connectionStates.contains(4), "the connection lost");
        GameSession.await(() -> stream.qualities.contains(6), "quality: down");

        // Cleared so the last entry checked below comes only from reports made after the link
        // returns.
        stream.qualities.clear();
        // The short round trip is set before the link comes back, so the reports after it already
        // see a good link.
        pod.setLinkQuality(20, 0f);
        pod.setLinkUp(true);
        GameSession.await(() -> stream.connectionStates.contains(5), "the connection regained");
        GameSession.await(() -> !stream.qualities.isEmpty(), "quality after it");
        // Quality 2 is the level expected once the round trip is 20.
        assertEquals("good again", 2, (int) stream.qualities.get(stream.qualities.size() - 1));
        // Network type 0 while the link is down, then 2 when it returns.
        assertEquals("the network gone, then back on Wi-Fi", List.of(0, 2), player.networkTypes);
        // Status 8 must hold through the outage: losing the link does not end the session.
        assertTrue("the session plays on", VeGameEngine.getInstance().getStatus() == 8);
    }

    /** Records the probe's course. */
    private static final class Probe implements IProbeNetworkListener {
        /**
         * A copy-on-write list, since callbacks may add to it while the test thread's await reads
         * it.
         */
        final List<Object> steps = new CopyOnWriteArrayList<>();
        /**
         * volatile so the await condition, polled on the test thread, sees the value the callback
         * set.
         */
        volatile Integer best;
        volatile String error;

        @Override
        public void onProbeStarted() {
            steps.add("started");
        }

        @Override
        public void onProbeProgress(int progress) {
            steps.add(progress);
        }

        @Override
        public void onProbeCompleted(int quality) {
            best = quality;
        }

        @Override
        public void onProbeError(int code, String msg) {
            error = code + " " + msg;
        }
    }
}
