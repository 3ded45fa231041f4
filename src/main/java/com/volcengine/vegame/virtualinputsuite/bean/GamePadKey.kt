/*
 * Mutable analog state: left and right stick axes plus triggers, zeroed by default.
 */
package com.volcengine.vegame.virtualinputsuite.bean

data class GamePadKey(
    var lX: Float = 0f,
    var lY: Float = 0f,
    var rX: Float = 0f,
    var rY: Float = 0f,
    var lT: Float = 0f,
    var rT: Float = 0f,
)
