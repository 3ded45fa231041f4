// Stand-in for the RTC SDK (com.ss.bytertc, not served here): who plays received audio: the SDK or the app pulling frames.
package com.ss.bytertc.engine.data;

public enum AudioRenderType {
    AUDIO_RENDER_TYPE_EXTERNAL, AUDIO_RENDER_TYPE_INTERNAL
}
