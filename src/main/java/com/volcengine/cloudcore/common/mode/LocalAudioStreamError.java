/*
 * Maps the integer reason codes for local audio stream state changes to enum constants and back.
 * Each constant holds its code in id, and fromId finds the constant for a code.
 */
package com.volcengine.cloudcore.common.mode;

/**
 * Why the local audio stream changed state.
 */
public enum LocalAudioStreamError {
    LOCAL_AUDIO_STREAM_ERROR_OK(0),
    LOCAL_AUDIO_STREAM_ERROR_FAILURE(1),
    LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION(2),
    LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY(3),
    LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE(4),
    LOCAL_AUDIO_STREAM_ERROR_ENCODE_FAILURE(5),
    LOCAL_AUDIO_STREAM_ERROR_NO_RECORDING_DEVICE(6);

    public final int id;

    LocalAudioStreamError(int id) {
        this.id = id;
    }

    /** The value with this id, or null. */
    public static LocalAudioStreamError fromId(int id) {
        // Checks the constants one by one in declaration order and returns the first whose id
        // matches. An unknown code such as 7 ends the loop and returns null, so callers must
        // handle null.
        for (LocalAudioStreamError v : values()) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }
}
