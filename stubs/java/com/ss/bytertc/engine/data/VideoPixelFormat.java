// Stand-in for the RTC SDK (com.ss.bytertc, not served here): pixel layout of a video frame.
package com.ss.bytertc.engine.data;

public enum VideoPixelFormat {
    I420, NV12, TEXTURE_OES
}
