/*
 * Runs LMEngine against Pod, which starts a remote party for a given room and pod user id, and
 * checks the ILMEngineEventHandler callbacks each call produces. A dynamic proxy records every
 * callback as an array of its name and arguments in a shared list, and await blocks on that list's
 * monitor until a matching entry appears, removing it so a later wait for the same name needs a
 * new event. Most tests go through joined, which creates the engine, binds a SurfaceView canvas
 * for the pod's stream, joins with a token and waits for the first decoded frame. destroyEngine
 * runs after each test, so create then returns a new engine.
 */
package com.bytedance.llama.cllama.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Pod;

/** The LM engine's jobs through LMEngine, as CoreLlamaEngine drives it, on the native stand-in and the pod stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LMEngineTest {
    /**
     * The local user id in every room key and room list.
     */
    private static final String CLIENT = "client_1";

    /** Every handler callback, as its name followed by its arguments. */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Lets the test observe every callback without writing each handler method by hand.
     */
    private final ILMEngineEventHandler handler = (ILMEngineEventHandler) Proxy.newProxyInstance(
            ILMEngineEventHandler.class.getClassLoader(), new Class<?>[]{ILMEngineEventHandler.class},
            (proxy, method, args) -> {
                // Object methods are not recorded: equals compares identity with the proxy, and
                // hashCode or toString are answered by the test instance.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                }
                // Adding and notifyAll happen under the list's lock, so any await blocked in wait
                // wakes and rescans.
                synchronized (events) {
                    List<Object> event = new ArrayList<>();
                    event.add(method.getName());
                    // args is null for a method with no parameters, leaving just the name.
                    if (args != null) {
                        event.addAll(Arrays.asList(args));
                    }
                    events.add(event.toArray());
                    events.notifyAll();
                }
                return null;
            });

    /** Waits for (and takes) the first event of that name whose arguments match. */
    private Object[] await(String name, Predicate<Object[]> match) throws InterruptedException {
        // One 5 s deadline spans every wakeup, not 5 s per wait.
        long deadline = System.currentTimeMillis() + 5000;
        synchronized (events) {
            while (true) {
                for (Object[] event : events) {
                    if (event[0].equals(name) && match.test(event)) {
                        // Removing while iterating is fine here because the method returns at
                        // once; events that did not match stay queued.
                        events.remove(event);
                        return event;
                    }
                }
                // Waits only for the time left; a wake for an unrelated event just rescans.
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    // The failure lists the names still queued, which shows what did arrive.
                    throw new AssertionError("no " + name + " among " + names());
                }
                events.wait(left);
            }
        }
    }

    private Object[] await(String name) throws InterruptedException {
        return await(name, e -> true);
    }

    /**
     * Called only from await while the lock is held.
     */
    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add(event[0]);
        }
        return names;
    }

    private LMEngine create() {
        // Every engine stores under the app's files directory and reports to the recording proxy.
        return LMEngine.createEngine(RuntimeEnvironment.getApplication(),
                new LMEngineConfig(RuntimeEnvironment.getApplication().getFilesDir().getPath(), 1, 2), handler, "");
    }

    private static LMServerConfig server(String room, String podUid, String token) {
        // One room whose only listed peer is the pod's user.
        LMRoom[] rooms = {new LMRoom(room, CLIENT, "llama", new String[]{podUid})};
        // The token is the only field the tests vary; host and port point at the loopback address.
        return new LMServerConfig(0, token, "acc", "prod", "game", "app", "did", "pod", rooms, null, 14000,
                "127.0.0.1", null, "", "");
    }

    /** Creates the engine, shows the remote view, joins the pod's room and waits for its first frame. */
    private LMEngine joined(Pod pod) throws InterruptedException {
        String room = pod.roomId(), podUid = pod.podUserId();
        LMEngine engine = create();
        engine.setRemoteVideoCanvas(new LMRemoteStreamKey(room, podUid),
                new LMVideoCanvas(new SurfaceView(RuntimeEnvironment.getApplication()), 3));
        assertEquals(0, engine.joinRoom(new LMLocalStreamKey(room, CLIENT), new LMRoomConfig(true, true, true),
                server(room, podUid, "token")));
        // The first decoded frame shows the stream flows; earlier join events stay queued for
        // tests that want them.
        await("onFirstRemoteVideoFrameDecoded");
        return engine;
    }

    @After
    public void destroy() {
        // Static, so it clears the engine even when a test failed midway.
        LMEngine.destroyEngine();
    }

    @Test
    public void createsTheEngineAndReadsItsVersion() {
        LMEngine engine = create();
        assertNotNull(engine);
        assertFalse(LMEngine.getSDKVersion().isEmpty());
        // A native handle stands behind the engine: its int calls succeed.
        assertEquals(0, engine.setRuntimeParameters("{\"enable_p2p\": \"false\"}"));
    }

    @Test
    public void joinsTheRoomAndGetsThePodsFirstFrame() throws InterruptedException {
        // The pod is started before the engine joins its room.
        Pod.start("room_join", "pod_join");
        LMEngine engine = create();
        engine.setRemoteVideoCanvas(new LMRemoteStreamKey("room_join", "pod_join"),
                new LMVideoCanvas(new SurfaceView(RuntimeEnvironment.getApplication()), 3));
        assertEquals(0, engine.joinRoom(new LMLocalStreamKey("room_join", CLIENT), new LMRoomConfig(true, true, true),
                server("room_join", "pod_join", "token")));

        // Index 0 is the callback name, so the room key is at 1 and the state at 2.
        Object[] state = await("onRoomStateChangedWithReason");
        assertEquals("room_join", ((LMLocalStreamKey) state[1]).roomId);
        assertEquals(LMConstants.ROOM_STATE_JOIN_SUCCESS, state[2]);
        assertEquals("pod_join", ((LMRemoteStreamKey) await("onUserJoined")[1]).userId);
        // The published stream type is the callback's second argument, index 2.
        assertEquals(LMConstants.MEDIA_STREAM_TYPE_BOTH, await("onUserPublishStream")[2]);
        // The decoded frame's info is at index 2 and carries a positive size.
        LMVideoFrameInfo decoded = (LMVideoFrameInfo) await("onFirstRemoteVideoFrameDecoded")[2];
        assertTrue(decoded.width > 0 && decoded.height > 0);
        await("onFirstRemoteVideoFrameRendered");
        await("onFirstRemoteAudioFrame");
    }

    @Test
    public void userMessagesGoBothWays() throws InterruptedException {
        Pod pod = Pod.start("room_msg", "pod_msg");
        LMEngine engine = joined(pod);
        LMRemoteStreamKey podKey = new LMRemoteStreamKey("room_msg", "pod_msg");

        // A send returns a non-negative value on success.
        assertTrue(engine.sendUserMessage(podKey, "hello pod", 0) >= 0);
        assertTrue(engine.sendUserBinaryMessage(podKey, new byte[]{1, 2, 3}, 0) >= 0);
        // The pod's received list keeps arrival order: the text first, the bytes second.
        pod.drain();
        List<Object> received = pod.received();
        assertEquals("hello pod", received.get(0));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) received.get(1));

        pod.sendRaw("hello client");
        pod.sendRaw(new byte[]{9, 8});
        assertEquals("hello client", await("onUserMessageReceived")[2]);
        // Matching on length 2 skips any other binary message still queued.
        Object[] binary = await("onUserBinaryMessageReceived", e -> ((byte[]) e[2]).length == 2);
        assertEquals("pod_msg", ((LMRemoteStreamKey) binary[1]).userId);
        assertArrayEquals(new byte[]{9, 8}, (byte[]) binary[2]);
    }

    @Test
    public void unsubscribesPausesAndResumesTheSubscribedStreams() throws InterruptedException {
        LMEngine engine = joined(Pod.start("room_sub", "pod_sub"));
        LMRemoteStreamKey podKey = new LMRemoteStreamKey("room_sub", "pod_sub");

        // Unsubscribing video must report the STOPPED state at index 2.
        assertEquals(0, engine.unsubscribeStream(podKey, LMConstants.MEDIA_STREAM_TYPE_VIDEO));
        await("onRemoteVideoStateChanged", e -> e[2].equals(LMConstants.REMOTE_VIDEO_STATE_STOPPED));
        // joined already took the first decoded event, so this wait needs a fresh one from the
        // resubscribe.
        assertEquals(0, engine.subscribeStream(podKey, LMConstants.MEDIA_STREAM_TYPE_VIDEO));
        await("onFirstRemoteVideoFrameDecoded");

        // Pausing both types reports the LOCAL_MUTED reason, at index 3, for video and for audio.
        assertEquals(0, engine.pauseAllSubscribedStream("room_sub", LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_BOTH));
        await("onRemoteVideoStateChanged", e -> e[3].equals(LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_MUTED));
        await("onRemoteAudioStateChanged", e -> e[3].equals(LMConstants.REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_MUTED));
        // Only video is resumed; it must return to DECODING with the LOCAL_UNMUTED reason.
        assertEquals(0, engine.resumeAllSubscribedStream("room_sub", LMConstants.PAUSE_RESUME_CONTROL_MEDIA_TYPE_VIDEO));
        await("onRemoteVideoStateChanged", e -> e[2].equals(LMConstants.REMOTE_VIDEO_STATE_DECODING)
                && e[3].equals(LMConstants.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_UNMUTED));
    }

    @Test
    public void leavesTheRoomAndDestroysTheEngine() throws InterruptedException {
        Pod pod = Pod.start("room_leave", "pod_leave");
        LMEngine engine = joined(pod);

        assertEquals(0, engine.leaveRoom(new LMLocalStreamKey("room_leave", CLIENT)));
        // The predicate is needed because the join-success state event may still be queued, and
        // await takes the first match.
        assertEquals(LMConstants.ROOM_STATE_LEFT, await("onRoomStateChangedWithReason",
                e -> e[2].equals(LMConstants.ROOM_STATE_LEFT))[2]);
        await("onLeaveRoom");
        // Out of the room: nothing more reaches the pod.
        assertTrue(engine.sendUserMessage(new LMRemoteStreamKey("room_leave", "pod_leave"), "late", 0) < 0);
        assertTrue(pod.received().isEmpty());

        // After destroy the old object's calls fail with a negative result, and create hands back
        // a different engine.
        LMEngine.destroyEngine();
        assertTrue(engine.setRuntimeParameters("{}") < 0);
        assertTrue(create() != engine);
    }

    @Test
    public void joinWithoutTokenIsRefusedWithItsCode() throws InterruptedException {
        LMEngine engine = create();
        // A null token makes joinRoom return -2 and raise onError with its code at index 3.
        assertEquals(-2, engine.joinRoom(new LMLocalStreamKey("room_bad", CLIENT), new LMRoomConfig(true, true, true),
                server("room_bad", "pod_bad", null)));
        assertEquals(-4005, await("onError")[3]);
        // With both the user id and the token missing, -4004 is reported instead of -4005, so the
        // user check comes before the token check.
        assertEquals(-2, engine.joinRoom(new LMLocalStreamKey("room_bad", null), new LMRoomConfig(true, true, true),
                server("room_bad", "pod_bad", null)));
        assertEquals(-4004, await("onError")[3]);
    }

    @Test
    public void capturesTheMicrophoneOnceAllowedAndPublishesIt() throws InterruptedException {
        LMEngine engine = joined(Pod.start("room_mic", "pod_mic"));
        // Publishing audio is accepted before any capture has started.
        assertEquals(0, engine.publishStream(LMConstants.MEDIA_STREAM_TYPE_AUDIO));
        // Without RECORD_AUDIO, capture returns -2 and reports FAILED with NO_PERMISSION at
        // indexes 1 and 2.
        assertEquals(-2, engine.startAudioCapture());
        await("onLocalAudioStateChanged", e -> e[1].equals(LMConstants.LOCAL_AUDIO_STREAM_STATE_FAILED)
                && e[2].equals(LMConstants.LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, engine.startAudioCapture());
        await("onLocalAudioStateChanged", e -> e[1].equals(LMConstants.LOCAL_AUDIO_STREAM_STATE_RECORDING));
        // The first captured frame's info is at index 1: 48000 Hz, two channels.
        LMAudioFrameInfo first = (LMAudioFrameInfo) await("onFirstLocalAudioFrameCaptured")[1];
        assertEquals(48000, first.sampleRate);
        assertEquals(2, first.channels);
        assertEquals(0, engine.setLocalAudioCaptureVolume(50));
        assertEquals(50, engine.getLocalAudioCaptureVolume());
        // A volume of 500 is rejected with -2, while 50 is accepted and read back.
        assertEquals(-2, engine.setLocalAudioCaptureVolume(500));
        engine.stopAudioCapture();
    }

    @Test
    public void aCameraCaptureNeedsThePermissionAndACameraThatFaces() throws InterruptedException {
        // No room is joined: the camera check runs on a bare engine.
        LMEngine engine = create();
        assertEquals(-2, engine.startVideoCapture());
        await("onLocalVideoStateChanged", e -> e[1].equals(LMConstants.LOCAL_VIDEO_STREAM_STATE_FAILED)
                && e[2].equals(LMConstants.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Permission alone is not enough: the call still returns -2, now reporting
        // DEVICE_NOT_FOUND.
        assertEquals(-2, engine.startVideoCapture());
        await("onLocalVideoStateChanged", e -> e[1].equals(LMConstants.LOCAL_VIDEO_STREAM_STATE_FAILED)
                && e[2].equals(LMConstants.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND));
    }
}
