/*
 * Pairs a local video stream state with its error under the fixed name "localVideoStreamEvent".
 * Unlike the audio counterpart, this name carries an "Event" suffix, so subscribers must use this
 * exact string.
 */
package com.volcengine.cloudcore.common.databus.event;

import com.volcengine.cloudcore.common.mode.LocalVideoStreamError;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamState;

/**
 * The local video stream changed state. Event name "localVideoStreamEvent".
 */
public class LocalVideoStreamEvent extends BaseEvent {
    public final LocalVideoStreamState localVideoStreamState;
    public final LocalVideoStreamError error;

    public LocalVideoStreamEvent(LocalVideoStreamState localVideoStreamState, LocalVideoStreamError error) {
        super("localVideoStreamEvent");
        this.localVideoStreamState = localVideoStreamState;
        this.error = error;
    }
}
