package com.volcengine.vegame.virtualinputsuite.core.widget

import com.volcengine.vegame.virtualinputsuite.bean.Key

/**
 * Implemented by views that show a bound Key and can be selected and resized while editing.
 */
interface KeyWidget {
    val bindKey: Key

    /**
     * 设置当前 View 被选中时的监听
     */
    fun setSelectListener(selectListener: (KeyWidget) -> Unit)

    /**
     * 设置当前是否选中
     */
    fun setSelect(select: Boolean)

    /**
     * 手动调整当前 KeyWidget 的宽高
     * @param width 新宽度
     * @param height 新高度
     */
    fun adjustSize(width: Int, height: Int)
}
