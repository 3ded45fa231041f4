// Stand-in for the RTC SDK (com.ss.bytertc, not served here): render settings of a remote stream.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.data.VideoRotation;

public class RemoteVideoRenderConfig {
    public int renderMode;
    public VideoRotation renderRotation;
}
