/*
 * Runs a game session and drives the camera manager and audio service taken from the session's
 * manager, with the pod on the other side. In the first test the pod sends device-control messages
 * and one shared Requests listener logs them. The test answers those requests itself by starting
 * and stopping the streams, then checks publication and the camera id on the pod side. The second
 * test pushes hand-made frames and toggles microphone enabling. setUp must run GameSession.prepare
 * before manager() is read, and tearDown stops the engine singleton so no session outlives its
 * test.
 */
package com.volcengine.cloudcore.service.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.outinterface.CameraManagerListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeVideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgCommon.DeviceControl;
import cg.protocol.CgProtocolMsgCommon.DeviceControlCamera;
import cg.protocol.CgProtocolMsgCommon.DeviceType;
import cg.protocol.CgProtocolMsgCommon.MsgDeviceType;
import standin.cloud.Pod;

/**
 * Camera and microphone in a game session on the RTC and pod stand-ins: the pod's requests reach the
 * listeners, which start capture and publishing; the camera switch; external frames pushed to the pod.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMicSessionTest {

    private CameraManager camera;
    private AudioService audio;
    /**
     * JUnit builds a new test object for each test method, so every test starts with an empty log.
     */
    private final Requests requests = new Requests();

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        CloudManagerImpl manager = GameSession.manager();
        camera = manager.getCameraManager();
        audio = manager.getAudioService();
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void thePodsRequestsStartAndStopTheCameraAndMicrophone() {
        Pod pod = GameSession.play(new Player(), new Stream());
        // The same Requests object is registered for all three listener interfaces, so camera
        // requests, capture events and microphone requests land in one ordered log.
        camera.setRemoteRequestListener(requests);
        camera.setCameraManagerListener(requests);
        audio.setAudioControlListener(requests);

        // CameraId.BACK's value goes into the nested camera params, and the listener logs the enum
        // by name, as "camera BACK".
        device(pod, DeviceType.DeviceCamera, true, CameraId.BACK.value);
        device(pod, DeviceType.DeviceMicrophone, true, 0);
        // The listeners only record the requests; nothing starts by itself, so the test must call
        // startVideoStream and startSendAudioStream, each returning 0 when accepted.
        GameSession.await(() -> requests.log.contains("camera BACK") && requests.log.contains("mic start"), "the requests");
        assertEquals(0, camera.startVideoStream(CameraId.BACK));
        assertEquals(0, audio.startSendAudioStream());
        // clientPublishes(true) is the video side and false the audio side, which matches the byte
        // counts checked in the second test.
        GameSession.await(() -> pod.clientPublishes(true) && pod.clientPublishes(false), "camera and mic published");
        // "first capture" comes from onFirstCapture, and the audio entry is the
        // LocalAudioStreamState name passed to onLocalAudioStateChanged.
        GameSession.await(() -> requests.log.contains("first capture")
                && requests.log.contains("audio LOCAL_AUDIO_STREAM_STATE_RECORDING"), "capture started");
        assertTrue(audio.isSendingAudioStream());

        assertEquals(0, camera.switchCamera(CameraId.FRONT));
        GameSession.await(() -> !pod.clientSei().isEmpty(), "the camera id at the pod");
        // After switching to FRONT, the first SEI message the pod holds reads {"camera_id":0}.
        assertEquals("{\"camera_id\":0}", new String(pod.clientSei().get(0), StandardCharsets.UTF_8));

        // Disabling messages come in as the "camera stop" and "mic stop" log entries, and again
        // the test has to stop both streams itself.
        device(pod, DeviceType.DeviceCamera, false, 0);
        device(pod, DeviceType.DeviceMicrophone, false, 0);
        GameSession.await(() -> requests.log.contains("camera stop") && requests.log.contains("mic stop"), "the stops");
        assertEquals(0, camera.stopVideoStream());
        assertEquals(0, audio.stopSendAudioStream());
        GameSession.await(() -> !pod.clientPublishes(true) && !pod.clientPublishes(false), "camera and mic unpublished");
    }

    @Test
    public void externalFramesReachThePodAndADisabledMicrophoneNeitherStartsNorStaysOn() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        assertEquals(0, camera.setVideoSourceType(0, 0));
        assertEquals(0, audio.setAudioSourceType(0, 0));
        assertEquals(0, camera.publishLocalVideo());
        assertEquals(0, audio.publishLocalAudio());

        // The pod counts exactly 12 video bytes for this frame, the capacity of the direct buffer.
        VeVideoFrame video = new VeVideoFrame();
        video.format = 1;
        video.width = 4;
        video.height = 2;
        video.stride = 4;
        video.buffer = ByteBuffer.allocateDirect(12);
        assertEquals(0, camera.pushExternalVideoFrame(0, video));
        VeAudioFrame sound = new VeAudioFrame();
        // dataSize equals the buffer's 1920 bytes, and the pod counts 1920 audio bytes.
        sound.dataSize = 1920;
        sound.dataBuffer = ByteBuffer.allocate(1920);
        assertEquals(0, audio.pushExternalAudioFrame(0, sound));
        GameSession.await(() -> pod.clientMediaBytes(true) == 12 && pod.clientMediaBytes(false) == 1920,
                "the frames at the pod");

        // The external audio is unpublished first, so the enable checks below start with no audio
        // being sent.
        audio.unpublishLocalAudio();
        GameSession.manager().enableMic(false);
        // While the microphone is disabled, startSendAudioStream refuses with -1.
        assertEquals("disabled: no start", -1, audio.startSendAudioStream());
        GameSession.manager().enableMic(true);
        assertEquals(0, audio.startSendAudioStream());
        GameSession.manager().enableMic(false);
        // This is checked right after enableMic(false) with no await, so disabling stops sending
        // at once.
        assertFalse("disabling stops the sending microphone", audio.isSendingAudioStream());
        GameSession.manager().enableMic(true);
        // Enabling again does not restart sending, and the pod ends with no audio publication.
        GameSession.await(() -> !pod.clientPublishes(false), "the microphone unpublished");
    }

    /**
     * Builds a DeviceControl message; only camera messages carry a serialized DeviceControlCamera
     * in params, so cameraId is ignored for the microphone.
     */
    private static void device(Pod pod, DeviceType type, boolean enable, int cameraId) {
        DeviceControl.Builder control = DeviceControl.newBuilder().setType(type).setEnable(enable);
        if (type == DeviceType.DeviceCamera) {
            control.setParams(ByteString.copyFrom(DeviceControlCamera.newBuilder().setId(cameraId).build().toByteArray()));
        }
        pod.sendPb(MsgType.MsgDevice_VALUE, MsgDeviceType.MsgDeviceControl_VALUE, control.build());
    }

    /**
     * One object serves as all three listeners, so every event from the pod's requests goes into
     * the same log.
     */
    private static final class Requests implements RemoteCameraRequestListener, CameraManagerListener,
            AudioService.AudioControlListener {
        /**
         * A CopyOnWriteArrayList lets await's conditions iterate the log while listener callbacks
         * append to it.
         */
        final List<String> log = new CopyOnWriteArrayList<>();

        @Override
        public void onVideoStreamStartRequested(CameraId cameraId) {
            log.add("camera " + cameraId);
        }

        @Override
        public void onVideoStreamStopRequested() {
            log.add("camera stop");
        }

        @Override
        public void onLocalVideoStateChanged(LocalVideoStreamState state, LocalVideoStreamError error) {
            log.add("video " + state);
        }

        @Override
        public void onFirstCapture() {
            log.add("first capture");
        }

        /**
         * The playback device and volume callbacks are not used in these tests and record nothing.
         */
        @Override
        public void onAudioPlaybackDeviceChanged(int device) {
        }

        @Override
        public void onRemoteAudioPlaybackVolumeChanged(int volume) {
        }

        @Override
        public void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error) {
            log.add("audio " + state);
        }

        @Override
        public void onRemoteAudioStartRequest() {
            log.add("mic start");
        }

        @Override
        public void onRemoteAudioStopRequest() {
            log.add("mic stop");
        }
    }
}
