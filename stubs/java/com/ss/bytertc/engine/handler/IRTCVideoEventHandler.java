// Stand-in for the RTC SDK (com.ss.bytertc, not served here): engine events; every callback is a no-op until overridden.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;

import java.nio.ByteBuffer;

public abstract class IRTCVideoEventHandler {
    /** state: 1 disconnected, 2 connecting, 3 connected, 4 reconnecting, 5 reconnected, 6 lost. */
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onError(int err) {
    }

    /** type: -1 unknown, 0 disconnected, 1 LAN, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 5G. */
    public void onNetworkTypeChanged(int type) {
    }

    public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey remoteStreamKey, int width, int height) {
    }

    public void onFirstRemoteVideoFrameRendered(RemoteStreamKey remoteStreamKey, int width, int height) {
    }

    /** rotation in degrees: 0, 90, 180, 270. */
    public void onRemoteVideoSizeChanged(RemoteStreamKey remoteStreamKey, int width, int height, int rotation) {
    }

    public void onFirstRemoteAudioFrame(RemoteStreamKey remoteStreamKey) {
    }

    public void onSEIMessageReceived(RemoteStreamKey remoteStreamKey, ByteBuffer message) {
    }

    /** state: 0 stopped, 1 capturing, 2 encoding, 3 failed. */
    public void onLocalVideoStateChanged(StreamIndex streamIndex, int state, int error) {
    }

    /** state: 0 stopped, 1 recording, 2 encoding, 3 failed. */
    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onFirstLocalVideoFrameCaptured(StreamIndex streamIndex, int width, int height) {
    }

    public void onAudioPlaybackDeviceChanged(AudioPlaybackDevice device) {
    }

    /** Every interval of the audio properties report while in a room: the local capture volume. */
    public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
    }

    /** Every interval of the audio properties report: the playback volume of each subscribed remote audio stream. */
    public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos) {
    }
}
