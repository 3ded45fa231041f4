package com.bytedance.llama.cllama.engine;

import android.view.SurfaceView;

/**
 * A view to render into, with a RENDER_MODE_* code of LMConstants.
 */
public class LMVideoCanvas {
    public SurfaceView view;
    /**
     * It is read on every drawn frame, so a change shows on the next one.
     */
    public int renderMode;

    public LMVideoCanvas(SurfaceView view, int renderMode) {
        this.view = view;
        this.renderMode = renderMode;
    }
}
