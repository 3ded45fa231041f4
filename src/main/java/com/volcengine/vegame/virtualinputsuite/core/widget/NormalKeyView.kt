/*
 * Shows a keyboard key or key combination from a Key as centered text on a background and passes
 * its touches on. adjustSize stores the parent's bounds in mParentRect for proxyOnDragEvent.
 * onTouchEvent saves the event action first, so the mLastTouchPoint callback reports the action of
 * the event being handled when it writes the scaled position into key and calls posChangeListener.
 * The click callback sends key.keys to keyClickListener on press and release. Selection swaps the
 * background between backgroundRes and backgroundResSelect.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.volcengine.vegame.R
import com.volcengine.vegame.virtualinputsuite.bean.Constant
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.UtilPoint
import com.volcengine.vegame.virtualinputsuite.util.VeLog

class NormalKeyView constructor(context: Context, val key: Key,val config: KeyConfig,val backgroundRes:Int,val backgroundResSelect:Int,
                                                val keyClickListener: (KeyWidget, keys: List<Int>, Int)-> Unit):
    AppCompatTextView(context),KeyWidget {
    private var select: Boolean = false
    private var mParentRect: Rect = Rect()
    /**
     * Holds the action of the touch being processed, and stays -1 until the first touch arrives.
     */
    private var action:Int=-1
    /**
     * Optional listener that receives the scaled x, the scaled y and the current action each time
     * mLastTouchPoint fires.
     */
    var posChangeListener: ((Int,Int,Int)->Unit)? =null
    // Stores the view position scaled to the 864x400 layout space and reports it.
    private var mLastTouchPoint : UtilPoint = UtilPoint {
        // Example: with config.width 2000 and x 500, coordinateX becomes 500 * Constant.UI_WIDTH /
        // 2000, a quarter of the layout width, truncated by toInt().
        key.coordinateX = (x * Constant.UI_WIDTH / config.width).toInt()
        key.coordinateY = (y * Constant.UI_HEIGHT / config.height).toInt()
        VeLog.d("KEY_VIEW", "mLastTouchPoint " + key)
        posChangeListener?.invoke( key.coordinateX,key.coordinateY,action)
    }

    init {
        text =key.desc
        gravity = Gravity.CENTER
        setBackgroundResource(backgroundRes)
        setTextColor(ContextCompat.getColor(context,R.color.text_color_light_select))
    }

    override val bindKey: Key
        get() = key

    override fun adjustSize(width: Int, height: Int){
        // parent!! throws when the view is detached. Run this after the view is added and before
        // touches arrive, because onTouchEvent passes the same mParentRect.
        parent!!.also { parent->
            mParentRect.set(0,0, (parent as ViewGroup).width, parent.height)
        }
        adjustViewSize(width, height, mParentRect)
    }
    override fun setSelect(isSelect:Boolean){
        // The select field only records the state; the background change is what makes it visible.
        this.select=isSelect
        if (isSelect){
            setBackgroundResource(backgroundResSelect)
        }else {
            setBackgroundResource(backgroundRes)
        }
    }

    override fun setSelectListener(selectListener: (KeyWidget) -> Unit) {
        this.selectHandler=selectListener
    }
    private var selectHandler:(KeyWidget) -> Unit = {}
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This is set before proxyOnDragEvent so that posChangeListener sees this event's action
        // rather than the previous one.
        action = event.action
        return proxyOnDragEvent(event, config.editMode, mParentRect, mLastTouchPoint,
            if(key.type==KeyType.SINGLE)R.drawable.forground_color_shape else R.drawable.forground_combination_shape,
            select = {
            selectHandler.invoke(this)
        },
            {
                when(event.action){
                    MotionEvent.ACTION_DOWN-> {
                        keyClickListener(this@NormalKeyView, key.keys.toList(), event.action)
                        // A press also selects the widget, through the same handler that the
                        // select callback uses.
                        selectHandler.invoke(this)
                    }
                    MotionEvent.ACTION_UP->{
                        // A release sends the same key list with ACTION_UP. Other actions are not
                        // forwarded, but the event is still consumed by returning true.
                        keyClickListener(this@NormalKeyView, key.keys.toList(), event.action)
                    }
                }
                return@proxyOnDragEvent true
            })
    }
}
