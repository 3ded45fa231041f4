/*
 * Shows a mouse-button key from a Key as an image and passes its touches on. The init block picks
 * the image from key.type. adjustSize stores the parent's bounds in mParentRect. onTouchEvent
 * hands that rect to proxyOnDragEvent along with config.editMode, mLastTouchPoint and two
 * callbacks: one reports this widget to the select listener, and the other sends press and release
 * to keyClickListener with key.id. mLastTouchPoint writes the view's position back into
 * key.coordinateX and key.coordinateY.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.volcengine.vegame.R
import com.volcengine.vegame.virtualinputsuite.bean.Constant
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.UtilPoint

class MouseKeyView @JvmOverloads constructor(context: Context, val key: Key,
                                             val config: KeyConfig, val keyClickListener: KeyWidget.(Int, Int)-> Unit):AppCompatImageView(context),KeyWidget {
    private var select: Boolean = false
    private var mParentRect: Rect = Rect()
    // Stores the view position scaled to the 864x400 layout space.
    private var mLastTouchPoint : UtilPoint = UtilPoint {
        // Worked example: an x at half of config.width gives half of Constant.UI_WIDTH, and
        // toInt() drops any fraction; y and height follow the same rule.
        key.coordinateX = (x * Constant.UI_WIDTH / config.width).toInt()
        key.coordinateY = (y * Constant.UI_HEIGHT / config.height).toInt()
    }

    init {
        setImageResource(
            when(key.type){
                KeyType.MOUSE_CLICK_R->{
                    R.drawable.mouse_right
                }
                KeyType.MOUSE_CLICK_L->{
                    R.drawable.mouse_left
                }
                KeyType.MOUSE_CLICK_UP->{
                    R.drawable.mouse_up
                }
                KeyType.MOUSE_CLICK_DOWN->{
                    R.drawable.mouse_down
                }
                else -> {
                    R.drawable.mouse_medium
                }
            }
        )
    }

    override val bindKey: Key
        get() = key

    override fun adjustSize(width: Int, height: Int){
        // parent!! throws when the view is not attached, so call this after adding the view to a
        // ViewGroup and before touches arrive, since onTouchEvent reuses mParentRect.
        parent!!.also { parent->
            mParentRect.set(0,0, (parent as ViewGroup).width, parent.height)
        }
        adjustViewSize(width, height, mParentRect)
    }

     override fun setSelect(isSelect:Boolean){

     }

     override fun setSelectListener(selectListener: (KeyWidget) -> Unit) {
        this.selectListener=selectListener
    }

    private var selectListener: (KeyWidget) -> Unit = {}

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // event!! throws on a null event. Only ACTION_DOWN and ACTION_UP reach keyClickListener,
        // and moves and cancels are not forwarded.
        return proxyOnDragEvent(event!!, config.editMode, mParentRect, mLastTouchPoint,
            pressForegroundRes = R.drawable.forground_color_shape,select = {
                selectListener.invoke(this)
            },
            {
                when(event.action){
                    MotionEvent.ACTION_DOWN-> {
                        // keyClickListener is an extension lambda, so this view is passed as its
                        // receiver.
                        keyClickListener(this@MouseKeyView, key.id, event.action)
                    }
                    MotionEvent.ACTION_UP->{
                        keyClickListener(this@MouseKeyView, key.id, event.action)
                    }
                }
                // Returning true marks the event as handled for every action, including those not
                // forwarded.
                return@proxyOnDragEvent true
            })
    }
}
