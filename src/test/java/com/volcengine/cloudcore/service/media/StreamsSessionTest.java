/*
 * Tests a game session and a cloud-phone session through the manager's multi-stream, audio and
 * render-mode services. Each test calls GameSession.prepare itself, and the second-display test
 * also sets the display count. tearDown stops the session. The record helper turns any listener
 * interface into a proxy that writes, as a string, the first argument of one named callback into a
 * concurrent list, and GameSession.await polls those lists. The checks then go both ways: state
 * read back from the client services, and messages or stats seen at the pod.
 */
package com.volcengine.cloudcore.service.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudcore.service.view.CloudPhoneView;
import com.volcengine.cloudgame.GamePlayConfig;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.base.VeDisplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgBusiness.BusinessAudioZone;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStatus;
import cg.protocol.CgProtocolMsgBusiness.BusinessStreamControlClient;
import cg.protocol.CgProtocolMsgBusiness.MsgBusinessType;
import standin.cloud.Pod;

/**
 * The game's streams in a session on the RTC and pod stand-ins: mute and unmute of audio and
 * video, volumes and the playback device, the render view's render mode; a second display's stream
 * of a cloud phone through the multi-stream service.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamsSessionTest {

    @After
    public void tearDown() {
        // Every test prepares its own session, so stopping here keeps one session from running
        // into the next.
        GameSession.stop();
    }

    @Test
    public void streamsMuteAndUnmuteTakeVolumesTheDeviceAndARenderMode() throws Exception {
        GameSession.prepare();
        Stream stream = new Stream();
        // The container is read from the built config before play, so the render view placed in it
        // can be checked at the end.
        GamePlayConfig.Builder config = GameSession.config("game-1", stream);
        ViewGroup container = config.build().getContainer();
        Pod pod = GameSession.play(config, new Player());
        CloudManagerImpl manager = GameSession.manager();
        MultiMediaStreamService streams = manager.getMultiMediaStreamService();
        // The pod's user id is used as the stream id for the per-stream mute calls.
        String streamId = pod.podUserId();

        // muted video leaves the stream's stats; unmuting audio while the video is muted tells the pod
        streams.muteVideo(streamId, true);
        GameSession.await(() -> streams.isVideoMuted(streamId), "video muted");
        // Stats gathered before the mute are cleared, so only later reports count, and a report of
        // 0 kbps shows video has left the stats.
        stream.videoKbps.clear();
        GameSession.await(() -> stream.videoKbps.contains(0), "stats with no video");
        manager.muteAudio(true);
        GameSession.await(manager::isAudioMuted, "audio muted");
        // Muting through the manager and unmuting through the stream service act on one audio
        // state, so isAudioMuted turns false.
        streams.muteAudio(streamId, false);
        GameSession.await(() -> !manager.isAudioMuted(), "audio back");
        GameSession.await(() -> !pod.receivedOf(BusinessStreamControlClient.class).isEmpty(), "the pod hears of the audio");
        // The first stream-control message the pod receives is of the audio type.
        assertEquals(BusinessStreamControlClient.StreamControlType.StreamControlAudio,
                pod.receivedOf(BusinessStreamControlClient.class).get(0).getType());
        manager.muteVideo(false);
        // The stats are cleared again, so the wait needs a report after the unmute with more than
        // 0 kbps.
        stream.videoKbps.clear();
        GameSession.await(() -> !manager.isVideoMuted() && stream.videoKbps.stream().anyMatch(kbps -> kbps > 0), "video back");

        // volumes (0..100) and the playback device, which the engine reports back to the listener
        AudioService audio = manager.getAudioService();
        List<String> devices = new CopyOnWriteArrayList<>();
        // Only onAudioPlaybackDeviceChanged is recorded, with its device argument turned into a
        // string such as "2".
        audio.setAudioControlListener(record(AudioService.AudioControlListener.class, "onAudioPlaybackDeviceChanged", devices));
        assertEquals(0, audio.setLocalAudioPlaybackVolume(40));
        // 101 is outside 0..100 and returns -1, and the stored local volume stays 40, as the next
        // assert shows.
        assertEquals(-1, audio.setLocalAudioPlaybackVolume(101));
        audio.setRemoteAudioPlaybackVolume(30);
        assertEquals(List.of(40, 30), List.of(audio.getLocalAudioPlaybackVolume(), audio.getRemoteAudioPlaybackVolume()));
        audio.setAudioPlaybackDevice(2);
        // The device change comes back through the listener asynchronously, and only then does the
        // getter report 2.
        GameSession.await(() -> devices.contains("2"), "the device change");
        assertEquals(2, audio.getAudioPlaybackDevice());

        // a render mode other than 0 makes the render view fill its container
        assertEquals(0, manager.getVideoRenderModeManager().updateVideoRenderMode(1));
        // The render view is the container's first child.
        View view = container.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
    }

    @Test
    public void theEnginesVolumeReportTellsTheListenerThePodsPlaybackVolume() throws Exception {
        GameSession.prepare();
        GameSession.play(GameSession.config("game-1", new Stream()), new Player());
        AudioService audio = GameSession.manager().getAudioService();
        List<String> volumes = new CopyOnWriteArrayList<>();
        // Only onRemoteAudioPlaybackVolumeChanged is recorded, so the list holds the reported
        // volumes as strings.
        audio.setAudioControlListener(record(AudioService.AudioControlListener.class, "onRemoteAudioPlaybackVolumeChanged", volumes));
        // 33 goes out as 84 of 255, which comes back as 33 only when rounded
        audio.setRemoteAudioPlaybackVolume(33);
        GameSession.await(() -> volumes.contains("33"), "a report of the pod's playback volume");
    }

    @Test
    public void thePodsAnswerToAFocusAppQueryReachesTheResultListener() throws Exception {
        GameSession.prepare();
        Pod pod = GameSession.play(GameSession.config("game-1", new Stream()), new Player());
        MultiMediaStreamService streams = GameSession.manager().getMultiMediaStreamService();
        List<String> results = new CopyOnWriteArrayList<>();
        streams.setMultiAudioFocusAppListener(record(MultiMediaStreamService.MultiAudioFocusAppListener.class, "onResult", results));
        // The query for audio zone 0 returns 0 at once, and the answer arrives later through the
        // listener.
        assertEquals(0, streams.getAudioFocusApp(0));
        GameSession.await(() -> !pod.receivedOf(BusinessAudioZone.class).isEmpty(), "the pod gets the query");
        // result 0 is success
        pod.sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessPodStatus_VALUE, BusinessPodStatus.newBuilder()
                .addAudio(BusinessPodStatus.Audio.newBuilder().setAudioZone(0).setResult(0).setUid(pod.podUserId())
                        .setAudioFocusedApp("com.standin.game")).build());
        GameSession.await(() -> results.contains("0"), "the result listener hears the answer");
    }

    @Test
    public void aSecondDisplaysStreamPlaysInItsOwnContainer() throws Exception {
        // One display is set up for this test, and the finally block resets the server's count to
        // 0 so later tests do not inherit it.
        GameSession.prepare().setDisplays(1);
        List<String> played = new CopyOnWriteArrayList<>();
        try {
            CloudManagerImpl phone = GameSession.playPhone(new Player(), new Stream());
            ViewGroup container = phone.getConfig().requireContainer();
            // The first entry of the pod's displays is the uid the stream-control message must be
            // addressed to.
            Pod pod = GameSession.server().lastSession().pod;
            String display = pod.displays().get(0);

            MultiMediaStreamService streams = phone.getMultiMediaStreamService();
            streams.setMultiStreamListener(record(MultiMediaStreamService.MultiStreamListener.class, "onPlaySuccess", played));
            // The new container is added beside the main one under the same parent.
            ViewGroup second = new FrameLayout(container.getContext());
            ((ViewGroup) container.getParent()).addView(second);
            streams.subscribeStream("stream-2", new VeDisplay(null, "com.standin.game", false, second));
            GameSession.await(() -> played.contains("stream-2"), "the second display plays");
            assertTrue(second.getChildAt(0) instanceof CloudPhoneView);
            // the phone speaks JSON: stream control (event 34) for both streams to the display's user
            assertTrue(pod.received().stream().anyMatch(m -> m.toString().startsWith("{\"event\":34")
                    && m.toString().contains("\"uid\":\"" + display + "\"")));

            // subscribed again into another container, the stream's old view is released there
            ViewGroup third = new FrameLayout(container.getContext());
            ((ViewGroup) container.getParent()).addView(third);
            streams.subscribeStream("stream-2", new VeDisplay(null, "com.standin.game", false, third));
            // The condition is always true; the wait just lets the main looper run the pending
            // view move before the checks.
            GameSession.await(() -> true, "the main looper");
            assertEquals("the old container is left empty", 0, second.getChildCount());
            // The stream's view now sits as the third container's first child.
            ViewGroup view = (ViewGroup) third.getChildAt(0);
            assertTrue(view instanceof CloudPhoneView);
            // after its render view, the new view holds the input field
            assertTrue(view.getChildAt(1) instanceof EditText);
        } finally {
            GameSession.server().setDisplays(0);
        }
    }

    /** A listener that records the first argument of one of its calls. */
    private static <T> T record(Class<T> type, String call, List<String> calls) {
        // The proxy implements only the given interface and returns null from every call; args[0]
        // of the matching call goes through String.valueOf, so ints arrive as "2", "33" or "0".
        return type.cast(Proxy.newProxyInstance(StreamsSessionTest.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals(call)) calls.add(String.valueOf(args[0]));
                    return null;
                }));
    }
}
