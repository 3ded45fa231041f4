package com.volcengine.cloudcore.engine.coreengine;

import com.volcengine.cloudcore.engine.coreengine.bean.StreamKey;
import com.volcengine.cloudphone.base.VeAudioFrame;

/**
 * Receives the audio frames an engine records, plays, mixes and receives from remote users.
 */
public interface AudioFrameObserver {

    void onRecordAudioFrame(VeAudioFrame frame);

    void onPlaybackAudioFrame(VeAudioFrame frame);

    void onMixedAudioFrame(VeAudioFrame frame);

    /**
     * streamKey names the remote stream. The other callbacks concern local audio and carry no key.
     */
    void onRemoteUserAudioFrame(StreamKey streamKey, VeAudioFrame frame, boolean pull);
}
