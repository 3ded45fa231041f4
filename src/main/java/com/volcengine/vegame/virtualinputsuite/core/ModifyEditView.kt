package com.volcengine.vegame.virtualinputsuite.core

import android.util.Pair
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType

const val ADD_TYPE_SINGLE = 1

const val ADD_TYPE_COMBINE = 2

/**
 * Combo ids start at 12001, past the fixed widget ids (10000-10008, 11001-11016); returns the
 * lowest unused id in that sequence, else one past the last.
 */
fun getNewComKeyId(keyConfig: KeyConfig): Int {
    if (keyConfig.keyList.isEmpty()) return 12001
    val comboKeys = keyConfig.keyList.filter {
        it.type == KeyType.COMBO || it.type == KeyType.GamePadComb
    }
    if (comboKeys.isEmpty()) return 12001
    val sortedKeys = comboKeys.sortedBy { it.id }
    // Dense ids, e.g. 12001..12003 with size 3, give 12004 directly.
    if (sortedKeys.size == sortedKeys.last().id - 12000) return sortedKeys.last().id + 1
    // first free id in the sequence starting at 12001
    sortedKeys.forEachIndexed { index, key ->
        if (index + 12001 != key.id) return index + 12001
    }
    // Reached only if ids match every index yet the size check failed, such as when an id repeats.
    return 12001
}

internal fun getWidgetDefaultWidth(key: Key): Int {
    return getWidgetDefaultWidth(key.type)
}

/**
 * Default widget widths per key type; UNKNOWN yields 0 so it takes no space.
 */
internal fun getWidgetDefaultWidth(type: KeyType): Int {
    return when (type) {
        KeyType.SINGLE -> 40
        KeyType.GamePadSingleCircle -> 40
        KeyType.WASD -> 120
        KeyType.DIRECTION -> 120
        KeyType.ROCKER_WASD -> 120
        KeyType.ROCKER_DIRECTION -> 120
        KeyType.COMBO -> 60
        KeyType.GamePadComb -> 60
        KeyType.GamePadSetting -> 72
        KeyType.GamePadDirection -> 124
        KeyType.GamePadLRocker -> 124
        KeyType.GamePadRRocker -> 124
        KeyType.GamePadShoulderL -> 72
        KeyType.GamePadShoulderR -> 72
        KeyType.MouseRocker -> 124
        KeyType.MOUSE_CLICK_L -> 40
        KeyType.MOUSE_CLICK_R -> 40
        KeyType.MOUSE_CLICK_MEDIUM -> 40
        KeyType.MOUSE_CLICK_UP -> 40
        KeyType.MOUSE_CLICK_DOWN -> 40
        KeyType.UNKNOWN -> 0
    }
}

internal fun getWidgetDefaultHeight(key: Key): Int {
    return getWidgetDefaultHeight(key.type)
}

internal fun getWidgetDefaultHeight(type: KeyType): Int {
    return when (type) {
        KeyType.SINGLE -> 40
        KeyType.GamePadSingleCircle -> 40
        KeyType.WASD -> 120
        KeyType.DIRECTION -> 120
        KeyType.ROCKER_WASD -> 120
        KeyType.ROCKER_DIRECTION -> 120
        KeyType.COMBO -> 40
        KeyType.GamePadComb -> 40
        KeyType.GamePadSetting -> 32
        KeyType.GamePadDirection -> 124
        KeyType.GamePadLRocker -> 124
        KeyType.GamePadRRocker -> 124
        KeyType.GamePadShoulderL -> 32
        KeyType.GamePadShoulderR -> 32
        KeyType.MouseRocker -> 124
        KeyType.MOUSE_CLICK_L -> 40
        KeyType.MOUSE_CLICK_R -> 40
        KeyType.MOUSE_CLICK_MEDIUM -> 40
        KeyType.MOUSE_CLICK_UP -> 40
        KeyType.MOUSE_CLICK_DOWN -> 40
        KeyType.UNKNOWN -> 0
    }
}

/**
 * Progress 0..100 scales the default size: 50 keeps it, 0 gives min/middle, 100 gives max/middle.
 */
internal fun convertProgress(
    progress: Int,
    defaultWidth: Int,
    defaultHeight: Int,
    min: Int,
    middle: Int,
    max: Int
): Pair<Int, Int> {
    var width = defaultWidth
    var height = defaultHeight
    if (progress < 50) {
        // Example: min 50, middle 100, progress 0 gives factor 0.5, so 40 becomes 20.
        val progressData = min / 1.0f / middle + (progress * (middle - min) / 5000.0f)
        width = (width * progressData).toInt()
        height = (height * progressData).toInt()
    } else if (progress == 50) {
    } else {
        // Example: middle 100, max 150, progress 100 gives factor 1.5, so 40 becomes 60.
        val progressData = 1 + ((progress - 50) / 100.0f) * ((max - middle) / 50.0f)
        width = (width * progressData).toInt()
        height = (height * progressData).toInt()
    }
    return Pair.create(width, height)
}

internal fun adjustProgress(
    currentData: Int,
    middleData: Int,
    min: Int,
    middle: Int,
    max: Int
): Int {
    // Bounds are rescaled to the widget's default size so progress maps back consistently.
    val minData = min / 1f / middle * middleData
    val maxData = max / 1f / middle * middleData
    var progress = 0
    if (currentData > middleData) {
        // Inverse of convertProgress above 50; max equal to middle divides by zero.
        progress = (50 + ((currentData - middleData) * 50 / (maxData - middleData))).toInt()
    } else if (currentData == middleData) {
        progress = 50
    } else if (currentData < middleData) {
        progress = ((50 * (currentData - minData) / (middleData - minData))).toInt()
    }
    return progress
}
