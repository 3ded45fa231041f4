/*
 * Extension functions for on-screen key views that move and resize them inside their parent. In
 * edit mode, proxyOnDragEvent routes touches to dragView; otherwise it passes them to the caller's
 * handler and can show a pressed foreground. dragView shifts the view's frame on each move and, on
 * release, writes the final position into FrameLayout margins, the same step move performs
 * directly. adjustViewSize resizes a view around its center within the given bounds.
 */
@file:JvmName("KeyViewKt")

package com.volcengine.vegame.virtualinputsuite.core.widget

import android.graphics.Rect
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.volcengine.vegame.virtualinputsuite.bean.utilbean.UtilPoint
import com.volcengine.vegame.virtualinputsuite.util.VeLog

const val TAG = "KEY_VIEW"

fun View.proxyOnDragEvent(
    event: MotionEvent,
    isEditMode: Boolean,
    parentRect: Rect,
    lastPoint: UtilPoint,
    @DrawableRes pressForegroundRes: Int = -1,
    select: () -> Unit = {},
    touchEvent: (event: MotionEvent) -> Boolean,
) =
    if (isEditMode) {
        // Fills parentRect with the parent's bounds in the parent's own coordinates, so the drag
        // is clamped to the parent; parent must be a non-null ViewGroup.
        val parentGroup = parent!! as ViewGroup
        parentRect.set(0, 0, parentGroup.width, parentGroup.height)
        dragView(event, lastPoint, parentRect)
        // Focus and selection happen once per press, and the event is always consumed in edit
        // mode.
        if (event.action == MotionEvent.ACTION_DOWN) {
            requestFocus()
            select()
        }
        true
    } else {
        if (pressForegroundRes != -1) {
            ContextCompat.getDrawable(context, pressForegroundRes)?.let { drawable ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // View.foreground exists from API 23, so on older versions the pressed
                        // highlight is skipped but touchEvent still runs.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            VeLog.d(TAG, "ACTION_DOWN")
                            foreground = drawable
                        }
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            VeLog.d(TAG, "ACTION_UP")
                            foreground = null
                        }
                    }

                    else -> {}
                }
            }
        }
        // Outside edit mode, the caller's handler decides the return value.
        touchEvent(event)
    }

/**
 * 直接设置 View 的位置, 无动画
 */
fun View.move(newLeft: Int, newTop: Int) {
    // Replaces the layout params entirely: the current size is kept, but right and bottom margins
    // and any other settings are reset; the margins take effect only under a FrameLayout.
    val lp = FrameLayout.LayoutParams(this.width, this.height)
    lp.setMargins(newLeft, newTop, 0, 0)
    this.layoutParams = lp
}

fun View.adjustViewSize(width: Int, height: Int, border: Rect) {

    // 获取 View 的原始中心坐标
    val centerX = (left + right) shr 1
    val centerY = (top + bottom) shr 1

    // 计算新的边界
    val newLeft = centerX - width / 2
    val newRight = centerX + width / 2
    val newTop = centerY - height / 2
    val newBottom = centerY + height / 2

    // 确保 View 保持在边界范围内
    if (newLeft >= border.left && newRight <= border.right) {
        left = newLeft
        right = newRight
        // 调整布局参数
        val layoutParams = this.layoutParams
        layoutParams.width = newRight - newLeft
        this.layoutParams = layoutParams
    }

    if (newTop >= border.top && newBottom <= border.bottom) {
        top = newTop
        bottom = newBottom
        // 调整布局参数
        val layoutParams = this.layoutParams
        layoutParams.height = newBottom - newTop
        this.layoutParams = layoutParams
    }
}

/**
 * 拖动当前 View
 *
 * @param event 当前 MotionEvent 事件
 * @param last 上一次触摸的坐标
 * @param border 当前 View 的父 View 边界
 */
fun View.dragView(event: MotionEvent, last: UtilPoint, border: Rect): Boolean {
    val rawX = event.rawX
    val rawY = event.rawY
    var result = false
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            last.x = rawX
            last.y = rawY
        }

        MotionEvent.ACTION_MOVE -> {

            val cXOff = rawX - last.x
            val cYOff = rawY - last.y

            val left = this.left
            val top = this.top
            val right = this.right
            val bottom = this.bottom

            // 检查是否在border限制的范围内
            if (left + cXOff >= border.left && right + cXOff <= border.right) {
                this.left = (left + cXOff).toInt()
                this.right = (right + cXOff).toInt()
                result = true
            }
            if (top + cYOff >= border.top && bottom + cYOff <= border.bottom) {
                this.top = (top + cYOff).toInt()
                this.bottom = (bottom + cYOff).toInt()
                result = true
            }

            last.x = rawX
            last.y = rawY
        }

        // Setting left and top directly does not survive the next layout pass, so on release the
        // position is stored as FrameLayout margins.
        MotionEvent.ACTION_UP -> {
            val lp = FrameLayout.LayoutParams(
                this.width, this.height
            )
            last.x = rawX
            last.y = rawY
            lp.setMargins(this.left, this.top, 0, 0)
            this.layoutParams = lp
        }
    }
    // True when either axis moved on ACTION_MOVE; false for down and up events.
    return result
}
