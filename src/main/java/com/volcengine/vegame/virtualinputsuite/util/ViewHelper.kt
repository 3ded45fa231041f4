/*
 * Extension that removes every child of a ViewGroup except one kept view.
 */
package com.volcengine.vegame.virtualinputsuite.util

import android.view.View
import android.view.ViewGroup

fun ViewGroup.removeAllViewExcept(viewToKeep: View) {
    // Walking indices downward means removing a child never shifts the indices still to visit.
    for (i in childCount - 1 downTo 0) {
        val child = getChildAt(i)
        if (child !== viewToKeep) {
            removeView(child)
        }
    }
}
