// Stand-in for the RTC SDK (com.ss.bytertc, not served here): which audio frames the observer gets.
package com.ss.bytertc.engine.data;

public enum AudioFrameCallbackMethod {
    AUDIO_FRAME_CALLBACK_RECORD, AUDIO_FRAME_CALLBACK_PLAYBACK, AUDIO_FRAME_CALLBACK_MIXED, AUDIO_FRAME_CALLBACK_REMOTE_USER
}
