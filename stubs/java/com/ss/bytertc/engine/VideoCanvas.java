// Stand-in for the RTC SDK (com.ss.bytertc, not served here): the view a stream renders into.
package com.ss.bytertc.engine;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class VideoCanvas {
    public final View renderView;
    public int renderMode;
    public int backgroundColor;

    public VideoCanvas(SurfaceView view, int renderMode) {
        this(view, renderMode, 0);
    }

    public VideoCanvas(TextureView view, int renderMode) {
        this.renderView = view;
        this.renderMode = renderMode;
    }

    public VideoCanvas(SurfaceView view, int renderMode, int backgroundColor) {
        this.renderView = view;
        this.renderMode = renderMode;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String toString() {
        return "VideoCanvas{renderView=" + renderView + ", renderMode=" + renderMode + "}";
    }
}
