package com.volcengine.cloudcore.common.bean;

/**
 * The game pod's status: its exit code (0 while it runs).
 */
public class PodStatus {
    public int exit_code;

    /**
     * Returns the public field, so a write to exit_code shows here.
     */
    public int getExit_code() {
        return exit_code;
    }
}
