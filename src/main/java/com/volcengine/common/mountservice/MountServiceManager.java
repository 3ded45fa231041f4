package com.volcengine.common.mountservice;

import android.content.Context;

import java.util.Map;

/**
 * One per process: the event channel that the SDK shares with the parts mounted on a session
 * (e.g. the stream size the virtual input suite sizes its touch layer by).
 */
public class MountServiceManager {

    /**
     * Shared by all sessions; init and release clear only sticky events, so receivers stay across
     * sessions.
     */
    public final MessageChannel eventChannel = new MessageChannel();

    private MountServiceManager() {
    }

    public static MountServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    /** A session starts: events of an earlier session are dropped. The mounted parts need no setup. */
    public void init(Context context, Map<?, ?> mountServices) {
        eventChannel.clearSticky();
    }

    /** The session ends: its sticky events are dropped; receivers stay registered. */
    public void release() {
        eventChannel.clearSticky();
    }

    /**
     * INSTANCE is built on the first getInstance call; class initialization runs that once, even
     * under concurrent calls.
     */
    private static class Holder {
        private static final MountServiceManager INSTANCE = new MountServiceManager();
    }
}
