/*
 * Declares the contract shared by the virtual input suite and the virtual gamepad: show, hide and
 * release, an edit mode that reports its result through EditListener, and configuration in and out
 * as JSON strings.
 */
package com.volcengine.vegame.virtualinputsuite

import android.view.MotionEvent

import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent

interface BaseVirtualService {
    /**
     * 展示
     */
    fun show()

    fun showRawName(enable: Boolean)
    /**
     * 隐藏
     */
    fun hide()

    /**
     * 释放
     */
    fun release()

    /**
     * 开始编辑模式
     */
    fun startEdit(listener: EditListener)

    /**
     * 导出当前配置的 JSON 字符串。
     */
    fun exportConfig(): String

    /**
     * 设置配置数据（JSON 字符串）。
     */
    fun setConfig(config: String)

    fun setProxyTouchListener(onTouchListener: VideoTouchListener)

    fun enableTouchConvertMouse(enable: Boolean)

    interface VideoTouchListener {
        // Receives touch input already turned into BriefMotionEvent entries, with the source
        // MotionEvent passed alongside and possibly null.
        fun onTouch(event: List<BriefMotionEvent>, oldEvent: MotionEvent?)
    }

    interface EditListener {
        fun onCancel(config: String)

        fun onReset(content: String)

        fun onSave(content: String)
    }
}
