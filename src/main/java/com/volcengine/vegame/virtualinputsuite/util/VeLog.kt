package com.volcengine.vegame.virtualinputsuite.util

import com.volcengine.androidcloud.common.log.AcLog

/**
 * The suite's log, handed on to the SDK's log.
 */
object VeLog {
    /**
     * This lets Java callers, such as Monitor, call VeLog.d directly.
     */
    @JvmStatic
    fun d(tag: String, msg: String) {
        AcLog.d(tag, msg)
    }
}
