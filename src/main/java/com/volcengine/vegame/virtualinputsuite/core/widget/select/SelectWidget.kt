/*
 * A clickable list item that inflates its layout into itself and shows either a text label or an
 * image. Tapping it calls the supplied listener, with this widget as receiver, passing its id.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget.select

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.volcengine.vegame.databinding.LayoutSelectItemBinding

@SuppressLint("ViewConstructor")
class SelectWidget(
    id: Int,
    text: String,
    @DrawableRes
    bgResId: Int = -1,
    @DrawableRes
    resId: Int = -1,
    context: Context,
    deleteListener: SelectWidget.(Int) -> Unit
) : FrameLayout(context) {
    private val layoutSelectItemBinding: LayoutSelectItemBinding

    init {
        // Passing true for attachToRoot adds the inflated layout as this FrameLayout's child.
        layoutSelectItemBinding = LayoutSelectItemBinding.inflate(LayoutInflater.from(context), this, true)
        layoutSelectItemBinding.root.setOnClickListener {
            deleteListener(this, id)
        }
        // -1 means no image, so text mode is used; resId = -1 with text "A" shows "A" and hides
        // the image.
        if (resId == -1) {
            layoutSelectItemBinding.tvKeyCode.visibility = VISIBLE
            layoutSelectItemBinding.imgContent.visibility = INVISIBLE
            layoutSelectItemBinding.tvKeyCode.text = text
            // A background is set only in text mode, and only when one was passed.
            if (bgResId != -1) {
                layoutSelectItemBinding.root.setBackgroundResource(bgResId)
            }
        } else {
            layoutSelectItemBinding.tvKeyCode.visibility = INVISIBLE
            layoutSelectItemBinding.imgContent.visibility = VISIBLE
            layoutSelectItemBinding.imgContent.setImageResource(resId)
        }
    }

}
