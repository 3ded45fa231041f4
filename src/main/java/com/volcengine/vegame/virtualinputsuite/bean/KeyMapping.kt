/*
 * Pairs a numeric key code with the name shown for it.
 */
package com.volcengine.vegame.virtualinputsuite.bean

data class KeyMapping(val keyCode: Int, val keyName: String)
