/*
 * A floating button that the user drags inside its parent and that glides to the top or bottom
 * edge when released. On press, onTouchEvent records the parent's size. On each move it switches
 * to the drag size and drag background, shifts the view by the finger's raw-screen delta and
 * clamps it inside the parent. On release it runs clingToSide, which animates the view vertically
 * and, when the animation ends, applies the up or down background and the normal size.
 * setAllImage, setNormalWH and setDragWH fill in the resource ids and sizes that this code reads;
 * until they are called, those values are zero.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import kotlin.math.sqrt

/**
 * 能拖动并自动停靠到上边或下边的悬浮按钮
 */
class FlowBar : FrameLayout {

    val TAG = "MoveImageButton"

    //停靠到下边、上边时的背景
    internal var downImage: Int = 0
    /**
     * Drawable resource ids applied by clingToSide after docking at the bottom or the top; they
     * are set through setAllImage.
     */
    internal var upImage: Int = 0

    /**
     * Pixel size applied on every move event while dragging, filled in by setDragWH from dp.
     */
    private var dragWidth: Int = 0//拖动中的宽以及高
    private var dragHeight: Int = 0//拖动中的宽以及高

    /**
     * Pixel size restored after docking; clingToSide also uses normalHeight to compute the bottom
     * target.
     */
    internal var normalWidth: Int = 0//正常状态下的宽以及高
    internal var normalHeight: Int = 0//正常状态下的宽以及高

    private var dragImage: Int = 0//拖动时的效果

    //---------------移动界限
    private var parentHeight: Int = 0
    /**
     * Parent size captured on ACTION_DOWN; while either is still zero, move events do not enter
     * the drag state.
     */
    private var parentWidth: Int = 0

    //---------------上一次记录的 x,y坐标
    private var lastX: Int = 0
    /**
     * Raw screen coordinates of the previous touch event, so the deltas are not affected by the
     * view's own movement.
     */
    private var lastY: Int = 0

    /**
     * True while a real move is in progress; through isNotDrag it decides whether touches reach
     * the normal click handling.
     */
    private var isDrag = false//是否拖动过



    /**
     * Handler on the main looper, used to cancel queued docking and to clear isDrag 200 ms after
     * release.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Picks the edge by comparing y with half the parent height. Example: with a 1000 px parent,
     * normalHeight 100 and y 700, yBy(200) ends at y 900, so once the normal size is restored the
     * bottom edge meets the parent's bottom. With y 300, yBy(-300) ends at 0.
     */
    private val clingToSide = Runnable {
        val parentH = (parent as ViewGroup).height
        if (y >= parentH / 2) {//靠近下边停靠
            animate().setInterpolator(DecelerateInterpolator()).setDuration(500)
                .yBy(parentH - normalHeight - y)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    // Background and size change only when the animation completes, so the drag
                    // look remains while the view glides.
                    override fun onAnimationEnd(animator: Animator) {
                        //背景置为停靠在下边时的背景
                        setBackgroundResource(downImage)
                        setWH(this@FlowBar, normalWidth, normalHeight)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                }).start()
        } else {
            animate().setInterpolator(DecelerateInterpolator()).setDuration(500)
                .yBy(-y)//沿y轴缓慢移动到上边
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        //背景置为停靠在上边时的背景
                        setBackgroundResource(upImage)
                        setWH(this@FlowBar, normalWidth, normalHeight)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                }).start()
        }
    }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onTouchEvent(event: MotionEvent): Boolean {

        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        val actionMasked = event.action and MotionEvent.ACTION_MASK

        when (actionMasked) {
            // A new press resets isDrag and stops the parent from intercepting, so later moves
            // arrive here and are not taken by an ancestor.
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                isDrag = false
                // 按下时，告诉父控件，点击时不要去拦截，让自己来处理
                parent.requestDisallowInterceptTouchEvent(true)

                lastX = rawX
                lastY = rawY
                if (parent != null) {
                    parentHeight = (parent as ViewGroup).height
                    parentWidth = (parent as ViewGroup).width

                }
            }

            MotionEvent.ACTION_MOVE -> {

                // Applies the drag size and background on each move and cancels any queued
                // docking, so docking cannot pull the view mid-drag.
                if (parentHeight > 0 && parentWidth != 0) {//移动中
                    isDrag = true
                    // 改变自身大小
                    setWH(this, dragWidth, dragHeight)
                    //改变背景颜色
                    setBackgroundResource(dragImage)
                    // 移出停靠贴边
                    mainHandler.removeCallbacks(clingToSide)
                } else
                    isDrag = false
                //偏移量
                var dx = rawX - lastX
                var dy = rawY - lastY
                //移动距离
                val distance = sqrt((dx * dx + dy * dy).toDouble()).toInt()
                // A zero-length move, such as jitter during a tap, does not count as a drag, which
                // keeps the click path open.
                if (distance == 0) {//避免点击事件中的偏移误差
                    isDrag = false
                }
                var x = x + dx
                var y = y + dy
                //检测是否到达边缘 左上右下
                x = if (x < 0) {
                    0f
                } else if (x > parentWidth - width) {
                    (parentWidth - width).toFloat()
                } else {
                    x
                }
                y = if (getY() < 0) {
                    0f
                } else if (getY() + height > parentHeight) {
                    (parentHeight - height).toFloat()
                } else {
                    y
                }
                setX(x)
                setY(y)
                // Stored after applying the move, so the next delta is measured from this event.
                lastX = rawX
                lastY = rawY
                Log.i(
                    "aa",
                    ("isDrag=" + isDrag + "getX=" +
                            getX() + ";getY=" + getY() + ";parentWidth=" + parentWidth)
                )
            }

            MotionEvent.ACTION_UP -> {
                // isDrag stays true for this UP, so the return below consumes the event and no
                // click fires after a drag; it is cleared 200 ms later.
                mainHandler.postDelayed({ isDrag = false }, 200)
                //手指抬起时，自动停靠到上边或下边
                mainHandler.removeCallbacks(clingToSide)
                // Docking runs at once on the calling thread rather than being posted; the
                // removeCallbacks above drops any queued copy.
                clingToSide.run()
            }

            else -> {
            }
        }
        // When the view was not dragged and sits at the left or right edge, the event goes to
        // FrameLayout so click and long-click listeners work; otherwise it is consumed.
        return if (isNotDrag()) {// isNotDrag：未移动时，调用父对象的方法（做onClick 和onLongClick操作
            super.onTouchEvent(event)
        } else

            true
    }

    /***
     * 设置各状态下的背景图片
     *
     * @param down      停靠在下边时的图片
     * @param up        停靠在上边时的图片
     * @param drag      拖动中的图片
     */
    fun setAllImage(down: Int, up: Int, drag: Int) {
        downImage = down
        upImage = up
        dragImage = drag
    }


    /**
     * 正常状态下的宽以及高,以dp为单位
     */
    fun setNormalWH(width: Int, height: Int) {
        normalHeight = dp2px(context, height)
        normalWidth = dp2px(context, width)
    }

    /**
     * 正在拖动时的宽以及高,以dp为单位
     */
    fun setDragWH(width: Int, height: Int) {
        dragHeight = dp2px(context, height)
        dragWidth = dp2px(context, width)
    }

    /**
     * 判断自己是否未被拖动且贴在父控件左右边缘
     */
    private fun isNotDrag(): Boolean {
        return if (!isDrag && (x == 0f || x == (parentWidth - width).toFloat())) {
            true
        } else {
            false
        }
    }

    /**
     * dp 转换成 px
     */
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 41 dp at density 2.75 is
        // 112.75, which plus 0.5 truncates to 113.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 设置View的长宽
     */
    fun setWH(view: View, width: Int, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        // Assigning the params back makes the view lay out again with the new size.
        view.layoutParams = layoutParams
    }

}
