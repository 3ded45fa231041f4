// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the engine, in-process; its rooms talk to standin.cloud.Pod.
package com.ss.bytertc.engine;

import android.content.Context;

import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioRenderType;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.MirrorType;
import com.ss.bytertc.engine.data.MuteState;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.PublishFallbackOption;
import com.ss.bytertc.engine.utils.AudioFrame;
import com.ss.bytertc.engine.video.VideoFrame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class RTCVideo {
    private static final String VERSION = "3.58.1-standin";
    private static volatile RTCVideo sInstance;

    volatile IRTCVideoEventHandler handler;
    final List<RTCRoom> rooms = new CopyOnWriteArrayList<>();
    final Map<RemoteStreamKey, VideoCanvas> remoteCanvases = new ConcurrentHashMap<>();
    final Map<RemoteStreamKey, Integer> remoteVolumes = new ConcurrentHashMap<>();
    volatile IAudioFrameObserver audioFrameObserver;
    volatile AudioFormat remoteUserFrameFormat;
    volatile AudioRenderType audioRenderType = AudioRenderType.AUDIO_RENDER_TYPE_INTERNAL;
    volatile boolean videoCapturing;
    volatile boolean audioCapturing;
    volatile VideoSourceType[] videoSourceTypes = {VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL, VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL};
    volatile AudioSourceType[] audioSourceTypes = {AudioSourceType.AUDIO_SOURCE_TYPE_INTERNAL, AudioSourceType.AUDIO_SOURCE_TYPE_INTERNAL};
    volatile AudioPlaybackDevice playbackDevice = AudioPlaybackDevice.AUDIO_PLAYBACK_DEVICE_SPEAKERPHONE;
    volatile boolean destroyed;
    volatile int[] captureVolumes = {100, 100};
    volatile AudioPropertiesConfig audioPropertiesConfig;
    volatile AudioSourceType screenAudioSourceType = AudioSourceType.AUDIO_SOURCE_TYPE_INTERNAL;

    private RTCVideo(IRTCVideoEventHandler handler) {
        this.handler = handler;
    }

    public static void setDeviceId(String deviceId) {
    }

    /** One engine per process: returns the live one if there is one; null without an app id. */
    public static synchronized RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler,
                                                       Object eglContext, JSONObject parameters) {
        if (context == null || appId == null || appId.isEmpty()) {
            return null;
        }
        RTCVideo engine = sInstance;
        if (engine == null) {
            engine = new RTCVideo(handler);
            sInstance = engine;
        } else {
            engine.handler = handler;
        }
        return engine;
    }

    public static synchronized void destroyRTCVideo() {
        RTCVideo engine = sInstance;
        sInstance = null;
        if (engine != null) {
            engine.destroyed = true;
            for (RTCRoom room : engine.rooms) {
                room.destroy();
            }
            engine.rooms.clear();
        }
    }

    public static String getSDKVersion() {
        return VERSION;
    }

    public RTCRoom createRTCRoom(String roomId) {
        if (destroyed || roomId == null || roomId.isEmpty()) {
            return null;
        }
        RTCRoom room = new RTCRoom(this, roomId);
        rooms.add(room);
        return room;
    }

    public void setRtcVideoEventHandler(IRTCVideoEventHandler handler) {
        this.handler = handler;
    }

    public void setPublishFallbackOption(PublishFallbackOption option) {
    }

    public void setBusinessId(String businessId) {
    }

    public void enableAudioPropertiesReport(AudioPropertiesConfig config) {
        this.audioPropertiesConfig = config;
    }

    public void registerLocalEncodedVideoFrameObserver(Object observer) {
    }

    /** Keeps the view; once the user's video is subscribed, its first frame is rendered into it. */
    public void setRemoteVideoCanvas(RemoteStreamKey key, VideoCanvas canvas) {
        if (canvas == null || canvas.renderView == null) {
            remoteCanvases.remove(key);
            return;
        }
        remoteCanvases.put(key, canvas);
        for (RTCRoom room : rooms) {
            room.canvasSet(key);
        }
    }

    public void updateRemoteStreamVideoCanvas(RemoteStreamKey key, RemoteVideoRenderConfig config) {
        VideoCanvas canvas = remoteCanvases.get(key);
        if (canvas != null) {
            canvas.renderMode = config.renderMode;
        }
    }

    /**
     * Always returns 0 and switches nothing in this stub, unlike the SDK, which moves capture to
     * the camera asked for.
     */
    public int switchCamera(CameraId cameraId) {
        return 0;
    }

    /** SEI rides on the published main video: it reaches the pod only while the camera is published. */
    public int sendSEIMessage(StreamIndex streamIndex, byte[] message, int repeatCount) {
        if (message == null || message.length == 0 || message.length > 4096) {
            return -1;
        }
        boolean sent = false;
        for (RTCRoom room : rooms) {
            sent |= room.sendSei(message);
        }
        return sent ? 0 : -1;
    }

    /**
     * Opens no camera in this stub: it only reports capturing and a first local frame of a fixed
     * 640x480, where the SDK captures from the device camera and reports the size it really gets.
     */
    public void startVideoCapture() {
        if (videoCapturing) return;
        videoCapturing = true;
        IRTCVideoEventHandler h = handler;
        if (h != null) {
            h.onLocalVideoStateChanged(StreamIndex.STREAM_INDEX_MAIN, 1, 0);
            h.onFirstLocalVideoFrameCaptured(StreamIndex.STREAM_INDEX_MAIN, 640, 480);
        }
    }

    public void stopVideoCapture() {
        if (!videoCapturing) return;
        videoCapturing = false;
        IRTCVideoEventHandler h = handler;
        if (h != null) {
            h.onLocalVideoStateChanged(StreamIndex.STREAM_INDEX_MAIN, 0, 0);
        }
    }

    /**
     * Opens no microphone in this stub, and only the state callback fires, unlike the SDK, which
     * records from the device microphone.
     */
    public void startAudioCapture() {
        if (audioCapturing) return;
        audioCapturing = true;
        IRTCVideoEventHandler h = handler;
        if (h != null) {
            h.onLocalAudioStateChanged(1, 0);
        }
    }

    public void stopAudioCapture() {
        if (!audioCapturing) return;
        audioCapturing = false;
        IRTCVideoEventHandler h = handler;
        if (h != null) {
            h.onLocalAudioStateChanged(0, 0);
        }
    }

    public void setAudioScenario(AudioScenarioType scenario) {
    }

    /**
     * Empty in this stub, so the volume is ignored; the SDK applies it to the playback of received
     * audio.
     */
    public void setPlaybackVolume(int volume) {
    }

    public void setRemoteAudioPlaybackVolume(String roomId, String uid, int volume) {
        remoteVolumes.put(new RemoteStreamKey(roomId, uid, StreamIndex.STREAM_INDEX_MAIN), Math.max(0, Math.min(400, volume)));
    }

    public int setAudioPlaybackDevice(AudioPlaybackDevice device) {
        if (device == null) return -1;
        if (device != playbackDevice) {
            playbackDevice = device;
            IRTCVideoEventHandler h = handler;
            if (h != null) {
                h.onAudioPlaybackDeviceChanged(device);
            }
        }
        return 0;
    }

    public void setCaptureVolume(StreamIndex index, int volume) {
        captureVolumes[index.ordinal()] = Math.max(0, Math.min(400, volume));
    }

    /**
     * Empty in this stub, so no local preview is drawn; the SDK renders local video into the given
     * view.
     */
    public void setLocalVideoCanvas(StreamIndex index, VideoCanvas canvas) {
    }

    public void setLocalVideoMirrorType(MirrorType mirrorType) {
    }

    public void setVideoEncoderConfig(VideoEncoderConfig[] configs) {
    }

    public void setAudioRenderType(AudioRenderType type) {
        this.audioRenderType = type;
    }

    /**
     * Empty in this stub, so the state is ignored; the SDK mutes or unmutes the playback of
     * received audio.
     */
    public void muteAudioPlayback(MuteState state) {
    }

    public void enableAudioFrameCallback(AudioFrameCallbackMethod method, AudioFormat format) {
        if (method == AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER) {
            remoteUserFrameFormat = format;
        }
    }

    public void disableAudioFrameCallback(AudioFrameCallbackMethod method) {
        if (method == AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER) {
            remoteUserFrameFormat = null;
        }
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        this.audioFrameObserver = observer;
        return 0;
    }

    /**
     * With external rendering, fills the frame with the next 10 ms of the subscribed remote audio
     * (the pod's game sound, silent here).
     */
    public int pullExternalAudioFrame(AudioFrame frame) {
        if (audioRenderType != AudioRenderType.AUDIO_RENDER_TYPE_EXTERNAL || frame == null || frame.buffer == null) {
            return -1;
        }
        int channels = frame.channel == AudioChannel.AUDIO_CHANNEL_STEREO ? 2 : 1;
        int bytes = Math.min(frame.buffer.length, frame.samples * channels * 2);
        Arrays.fill(frame.buffer, 0, bytes, (byte) 0);
        frame.timestampUs = System.nanoTime() / 1000;
        return 0;
    }

    public void setVideoSourceType(StreamIndex index, VideoSourceType type) {
        videoSourceTypes[index.ordinal()] = type;
    }

    public int pushExternalVideoFrame(VideoFrame frame) {
        return pushVideo(StreamIndex.STREAM_INDEX_MAIN, frame);
    }

    public int pushScreenVideoFrame(VideoFrame frame) {
        return pushVideo(StreamIndex.STREAM_INDEX_SCREEN, frame);
    }

    private int pushVideo(StreamIndex index, VideoFrame frame) {
        if (frame == null || videoSourceTypes[index.ordinal()] != VideoSourceType.VIDEO_SOURCE_TYPE_EXTERNAL) {
            return -1;
        }
        int size = 0;
        for (int i = 0; i < frame.getPlaneCount(); i++) {
            size += frame.getPlaneData(i).remaining();
        }
        for (RTCRoom room : rooms) {
            room.pushMedia(true, size);
        }
        frame.release();
        return 0;
    }

    public int setAudioSourceType(AudioSourceType type) {
        if (type == null) return -1;
        audioSourceTypes[0] = type;
        return 0;
    }

    public void setScreenAudioSourceType(AudioSourceType type) {
        this.screenAudioSourceType = type;
    }

    public int pushExternalAudioFrame(AudioFrame frame) {
        if (frame == null || frame.buffer == null || audioSourceTypes[0] != AudioSourceType.AUDIO_SOURCE_TYPE_EXTERNAL) {
            return -1;
        }
        for (RTCRoom room : rooms) {
            room.pushMedia(false, frame.buffer.length);
        }
        return 0;
    }

    public int pushScreenAudioFrame(AudioFrame frame) {
        if (frame == null || frame.buffer == null || screenAudioSourceType != AudioSourceType.AUDIO_SOURCE_TYPE_EXTERNAL) {
            return -1;
        }
        for (RTCRoom room : rooms) {
            room.pushMedia(false, frame.buffer.length);
        }
        return 0;
    }

    public void setRuntimeParameters(JSONObject params) {
    }
}
