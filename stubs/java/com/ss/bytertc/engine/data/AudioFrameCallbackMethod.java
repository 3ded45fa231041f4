// Stand-in for the RTC SDK (com.ss.bytertc, not served here): which audio frames the observer gets.
package com.ss.bytertc.engine.data;

public enum AudioFrameCallbackMethod {
    AUDIO_FRAME_CALLBACK_REMOTE_USER
}
