/*
 * Declares the audio contract only and has no behaviour of its own. Most setters here pair with a
 * getter of the same value, such as capture volume or jitter buffer delay, and two listener types
 * report changes back.
 */
package com.volcengine.cloudphone.apiservice;

import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudphone.base.VeAudioFrame;

/**
 * Audio both ways: the microphone sent to the pod (or external audio pushed instead), the pod's
 * audio played here, volumes, the playback device and the pod's audio injection.
 */
public interface AudioService {
    boolean isEnableSendAudioStream();

    void setEnableSendAudioStream(boolean enable);

    int startSendAudioStream();

    int stopSendAudioStream();

    boolean isSendingAudioStream();

    int setLocalAudioPlaybackVolume(int volume);

    int getLocalAudioPlaybackVolume();

    int setLocalAudioCaptureVolume(int volume);

    int getLocalAudioCaptureVolume();

    void setRemoteAudioPlaybackVolume(int volume);

    int getRemoteAudioPlaybackVolume();

    void setAudioPlaybackDevice(int device);

    int getAudioPlaybackDevice();

    int setAudioInjectionState(boolean enable);

    int getAudioInjectionState();

    void setAudioInjectionListener(AudioInjectionListener listener);

    void setAudioControlListener(AudioControlListener listener);

    int setAudioSourceType(int sourceIndex, int sourceType);

    /**
     * Takes an index, like the sourceIndex of setAudioSourceType, together with one frame.
     */
    int pushExternalAudioFrame(int index, VeAudioFrame audioFrame);

    int publishLocalAudio();

    int unpublishLocalAudio();

    void setJitterBufferDelay(int delay);

    int getJitterBufferDelay();

    /**
     * Both sync settings are given as strings.
     */
    void setAvSyncParam(String syncPolicy, String syncSpeed);

    /**
     * Set through setAudioControlListener. Covers the playback device, the remote volume, the
     * local audio state, and start or stop requests from the remote side.
     */
    interface AudioControlListener {
        void onAudioPlaybackDeviceChanged(int device);

        void onRemoteAudioPlaybackVolumeChanged(int volume);

        void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error);

        void onRemoteAudioStartRequest();

        void onRemoteAudioStopRequest();
    }

    /**
     * Set through setAudioInjectionListener. One callback reports a state change for a uid, and
     * the other reports the state itself; each carries a code and a message.
     */
    interface AudioInjectionListener {
        void onAudioInjectionStateChanged(String uid, boolean enable, int code, String msg);

        void onGetAudioInjectionState(boolean enable, int code, String msg);
    }
}
