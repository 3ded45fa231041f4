/*
 * Drives a queued start through the manager's play with addQueue set, while the
 * ControlPlaneServer's capacity decides whether a pod is free. With capacity 0 the start is
 * queued: the player hears queue updates, and retries of the start come from delayed main-looper
 * work that awaitTicking runs by advancing the main clock 200 ms per poll. Raising the capacity
 * lets a later retry start the game, and stopping the engine must end the retries. tearDown puts
 * back unlimited capacity before it stops the engine.
 */
package com.volcengine.cloudcore.service.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.base.CloudConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.ControlPlaneServer;

/**
 * A game started with queueing on, through the game engine's session manager, against the stand-ins: it joins
 * the game's queue, hears its place while no pod is free, and plays once one is.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueSessionTest {
    private ControlPlaneServer server;

    @Before
    public void setUp() throws Exception {
        server = GameSession.prepare();
    }

    @After
    public void tearDown() {
        server.setCapacity(Integer.MAX_VALUE);
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void aQueuedStartHearsItsPlaceAndPlaysWhenAPodIsFree() throws Exception {
        // With capacity 0 no pod is free, so the start has to queue.
        server.setCapacity(0);
        Player player = new Player();
        Stream stream = new Stream();
        GameSession.manager().play(queuedConfig("queued-game", stream), null, player);

        // At least two queue updates are needed: the queue's first answer and one from a queued
        // retry.
        awaitTicking(() -> player.queueUpdates.size() >= 2, "the queue's answer and a queued retry");
        QueueInfo place = player.queueUpdates.get(0).get(0);
        // The first update's first entry has rank 1 of a total of 1.
        assertEquals("first in the queue, alone", List.of(1, 1), List.of(place.rank, place.total));
        assertTrue("still waiting", player.queueStarts.isEmpty() && !player.playing);

        server.setCapacity(Integer.MAX_VALUE);
        awaitTicking(() -> player.playing || !player.codes.isEmpty(), "the start once a pod is free");
        assertEquals(List.of(), player.codes);
        // Exactly one queue start is heard, and it carries 0.
        assertEquals(List.of(0), player.queueStarts);
        // The server's log must show the request that joined the queue.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("Action=AddUserQueue")));
    }

    @Test
    public void aStopWhileQueuedEndsTheRetries() throws Exception {
        server.setCapacity(0);
        Player player = new Player();
        GameSession.manager().play(queuedConfig("queued-game-2", new Stream()), null, player);
        awaitTicking(() -> player.queueUpdates.size() >= 2, "a queued retry");
        // After the stop, 300 ms of wall time pass without ticking the main clock. A start request
        // sent just before the stop is then already logged and goes into the baseline.
        VeGameEngine.getInstance().stop();
        long settled = System.currentTimeMillis() + 300;
        GameSession.await(() -> System.currentTimeMillis() > settled, "the retry sent just before the stop");
        long starts = queuedStarts();
        // The capacity is opened after the stop, so any retry that still ran would now succeed and
        // add a start request over the baseline.
        server.setCapacity(Integer.MAX_VALUE);
        long end = System.currentTimeMillis() + 500;
        // 500 ms of wall time, with the main clock advanced 200 ms on each poll, covers several
        // retry intervals.
        awaitTicking(() -> System.currentTimeMillis() > end, "several retry intervals");
        assertEquals("no start after the stop", starts, queuedStarts());
        assertTrue(!player.playing && player.queueStarts.isEmpty());
    }

    private long queuedStarts() {
        return server.requests().stream().filter(r -> r.startsWith("POST /volc/cloudgame/game/start")).count();
    }

    /** Waits with the main clock running, for the queued start's delayed retries. */
    private static void awaitTicking(BooleanSupplier condition, String what) {
        GameSession.await(() -> {
            // Each poll advances the main looper's clock by 200 ms and runs the delayed messages
            // due within that span before it checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        }, what);
    }

    private static CloudConfig queuedConfig(String gameId, Stream stream) {
        // The builder sets addQueue(true) and GameSession's container, and passes the Stream as
        // the stream listener. Each test passes its own game id.
        return new CloudConfig.Builder().serviceType(1).userId("user-q").ak("ak").sk("sk").token("token")
                .gameId(gameId).roundId("round-q").container(GameSession.container()).videoStreamProfile(19)
                .streamListener(stream).addQueue(true).build();
    }
}
