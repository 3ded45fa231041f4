package com.volcengine.cloudcore.common.mode;

/**
 * Mirroring of the local camera's video: none, in the local view, or in the view and the sent stream.
 */
public enum MirrorMode {
    /**
     * Ids run 0, 1, 3 with no 2, so ordinal() cannot stand in for id.
     */
    MIRROR_MODE_OFF(0),
    MIRROR_MODE_RENDER(1),
    MIRROR_MODE_RENDER_AND_ENCODER(3);

    public final int id;

    MirrorMode(int id) {
        this.id = id;
    }
}
