// Stand-in for the RTC SDK (com.ss.bytertc, not served here): receives audio frames from the engine.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.utils.IAudioFrame;

public interface IAudioFrameObserver {
    void onRecordAudioFrame(IAudioFrame audioFrame);

    void onPlaybackAudioFrame(IAudioFrame audioFrame);

    void onRemoteUserAudioFrame(RemoteStreamKey streamKey, IAudioFrame audioFrame);

    void onMixedAudioFrame(IAudioFrame audioFrame);
}
