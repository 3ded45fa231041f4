package com.volcengine.vegame.virtualinputsuite.core.widget

import com.volcengine.vegame.virtualinputsuite.core.SDKContext

/**
 * Turns a mouse rocker into relative mouse moves: while the knob is held out of the dead zone,
 * each position update moves the mouse by the knob's offset from the disk centre (-1..1 on each
 * axis) times the rocker sensitivity of the context, in pixels.
 */
class MouseRockerConverter(private val sdkContext: SDKContext) : RockerView.OnRockerLocationListener {

    private var rocking = false

    /** action 0 while moving, 1 on release; [direction] is RockerView's DIRECTION_*. */
    fun onRock(action: Int, direction: Int) {
        // Any other action, or DIRECTION_NONE, stops the moves until the next rock.
        rocking = action == 0 && direction != RockerView.DIRECTION_NONE
    }

    override fun onRockLocationUpdated(x: Float, y: Float, diskRadius: Float) {
        // A radius of zero would make the offsets below divide by zero.
        if (!rocking || diskRadius <= 0f) return
        // x runs from 0 to twice the radius. With radius 100, x = 150 gives 0.5, and a knob
        // dragged past the rim stays at 1.
        val offsetX = ((x - diskRadius) / diskRadius).coerceIn(-1f, 1f)
        val offsetY = ((y - diskRadius) / diskRadius).coerceIn(-1f, 1f)
        val sensitivity = sdkContext.rockerSensitivity
        // With sensitivity 10, an offset of 0.04 rounds to 0, so small tilts send no move.
        val dx = Math.round(offsetX * sensitivity)
        val dy = Math.round(offsetY * sensitivity)
        if (dx != 0 || dy != 0) {
            sdkContext.ioDeviceManager?.sendInputMouseMove(0, 0, dx, dy)
        }
    }
}
