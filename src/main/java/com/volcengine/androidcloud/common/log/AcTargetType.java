package com.volcengine.androidcloud.common.log;

/**
 * Where {@link AcLog} hands its lines on to, besides logcat.
 */
public enum AcTargetType {
    /**
     * The key in AcLog.setLogger; each value holds at most one logger.
     */
    LocalStorageTarget
}
