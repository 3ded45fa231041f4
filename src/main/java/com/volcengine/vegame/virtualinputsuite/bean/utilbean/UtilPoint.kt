/*
 * A mutable float point that calls changeListener after every assignment to x or y. Because set
 * assigns both through their setters and then calls it once more, one set call fires the listener
 * three times.
 */
package com.volcengine.vegame.virtualinputsuite.bean.utilbean

class UtilPoint(val changeListener: (UtilPoint) -> Unit) {
    var x: Float = 0f

        set(value) {
            field = value
            changeListener(this)
        }
    var y: Float = 0f
        set(value) {
            field = value
            changeListener(this)
        }

    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
        changeListener(this)
    }
}
