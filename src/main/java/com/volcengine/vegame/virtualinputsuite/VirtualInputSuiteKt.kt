/*
 * Public factories that both return VirtualInputSuiteImpl on the given container, differing only
 * in the InputType they pass.
 */
@file:JvmName("VirtualInputSuiteKt")

package com.volcengine.vegame.virtualinputsuite

import android.widget.FrameLayout

import com.volcengine.vegame.virtualinputsuite.core.VirtualInputSuiteImpl

fun createVirtualInputSuite(container: FrameLayout): VirtualInputSuite {
    return VirtualInputSuiteImpl(container, InputType.INPUT_SUIT)
}

fun createVirtualGamepad(container: FrameLayout): VirtualGamepad {
    return VirtualInputSuiteImpl(container, InputType.GAME_PAD)
}
