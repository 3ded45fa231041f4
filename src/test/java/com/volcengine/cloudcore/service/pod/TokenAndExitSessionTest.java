/*
 * Checks a game session at the end of its RTC token and when the pod or the engine ends it. The
 * ControlPlaneServer that prepare returns sets the token's lifetime and whether renewals are
 * refused, and its request log is counted for media-token calls. tearDown resets the lifetime to
 * an hour and allows renewals again before it stops the engine. Pod exits go through
 * assertPodExit, which plays a fresh session, lets the pod end it, and compares the exit codes the
 * stream listener collected.
 */
package com.volcengine.cloudcore.service.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudcore.common.constant.ErrorCode;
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
import java.util.function.Consumer;

import standin.cloud.ControlPlaneServer;
import standin.cloud.Pod;

/**
 * A game's session on the stand-ins: its RTC token renewed before it runs out; the pod closing the session
 * or leaving the room, and an engine error, each end the session with the SDK's code for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenAndExitSessionTest {
    /**
     * Start of the logged request line for a token request; tokenRequests counts the lines that
     * begin with it.
     */
    private static final String TOKEN_REQUEST = "GET /api/volc/media_token";
    private ControlPlaneServer server;

    @Before
    public void setUp() throws Exception {
        server = GameSession.prepare();
    }

    @After
    public void tearDown() {
        server.setTokenTtl(60 * 60 * 1000L);
        server.setRefuseTokenRenewal(false);
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void aTokenAboutToExpireIsRenewedAndTheSessionOutlivesIt() {
        // The first token lives only 2000 ms. The lifetime is raised back to an hour right after
        // play, so a token issued later lasts well past the test.
        server.setTokenTtl(2000);
        Player player = new Player();
        long start = System.currentTimeMillis();
        GameSession.play(player, new Stream());
        server.setTokenTtl(60 * 60 * 1000L);
        GameSession.await(() -> tokenRequests() > 0, "the token request");
        // Waiting until 3000 ms after the start goes beyond the first token's 2000 ms, so the
        // session has to be running on a renewed token.
        GameSession.await(() -> System.currentTimeMillis() - start > 3000, "the first token's end");
        assertEquals("no error", List.of(), player.codes);
        // Status 8 is the state this assertion names "still playing". The tests below expect 2
        // once a session has stopped.
        assertEquals("still playing", 8, VeGameEngine.getInstance().getStatus());
    }

    @Test
    public void anEngineErrorEndsTheSessionWithTheSdkCode() {
        // Renewals are refused and the token lives 2000 ms, so the token's expiry ends the session
        // and becomes the player's first code.
        server.setRefuseTokenRenewal(true);
        server.setTokenTtl(2000);
        Player player = new Player();
        GameSession.play(player, new Stream());
        GameSession.await(() -> !player.codes.isEmpty(), "the token's end");
        assertTrue("a renewal was asked for", tokenRequests() > 0);
        assertEquals(ErrorCode.ERROR_REMOTE_STOPPED_TOKEN_EXPIRED.first, player.codes.get(0));
        assertEquals("stopped", 2, VeGameEngine.getInstance().getStatus());
    }

    @Test
    public void theSessionCloseOfThePodEndsItWithTheReasonMapped() {
        // The pod closes the session with reason 3, which is expected to map to the idle-stopped
        // code.
        assertPodExit(pod -> pod.endSession(3), ErrorCode.ERROR_GAME_STOPPED_IDLE.first);
    }

    @Test
    public void aPodLeavingTheRoomEndsTheSessionWithItsExitCodeMapped() {
        // Each call plays its own session. Exit codes 0x403 and 0x312 map to their own codes, and
        // 0x999, which is not among them, maps to abnormal exit.
        assertPodExit(pod -> pod.vanish(0x403), ErrorCode.MESSAGE_CLOUD_GAME_CRASH_OFTEN.first);
        assertPodExit(pod -> pod.vanish(0x312), ErrorCode.ERROR_GAME_STOPPED_IDLE.first);
        assertPodExit(pod -> pod.vanish(0x999), ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT.first);
    }

    /** The pod ends the session as given; the stream listener hears the one code and the session stops. */
    private static void assertPodExit(Consumer<Pod> end, int code) {
        Stream stream = new Stream();
        end.accept(GameSession.play(new Player(), stream));
        // Waits for stopped status 2 before the codes are compared.
        GameSession.await(() -> VeGameEngine.getInstance().getStatus() == 2, "the session's end");
        // Comparing with List.of(code) also requires that exactly one exit code was heard.
        assertEquals(List.of(code), stream.podExits);
    }

    private long tokenRequests() {
        return server.requests().stream().filter(r -> r.startsWith(TOKEN_REQUEST)).count();
    }
}
