/*
 * Draws an on-screen joystick, a disk bitmap with a knob bitmap on top, and turns one tracked
 * finger into an eight-way direction and a knob position. Touches go through proxyOnDragEvent
 * together with the edit mode, the parent bounds and the key's stored point. Its touch block sends
 * each event to one of three handlers chosen by RockerMode, then redraws. Each handler claims the
 * first pointer that lands inside the view, runs calculateTouchInfo on moves to place the knob and
 * pick a direction, and clears the claim on release. The center, disk radius and knob size are set
 * by the first global layout and by adjustSize, so the touch math, which dereferences
 * mCenterPoint, depends on layout having run first.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.volcengine.vegame.virtualinputsuite.bean.Constant
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.getDifferent
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.UtilPoint
import com.volcengine.vegame.virtualinputsuite.core.VirtualInputSuiteView
import com.volcengine.vegame.virtualinputsuite.util.convertBitMap
import com.volcengine.vegame.virtualinputsuite.util.VeLog
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 美术资源可以点击的view
 *
 */
@SuppressLint("ViewConstructor")
class RockerView(
    context: Context,
    private val key: Key,
    private val config: KeyConfig,
    private val normalDiskRes: Int,
    private val rockerRes: Int,
    private val rockerMode: RockerMode = RockerMode.INPUT_SUIT,
    val keyClickListener: ((KeyWidget, List<Int>, Int) -> Unit)? = null,
    val rockerChangeListener: ((Int, Int, Float, Float) -> Unit)? = null,
    val onRockerLocationListener: ((x: Float, y: Float, diskRadius: Float) -> Unit)? = null,
    val onRockerChange: ((action: Int, direction: Int) -> Unit)? = null,
    ) : View(context), KeyWidget {

    /**
     * Starts as a no-op, so the select callback handed to proxyOnDragEvent does nothing until
     * setSelectListener replaces it.
     */
    private var selectListener: (KeyWidget) -> Unit = {}

    /** 默认圆盘资源 */
    private val mNormalDisk: Bitmap
    /** 摇杆资源 */
    private val mRocker: Bitmap
    /** 是否在控制 */
    private var isControl = false
    /** 摇杆半径 */
    private var mRockerRadius = 0F
    /** 上一次移动的方向 */
    private var mLastDirection: Int = 0
    /** 摇杆偏离圆盘中心的角度 */
    private var mAngle = 0f
    /** 圆盘中心位置 */
    private var mCenterPoint: PointF? = null
    /** 圆盘半径 */
    private var mDiskRadius = 0f
    /** 摇杆在整个圆盘图片中的比例 */
    private var mProportionOfRocker = 0F
    /** 摇杆位置的坐标值 */
    private val mRockerPoint = PointF()

    /** 绘制画笔 */
    private val mPaint = Paint()

    /**
     * The direction codes are what calculateTouchInfo returns, what the mode handlers pass to
     * their listeners, and what getDirectionSet maps to key codes. DIRECTION_NONE means the touch
     * is inside the dead zone. TRACE_NO_POINTER marks that no finger is claimed, and it cannot
     * clash with a real pointer id because Android pointer ids are never negative.
     */
    companion object {
        const val TRACE_NO_POINTER = -1
        const val DIRECTION_NONE = 0
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        const val DIRECTION_UP = 3
        const val DIRECTION_DOWN = 4
        const val DIRECTION_LEFT_DOWN = 5
        const val DIRECTION_RIGHT_UP = 6
        const val DIRECTION_RIGHT_DOWN = 7
        const val DIRECTION_LEFT_UP = 8
    }

    /**
     * 追踪谁触发了Action Move
     */
    private var mPointerIdTrace = TRACE_NO_POINTER

    /**
     * 上一次的手指点
     */
    private val mLastTouchPoint = UtilPoint {
        // Scales the point from the config's width and height to Constant.UI_WIDTH and
        // Constant.UI_HEIGHT, truncating with toInt. For example, if the config width were 1000
        // and the UI width 2000, x = 150 would be stored as coordinateX = 300.
        key.coordinateX = (x * Constant.UI_WIDTH / config.width).toInt()
        key.coordinateY = (y * Constant.UI_HEIGHT / config.height).toInt()
    }

    /**
     * 父布局的尺寸
     */
    private val mParentRect = Rect()

    /**
     * Both drawables must exist, since the !! turns a missing resource into an exception during
     * construction. The bitmaps are used for drawing and for the ratio of their widths.
     */
    init {
        val diskDrawable =
            ContextCompat.getDrawable(context, normalDiskRes)!!
        mNormalDisk = diskDrawable.convertBitMap(context)
        val rockerDrawable =
            ContextCompat.getDrawable(context, rockerRes)!!
        mRocker = rockerDrawable.convertBitMap(context)

        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so this geometry comes from the first layout
                // only; later size changes go through adjustSize instead.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                mCenterPoint =
                    PointF(width.toFloat() / 2f, height.toFloat() / 2f)
                mDiskRadius = width.toFloat() / 2f
                // Knob size follows the ratio of the bitmaps' widths. A 60 px knob bitmap on a 200
                // px disk bitmap gives 0.3, so a 200 px wide view gets a disk radius of 100 and a
                // knob radius of 30.
                mProportionOfRocker =
                    (mRocker.width * 1.0f / mNormalDisk.width)
                mRockerRadius = (width * mProportionOfRocker) / 2.0f
            }
        })
    }

    /**
     * Uses event!!, so a null event is not expected here. The touchEvent block picks the handler
     * by rockerMode, requests a redraw so the knob follows the finger, and reports the event as
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent?) = proxyOnDragEvent(
        event!!,
        config.editMode,
        mParentRect,
        mLastTouchPoint,
        select = { this.selectListener(this) },
        touchEvent = {
            if (rockerMode == RockerMode.NORMAL) {
                touchNormal(event)
            } else if (rockerMode == RockerMode.INPUT_SUIT) {
                touchInputSuit(event)
            } else {
                touchMouse(event)
            }
            postInvalidate()
            return@proxyOnDragEvent true
        },
    )

    private fun touchNormal(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // Only one finger drives the joystick. A second finger going down while one is
                // tracked is ignored, and a finger landing outside the view is never claimed.
                if (mPointerIdTrace == TRACE_NO_POINTER) {
                    if (isTouchMe(event)) {
                        mPointerIdTrace = event.getPointerId(event.actionIndex)
                    }
                }

            }

            MotionEvent.ACTION_MOVE -> {
                // Looks up the tracked pointer by id because its index within the event can shift
                // as other fingers go down and up. An index of -1 means that pointer is not part
                // of this event.
                val pointerIndex = event.findPointerIndex(mPointerIdTrace)
                if (pointerIndex >= 0) {
                    val touchX = event.getX(pointerIndex)
                    val touchY = event.getY(pointerIndex)

                    val direction = calculateTouchInfo(touchX, touchY)
                    isControl = true
                    mLastDirection = direction
                    // Offsets are divided by the knob's travel radius. With a disk radius of 100
                    // and a knob radius of 30, a knob 35 px right of center gives x = 0.5. The
                    // clamps keep both values within -1..1, and y is negated when passed on so
                    // that up is positive.
                    var y = (mRockerPoint.y - mCenterPoint!!.y) / (mDiskRadius - mRockerRadius)
                    var x = (mRockerPoint.x - mCenterPoint!!.x) / (mDiskRadius - mRockerRadius)
                    y = if (y < 0) {
                        -min(abs(y.toDouble()), 1.0).toFloat()
                    } else if (y > 0) {
                        min(y.toDouble(), 1.0).toFloat()
                    } else {
                        y
                    }
                    x = if (x < 0) {
                        -min(abs(x.toDouble()), 1.0).toFloat()
                    } else if (x > 0) {
                        min(x.toDouble(), 1.0).toFloat()
                    } else {
                        x
                    }

                    handleRockerChangeNormal(0, direction, x, -y)
                } else {
                    // A move with no claimed pointer means the touch did not start on this view,
                    // so the parent's interruptEventDispatch is called with true. The release of a
                    // tracked pointer calls it with false.
                    if (mPointerIdTrace == TRACE_NO_POINTER) {
                        (parent as? VirtualInputSuiteView)?.interruptEventDispatch(this, true)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                // actionIndex names the pointer that is going up, so only the tracked finger's
                // release resets the state; other fingers lifting leave the joystick as it is.
                if (event.getPointerId(event.actionIndex) == mPointerIdTrace) {
                    val touchX = event.x
                    val touchY = event.y
                    val direction = calculateTouchInfo(touchX, touchY)
                    isControl = false
                    mLastDirection = DIRECTION_NONE
                    mAngle = 0f
                    // A release reports action 1 with zero offsets, so the listener sees the stick
                    // back at center.
                    handleRockerChangeNormal(1, direction, 0F, 0F)
                    mPointerIdTrace = TRACE_NO_POINTER
                    (parent as? VirtualInputSuiteView)?.interruptEventDispatch(this, false)
                }
            }
        }
    }

    /**
     * 处理摇杆和键盘的点击
     */
    private fun touchInputSuit(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                if (mPointerIdTrace == TRACE_NO_POINTER) {
                    if (isTouchMe(event)) {
                        mPointerIdTrace = event.getPointerId(event.actionIndex)
                    }
                }

            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.findPointerIndex(mPointerIdTrace)
                if (pointerIndex >= 0) {
                    val touchX = event.getX(pointerIndex)
                    val touchY = event.getY(pointerIndex)

                    // Keys are reported only when the direction changes, so holding a steady
                    // direction sends nothing. handleRockerChange runs before mLastDirection is
                    // updated because it compares the old direction's key set with the new one.
                    val direction = calculateTouchInfo(touchX, touchY)
                    isControl = true
                    VeLog.d( "KEY_VIEW", "move isControl $isControl , $direction")
                    if (mLastDirection != direction) {
                        handleRockerChange(0, direction)
                        mLastDirection = direction
                    }
                } else {
                    if (mPointerIdTrace == TRACE_NO_POINTER) {
                        (parent as? VirtualInputSuiteView)?.interruptEventDispatch(this, true)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.getPointerId(event.actionIndex) == mPointerIdTrace) {
                    val touchX = event.x
                    val touchY = event.y

                    // The returned direction is dropped. The keys reported on release are those of
                    // mLastDirection, the last direction sent, which is read before it is reset.
                    calculateTouchInfo(touchX, touchY)
                    val direction = mLastDirection
                    isControl = false
                    mLastDirection = DIRECTION_NONE
                    mAngle = 0f
                    handleRockerChange(1, direction)
                    mPointerIdTrace = TRACE_NO_POINTER
                    (parent as? VirtualInputSuiteView)?.interruptEventDispatch(this, false)
                }
            }
        }
    }

    /**
     * 处理鼠标摇杆的事件
     */
    private fun touchMouse(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                if (mPointerIdTrace == TRACE_NO_POINTER) {
                    if (isTouchMe(event)) {
                        mPointerIdTrace = event.getPointerId(event.actionIndex)
                        // Mouse mode reports the raw touch position and the disk radius on press,
                        // on each move of the tracked pointer and on release. The listener
                        // therefore gets the finger's position, not the clamped knob's.
                        onRockerLocationListener?.invoke(event.x, event.y, mDiskRadius)
                    }
                }

            }

            MotionEvent.ACTION_MOVE -> {
                Log.d("KEY_VIEW", "move")
                val pointerIndex = event.findPointerIndex(mPointerIdTrace)
                if (pointerIndex >= 0) {
                    val touchX = event.getX(pointerIndex)
                    val touchY = event.getY(pointerIndex)

                    val direction = calculateTouchInfo(touchX, touchY)
                    isControl = true
                    // Unlike INPUT_SUIT, each move reports the current direction with action 0
                    // even when it has not changed.
                    onRockerChange?.invoke(0, direction)
                    onRockerLocationListener?.invoke(touchX, touchY, mDiskRadius)
                    if (mLastDirection != direction) {
                        mLastDirection = direction
                    }
                } else {
                    if (mPointerIdTrace == TRACE_NO_POINTER) {
                        (parent as? VirtualInputSuiteView)?.interruptEventDispatch(this, true)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.getPointerId(event.actionIndex) == mPointerIdTrace) {
                    val touchX = event.x
                    val touchY = event.y

                    val direction = calculateTouchInfo(touchX, touchY)
                    isControl = false
                    mAngle = 0f
                    onRockerChange?.invoke(1, direction)
                    mPointerIdTrace = TRACE_NO_POINTER
                    onRockerLocationListener?.invoke(event.x, event.y, mDiskRadius)
                }
            }
        }
    }

    /**
     * The direction is computed from the raw touch, not the clamped knob point, so a finger far
     * outside the disk still yields a direction; updateRockerAndAngle only feeds drawing and
     * mAngle.
     */
    private fun calculateTouchInfo(touchX: Float, touchY: Float): Int {
        Log.d("KEY_VIEW", "calculateTouchInfo" + touchX + "," + touchY)
        // 判断该点在圆盘内部,改变摇杆的位置并设置方向摇杆的方向
        updateRockerAndAngle(touchX, touchY)
        return takeDirectionInEightKey(touchX, touchY)
    }

    /**
     * 设置八方向时的状态
     */
    private fun takeDirectionInEightKey(touchX: Float, touchY: Float): Int {
        val currentState: Int

        val dx: Float = touchX - mCenterPoint!!.x
        val dy: Float = touchY - mCenterPoint!!.y

        val distance = sqrt((dx * dx + dy * dy).toDouble())
        // The dead zone radius is a quarter of the knob radius, so with a knob radius of 30,
        // touches within 7.5 px of center give DIRECTION_NONE. This also rules out dx and dy both
        // being zero before the slope is taken.
        if (distance <= (mRockerRadius / 4f)) { // 不足以触发方向
            currentState = DIRECTION_NONE
            return currentState
        }

        // The view is square after onMeasure, so centerRatio is normally 1 and the sector bounds
        // are slopes of 0.5 and 1.5. Screen y grows downward, so dx = 10, dy = 3 gives a slope of
        // 0.3 and RIGHT, while dx = 10, dy = -10 gives -1 and RIGHT_UP. When dx is 0 the slope is
        // infinite, fails every range, and falls to the vertical branch.
        val centerRatio = mCenterPoint!!.y / mCenterPoint!!.x
        val tan = dy / dx
        currentState = if ((tan < centerRatio / 2) && (tan > (-centerRatio) / 2)) { // 水平两个区域
            if (dx < 0) { // 左
                DIRECTION_LEFT
            } else {
                DIRECTION_RIGHT
            }
        } else if ((tan < (-centerRatio) / 2) && (tan > (-3 * centerRatio) / 2)) { // 左下，右上
            if (dx < 0) { // 左下
                DIRECTION_LEFT_DOWN
            } else { // 右上
                DIRECTION_RIGHT_UP
            }
        } else if ((tan <= ((3 * centerRatio) / 2)) && tan >= (centerRatio / 2)) { // 右下，左上
            if (dx > 0) { // 右下
                DIRECTION_RIGHT_DOWN
            } else { // 左上
                DIRECTION_LEFT_UP
            }
        } else { // 垂直两个区域
            if (dy < 0) { // 上
                DIRECTION_UP
            } else { // 下
                DIRECTION_DOWN
            }
        }

        return currentState
    }

    /**
     * 更新摇杆的位置,并且获取摇杆偏离圆盘中心的角度
     */
    private fun updateRockerAndAngle(x: Float, y: Float) {
        val xMoved = x - mCenterPoint!!.x
        val yMoved = y - mCenterPoint!!.y
        // maxRockerDistance is the disk radius times (1 - proportion), which is 70 px for a radius
        // of 100 and a proportion of 0.3. That keeps the drawn knob's edge exactly on the disk's
        // rim.
        val distance = sqrt(xMoved.toDouble().pow(2.0).toFloat() + yMoved.toDouble().pow(2.0).toFloat())
        // 摇杆可移动的最大距离
        val maxRockerDistance =
            (mDiskRadius * (1 - mProportionOfRocker))
        // 获得偏离角度
        val degrees = (acos((yMoved / distance).toDouble()) * 180 / Math.PI).toFloat()
        if (distance <= maxRockerDistance) { // 摇杆在圆盘内，随着触点移动
            mRockerPoint.set(x, y)
        } else { // 触点超出了圆盘位置，计算摇杆停留的位置,借用三角形相似
            // Similar triangles keep the knob on the line to the touch at the largest allowed
            // distance. With maxRockerDistance = 100 and distance = 200, the ratio is 0.5, so the
            // offset is halved.
            val ratio = maxRockerDistance / distance
            val xRocker = xMoved * ratio + mCenterPoint!!.x
            val yRocker = yMoved * ratio + mCenterPoint!!.y
            mRockerPoint.set(xRocker, yRocker)
        }
        // A touch straight right gives degrees = 90 and mAngle = 90. Straight down gives degrees =
        // 0 and mAngle = 180. Straight up gives degrees = 180 and mAngle = 360.
        if (xMoved > 0) {
            // A touch straight left gives degrees = 90 and mAngle = 270. So mAngle is the
            // clockwise angle on screen from straight up, running from 0 to 360.
            mAngle = 180 - degrees
        } else {
            mAngle = 180 + degrees
        }
    }

    /**
     * 摇杆的回调，可以用来操作修改x/y轴坐标的摇杆
     */
    private fun handleRockerChangeNormal(action: Int, direction: Int, offsetX: Float, offsetY: Float) {
        // Used only by NORMAL mode, where action 0 is a move and 1 is a release.
        rockerChangeListener?.invoke(action, direction, offsetX, offsetY)
    }

    private fun handleRockerChange(action: Int, direction: Int) {
        VeLog.d("KEY_VIEW", "handleRockerChange $action $direction")
        if (action == 0) {
            // getDifferent compares the old direction's key set with the new one. Keys in the
            // pair's first set are reported with 0 and keys in its second set with 1, and an empty
            // set sends nothing. For WASD, moving from LEFT to LEFT_UP compares {65} with {65,
            // 87}.
            val differentDirection = getDirectionSet(mLastDirection).getDifferent(getDirectionSet(direction))
            if (differentDirection.first.isNotEmpty()) {
                keyClickListener?.invoke(this, differentDirection.first.toList(), 0)
            }
            if (differentDirection.second.isNotEmpty()) {
                keyClickListener?.invoke(this, differentDirection.second.toList(), 1)
            }
        }

        if (action == 1) {
            // A release reports every key of the given direction with 1; the empty list from
            // DIRECTION_NONE is still sent.
            keyClickListener?.invoke(this, getDirectionSet(direction).toList(), 1)
        }
    }

    private fun getDirectionSet(direction: Int): Set<Int> {
        // Any key type other than ROCKER_WASD gets the arrow-key codes. Each diagonal is the union
        // of its two cardinal sets, and DIRECTION_NONE or an unknown code maps to an empty set.
        if (key.type == KeyType.ROCKER_WASD) {
            // 65 = A, 68 = D, 87 = W, 83 = S
            return when(direction) {
                DIRECTION_LEFT -> { setOf(65)}
                DIRECTION_RIGHT -> { setOf(68)}
                DIRECTION_UP -> { setOf(87)}
                DIRECTION_DOWN -> { setOf(83)}
                DIRECTION_LEFT_DOWN -> { setOf(65, 83)}
                DIRECTION_RIGHT_UP -> { setOf(68, 87)}
                DIRECTION_RIGHT_DOWN -> { setOf(68, 83)}
                DIRECTION_LEFT_UP -> { setOf(65, 87)}
                else -> {setOf()}
            }
        } else {
            // 37 = 左, 38 = 上, 39 = 右, 40 = 下
            return when(direction) {
                DIRECTION_LEFT -> setOf(37)
                DIRECTION_RIGHT -> setOf(39)
                DIRECTION_UP -> setOf(38)
                DIRECTION_DOWN -> setOf(40)
                DIRECTION_LEFT_DOWN -> setOf(37, 40)
                DIRECTION_RIGHT_UP -> setOf(39, 38)
                DIRECTION_RIGHT_DOWN -> setOf(39, 40)
                DIRECTION_LEFT_UP -> setOf(37, 38)
                else -> {setOf()}
            }
        }

    }

    private fun isTouchMe(event: MotionEvent): Boolean {
        // Tests the pointer that caused the action against the measured rectangle, edges included.
        // The check is rectangular, so the corners of the square outside the round disk still
        // count as hits.
        val x = event.getX(event.actionIndex)
        val y = event.getY(event.actionIndex)

        if (x < 0 || y < 0 || x > measuredWidth || y > measuredHeight) {
            return false
        }

        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Forces a square using the smaller spec size whatever the spec mode, so 300 by 200
        // becomes 200 by 200. The layout code relies on this because it takes both the disk radius
        // and the knob radius from width alone.
        val minWidth = min(
            MeasureSpec.getSize(widthMeasureSpec).toDouble(),
            MeasureSpec.getSize(heightMeasureSpec).toDouble()
        )
        setMeasuredDimension(minWidth.toInt(), minWidth.toInt())

    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(
            mNormalDisk,
            null,
            getDiskRect(width, height),
            mPaint
        )
        VeLog.d("KEY_VIEW", "isControl $isControl , $mLastDirection")
        // The knob follows the finger only while a pointer is tracked and the touch is outside the
        // dead zone; otherwise it sits at the center. Before the first layout there is no center
        // yet, so only the disk is drawn.
        if (isControl == true && mLastDirection != DIRECTION_NONE) {
            canvas.drawBitmap(
                mRocker,
                null,
                getRockerRect(
                    mRockerPoint.x,
                    mRockerPoint.y
                ),
                mPaint
            )
        } else if (mCenterPoint != null) {
            canvas.drawBitmap(
                mRocker,
                null,
                getRockerRect(
                    mCenterPoint!!.x,
                    mCenterPoint!!.y
                ),
                mPaint
            )
        }
    }

    private val mDrawRect = Rect()
    /**
     * Half the side is the disk radius times the proportion, 30 px for a radius of 100 and 0.3,
     * giving a 60 px square. The same Rect is reused on every draw, so each call overwrites the
     * previous result.
     */
    private fun getRockerRect(centralX: Float, centralY: Float): Rect {
        mDrawRect.left = (centralX - mDiskRadius * mProportionOfRocker).toInt()
        mDrawRect.top = (centralY - mDiskRadius * mProportionOfRocker).toInt()
        mDrawRect.right =
            (centralX + mDiskRadius * mProportionOfRocker).toInt()
        mDrawRect.bottom =
            (centralY + mDiskRadius * mProportionOfRocker).toInt()
        return mDrawRect
    }

    private val mDiskRect = Rect()
    /**
     * Stretches the disk bitmap over the whole view; like mDrawRect, this Rect is reused across
     * draws.
     */
    private fun getDiskRect(width: Int, height: Int): Rect {
        mDiskRect.left = 0
        mDiskRect.top = 0
        mDiskRect.right = width
        mDiskRect.bottom = height
        return mDiskRect
    }

    override fun adjustSize(width: Int, height: Int) {
        // Requires a parent that is a ViewGroup; the !! and the cast throw otherwise.
        val parent = this.parent!! as ViewGroup
        mParentRect.set(0, 0, parent.width, parent.height)

        adjustViewSize(width, height, mParentRect)

        val centerX = (this.left + this.right) shr 1
        val centerY = (this.top + this.bottom) shr 1
        val halfNewWidth = width / 2
        val halfNewHeight = height / 2

        // If the new size, centered on the current center, would cross the parent's bounds, the
        // geometry is left unchanged. With a 1000 px wide parent, a center x of 950 and a width of
        // 200, the right edge at 1050 is outside, so the method returns.
        if (centerX - halfNewWidth < mParentRect.left ||
            centerX + halfNewWidth > mParentRect.right ||
            centerY - halfNewHeight < mParentRect.top ||
            centerY + halfNewHeight > mParentRect.bottom
        ) return
        // The center comes from the view's current size, while the radii come from the requested
        // width. mProportionOfRocker keeps the value set at the first layout.
        mCenterPoint =
            PointF(this.width.toFloat() / 2f, this.height.toFloat() / 2f)
        mDiskRadius = width.toFloat() / 2f
        mRockerRadius = (width * mProportionOfRocker) / 2.0f
    }

    /**
     * Fixed at construction; it decides which touch handler runs and which of the four listeners
     * are called.
     */
    enum class RockerMode {
        // 普通模式
        NORMAL,
        // 默认WASD状态
        INPUT_SUIT,
        // 鼠标移动模式， 不会上传events
        INPUT_MOUSE,
    }

    override fun setSelectListener(selectListener: (KeyWidget) -> Unit) {
        this.selectListener = selectListener
    }

    override fun setSelect(select: Boolean) {

    }

    override val bindKey: Key
        get() = key


    interface OnRockerLocationListener {
        fun onRockLocationUpdated(x: Float, y: Float, diskRadius: Float)
    }
}
