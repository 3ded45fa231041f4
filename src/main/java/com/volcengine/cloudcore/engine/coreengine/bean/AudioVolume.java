package com.volcengine.cloudcore.engine.coreengine.bean;

/**
 * A user's audio level as the engine reports it, 0 to 255.
 */
public class AudioVolume {
    private final String uid;
    private final int volume;

    /**
     * Stored as given: nothing here checks that volume lies in 0 to 255.
     */
    public AudioVolume(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    public String getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }
}
