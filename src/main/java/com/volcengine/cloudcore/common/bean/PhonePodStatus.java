package com.volcengine.cloudcore.common.bean;

/**
 * The phone pod's status: its exit code (0 while it runs).
 */
public class PhonePodStatus {
    /**
     * Named ExitCode, where PodStatus has exit_code, so the two don't share a name.
     */
    public int ExitCode;
}
