package com.volcengine.cloudcore.common.mode;

/**
 * State of the local audio stream.
 */
public enum LocalAudioStreamState {
    /**
     * Ids are fixed codes, not ordinals; reordering constants must keep them.
     */
    LOCAL_AUDIO_STREAM_STATE_STOPPED(0),
    LOCAL_AUDIO_STREAM_STATE_RECORDING(1),
    LOCAL_AUDIO_STREAM_STATE_ENCODING(2),
    LOCAL_AUDIO_STREAM_STATE_FAILED(3);

    public final int id;

    LocalAudioStreamState(int id) {
        this.id = id;
    }

    /** The value with this id, or null. */
    public static LocalAudioStreamState fromId(int id) {
        // Unknown codes give null, so callers must check.
        for (LocalAudioStreamState v : values()) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }
}
