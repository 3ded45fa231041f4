/*
 * Extension that turns a Drawable into a Bitmap through ViewUtil, using the given context.
 */
package com.volcengine.vegame.virtualinputsuite.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.volcengine.vegame.virtualinputsuite.keyboardview.ViewUtil

fun Drawable.convertBitMap(context: Context): Bitmap {
    return ViewUtil.getBitmapFormDrawable(context, this)
}
