package com.volcengine.vegame.virtualinputsuite.core

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent
import com.volcengine.vegame.virtualinputsuite.bean.Constant

/**
 * Maps one pointer to coordinates normalised by the container size, each clamped to 0..1; e.g.
 * x=540 in a 1080-wide view gives 0.5.
 */
fun transform2BriefMotionEvent(
    containerView: View,
    ev: MotionEvent,
    pointerIndex: Int
): BriefMotionEvent {
    // Masking drops the pointer index bits so multi-touch actions compare as plain DOWN, UP and so
    // on.
    val action = ev.action and MotionEvent.ACTION_MASK
    val pointerId = ev.getPointerId(pointerIndex)
    // The id of the pointer that caused the action can differ from the pointer being converted.
    val actionPointerId = ev.getPointerId(ev.actionIndex)

    fun formatValue(value: Float): Float {
        if (value < 0) {
            return 0F
        } else if (value > 1) {
            return 1F
        }
        return value
    }

    val x = formatValue(ev.getX(pointerIndex) / containerView.width)
    val y = formatValue(ev.getY(pointerIndex) / containerView.height)

    val event = BriefMotionEvent.obtain()
    event.set(x, y, action, pointerId, actionPointerId, ev.pressure)
    return event
}

/**
 * Only ACTION_DOWN counts as a press; every other action, including MOVE and CANCEL, is reported
 * as a release.
 */
internal fun convertKey(id: Int, action: Int): Pair<Int, Int> {
    // 0 for press, 1 for release
    val keyAction: Int = if (action == MotionEvent.ACTION_DOWN) {
        0
    } else {
        1
    }

    // mouse button flags: 1 left, 2 right, 4 middle
    val keyCode = when (id) {
        Constant.MOUSE_CLICK_L_ID -> 1
        Constant.MOUSE_CLICK_R_ID -> 2
        else -> 4
    }
    return Pair(keyCode, keyAction)
}

/**
 * Walks the whole subtree depth-first; a view is not counted as inside itself, and null on either
 * side gives false.
 */
internal fun isViewInParent(parentView: View?, childView: View?): Boolean {
    if (parentView == null || childView == null || parentView == childView) {
        return false
    }
    if (parentView is ViewGroup) {
        for (i in 0 until parentView.childCount) {
            val child = parentView.getChildAt(i)
            if (child == childView || isViewInParent(child, childView)) {
                return true
            }
        }
    }
    return false
}

/**
 * Only ClassNotFoundException is caught; other loading errors propagate.
 */
fun isClassExists(className: String): Boolean {
    return try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
