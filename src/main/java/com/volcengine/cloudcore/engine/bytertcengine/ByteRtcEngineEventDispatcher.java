/*
 * Receives callbacks from the RTC engine and converts engine data into the SDK's own types: user
 * ids taken from stream keys, state enums, byte arrays and volume lists. Each converted event goes
 * to the single registered engine listener through runOnMainThread, which calls the listener
 * directly on the main thread and posts to a main-looper handler otherwise. setListener and
 * release may be called from any thread; release both clears the listener and cancels deliveries
 * already posted.
 */
package com.volcengine.cloudcore.engine.bytertcengine;

import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;
import com.volcengine.cloudcore.common.utils.VeConsumer;
import com.volcengine.cloudcore.engine.coreengine.bean.AudioVolume;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Relays the RTC engine's own events (connection, errors, first frames, video size, SEI, local
 * capture, playback device, audio volumes) to the engine listener, on the main thread like the
 * room events.
 */
public class ByteRtcEngineEventDispatcher extends IRTCVideoEventHandler {
    private static final String TAG = "ByteRtcEngineEventDispatcher";

    /**
     * Posts the deliveries for callbacks that arrive off the main thread; release empties its
     * queue.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a listener set or cleared on one thread is seen by the engine's callback
     * thread.
     */
    private volatile IEngineListener mIEngineListener;

    public void setListener(IEngineListener listener) {
        mIEngineListener = listener;
    }

    /**
     * Drops the listener and any event not yet delivered.
     */
    public void release() {
        mIEngineListener = null;
        // Needed as well as clearing the field: each posted runnable has already captured the
        // listener, so without this, deliveries queued before release would still reach it.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A subscription of a remote user's stream changed (type is the stream type value).
     */
    public void notifyStreamSubStateChanged(String uid, int mediaStreamType, boolean subscribe) {
        // Goes through the same main-thread path as the engine callbacks.
        runOnMainThread(listener -> listener.onSDKSubscribeStateChanged(uid, mediaStreamType, subscribe));
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        AcLog.d(TAG, "onConnectionStateChanged: state=" + state + ", reason=" + reason);
        runOnMainThread(listener -> listener.onConnectionStateChanged(state, reason));
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        AcLog.d(TAG, "onNetworkTypeChanged: " + type);
        runOnMainThread(listener -> listener.onNetworkTypeChanged(type));
    }

    @Override
    public void onError(int err) {
        AcLog.e(TAG, "onError: " + err);
        // The listener gets the code twice: as the number, and inside a message such as "rtc
        // engine error 1000".
        runOnMainThread(listener -> listener.onError(err, "rtc engine error " + err));
    }

    @Override
    public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey remoteStreamKey, int width, int height) {
        // The user id is read on the calling thread, so the posted lambda captures only the string
        // and the numbers, not the stream key.
        String uid = remoteStreamKey.getUserId();
        runOnMainThread(listener -> listener.onFirstRemoteVideoFrameDecoded(uid, width, height));
    }

    @Override
    public void onFirstRemoteVideoFrameRendered(RemoteStreamKey remoteStreamKey, int width, int height) {
        String uid = remoteStreamKey.getUserId();
        runOnMainThread(listener -> listener.onFirstRemoteVideoFrameRendered(uid, width, height));
    }

    @Override
    public void onRemoteVideoSizeChanged(RemoteStreamKey remoteStreamKey, int width, int height, int rotation) {
        String uid = remoteStreamKey.getUserId();
        runOnMainThread(listener -> listener.onRemoteVideoSizeChanged(uid, width, height, rotation));
    }

    @Override
    public void onFirstRemoteAudioFrame(RemoteStreamKey remoteStreamKey) {
        String uid = remoteStreamKey.getUserId();
        runOnMainThread(listener -> listener.onFirstRemoteAudioFrame(uid));
    }

    /**
     * The message is copied from its position to its limit.
     */
    @Override
    public void onSEIMessageReceived(RemoteStreamKey remoteStreamKey, ByteBuffer message) {
        String uid = remoteStreamKey.getUserId();
        // duplicate gives an independent position and limit, so reading does not move the engine
        // buffer's position; with position 4 and limit 10, six bytes are copied.
        ByteBuffer buffer = message.duplicate();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        // The posted delivery reads the copied array, never the engine's buffer.
        runOnMainThread(listener -> listener.onSEImessageReceived(uid, data));
    }

    @Override
    public void onLocalVideoStateChanged(StreamIndex streamIndex, int state, int error) {
        // The raw ints are mapped to the SDK enums before delivery; the stream index is not passed
        // on.
        runOnMainThread(listener -> listener.onLocalVideoStateChanged(LocalVideoStreamState.from(state), LocalVideoStreamError.from(error)));
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        runOnMainThread(listener -> listener.onLocalAudioStateChanged(LocalAudioStreamState.fromId(state), LocalAudioStreamError.fromId(error)));
    }

    @Override
    public void onFirstLocalVideoFrameCaptured(StreamIndex streamIndex, int width, int height) {
        // Only the fact that a first frame arrived is forwarded; the stream index and size are
        // dropped.
        runOnMainThread(IEngineListener::onFirstLocalVideoFrameCaptured);
    }

    @Override
    public void onAudioPlaybackDeviceChanged(AudioPlaybackDevice device) {
        // A null device is ignored and nothing is delivered.
        if (device == null) return;
        int value = device.value();
        runOnMainThread(listener -> listener.onAudioPlaybackDeviceChanged(value));
    }

    @Override
    public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
        List<AudioVolume> volumes = new ArrayList<>();
        for (LocalAudioPropertiesInfo info : audioPropertiesInfos) {
            // Local entries carry no user id, so each AudioVolume gets null as its user; there is
            // one entry per reported info, in the same order.
            volumes.add(new AudioVolume(null, info.audioPropertiesInfo.linearVolume));
        }
        runOnMainThread(listener -> listener.onLocalAudioPropertiesReport(volumes));
    }

    @Override
    public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos) {
        List<AudioVolume> volumes = new ArrayList<>();
        for (RemoteAudioPropertiesInfo info : audioPropertiesInfos) {
            // Each remote entry is labelled with its stream key's user id.
            volumes.add(new AudioVolume(info.streamKey.getUserId(), info.audioPropertiesInfo.linearVolume));
        }
        runOnMainThread(listener -> listener.onRemoteAudioPropertiesReport(volumes));
    }

    private void runOnMainThread(VeConsumer<IEngineListener> consumer) {
        // Read once, so the null check and the delivery use the same listener even if another
        // thread changes the field meanwhile. With no listener set, the event is dropped, not
        // queued.
        final IEngineListener engineListener = mIEngineListener;
        if (engineListener != null) {
            // On the main thread the listener runs synchronously, before the engine callback
            // returns; otherwise it runs later, in posting order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                consumer.accept(engineListener);
            } else {
                mUIHandler.post(() -> consumer.accept(engineListener));
            }
        }
    }
}
