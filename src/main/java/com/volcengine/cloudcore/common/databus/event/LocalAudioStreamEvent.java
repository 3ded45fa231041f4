/*
 * Pairs a local audio stream state with its error as one immutable event under the fixed name
 * "localAudioStream". Both fields are set once in the constructor, and neither is checked for
 * null.
 */
package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;

/**
 * The local audio stream changed state. Event name "localAudioStream".
 */
public class LocalAudioStreamEvent extends BaseEvent {
    public final LocalAudioStreamState mLocalAudioStreamState;
    public final LocalAudioStreamError mLocalAudioStreamError;

    public LocalAudioStreamEvent(LocalAudioStreamState mLocalAudioStreamState, LocalAudioStreamError mLocalAudioStreamError) {
        super("localAudioStream");
        this.mLocalAudioStreamState = mLocalAudioStreamState;
        this.mLocalAudioStreamError = mLocalAudioStreamError;
    }
}
