/*
 * Draws a four-way pad and turns a touch on its ring into press and release events for one
 * direction at a time. getDirection splits the ring into sectors along the view's diagonals, and a
 * center dead zone and the area outside the circle give no direction. On each change, the held
 * direction is released before the new one is pressed. The codes come from the key type: gamepad
 * d-pad, WASD or arrows. In edit mode the touch goes through proxyOnDragEvent, and mLastTouchPoint
 * writes the key's position back in design units.
 */
package com.volcengine.vegame.virtualinputsuite.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.volcengine.vegame.R
import com.volcengine.vegame.virtualinputsuite.bean.Constant
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.UtilPoint
import com.volcengine.vegame.virtualinputsuite.util.VeLog
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class CrossKeysView(
    context: Context,
    private val key: Key,
    private val config: KeyConfig,
    private val modeType: Mode = Mode.INPUT_SUIT,
    val keyClickListener: (keyWidget: KeyWidget, codes: List<Int>, action: Int) -> Unit
) : View(context), KeyWidget {
    companion object {
        /**
         * These constants are also the keys of mResPics.
         */
        const val DIRECTION_NONE = 0
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        const val DIRECTION_UP = 3
        const val DIRECTION_DOWN = 4

        /**
         * Dead zone as a fraction of the radius: a 200x200 view has radius 100, so touches closer
         * than 15px to the center are ignored.
         */
        const val PROPORTION_OF_INNER_DIAMETER = 0.15f

        const val TAG = "CrossKeysView"
    }

    /**
     * Parent bounds captured in adjustSize and handed to drag handling.
     */
    private var mParentRect: Rect = Rect()
    /**
     * The direction currently pressed; changeBtnState writes it, and the release paths reset it to
     * NONE.
     */
    private var mTouchDirection = DIRECTION_NONE

    private var mResPics: Map<Int, Drawable?>
    /**
     * When the point's callback runs, it converts x and y back to the design grid and stores them
     * in key, so a dump records the moved position. x equal to config.width/2 gives UI_WIDTH/2.
     */
    private val mLastTouchPoint: UtilPoint = UtilPoint {
        // 以 864*400 为基准，计算在基准单位下的位置
        key.coordinateX = (x * Constant.UI_WIDTH / config.width).toInt()
        key.coordinateY = (y * Constant.UI_HEIGHT / config.height).toInt()
        VeLog.d(TAG, "mLastTouchPoint ${key.toString()}")
    }

    enum class Mode {
        GAME_PAD,
        INPUT_SUIT
    }

    init {
        // WASD uses its own letter drawables; every other type, including the gamepad d-pad, uses
        // the arrow drawables.
        when (key.type) {
            KeyType.WASD -> {
                mResPics = mapOf<Int, Drawable?>(
                    DIRECTION_NONE to ContextCompat.getDrawable(
                        context, R.drawable.cross_key_normal
                    ),
                    DIRECTION_LEFT to ContextCompat.getDrawable(
                        context, R.drawable.cross_a
                    ),
                    DIRECTION_RIGHT to ContextCompat.getDrawable(
                        context, R.drawable.cross_d
                    ),
                    DIRECTION_UP to ContextCompat.getDrawable(
                        context, R.drawable.cross_w
                    ),
                    DIRECTION_DOWN to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_s
                    )
                )
            }
            else -> {
                mResPics = mapOf<Int, Drawable?>(
                    DIRECTION_NONE to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_normal_direction
                    ),
                    DIRECTION_LEFT to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_left
                    ),
                    DIRECTION_RIGHT to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_right
                    ),
                    DIRECTION_UP to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_up
                    ),
                    DIRECTION_DOWN to ContextCompat.getDrawable(
                        context,
                        R.drawable.cross_down
                    )
                )
            }
        }
        background = mResPics[DIRECTION_NONE]
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // proxyOnDragEvent gets the edit flag, parent bounds and last point; the touchEvent lambda
        // holds the key-sending logic, and select reports this widget to the listener.
        return proxyOnDragEvent(
            event, config.editMode, mParentRect, mLastTouchPoint,
            select = { selectListener(this@CrossKeysView) },
            touchEvent = {
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Release is sent for the held direction wherever the lift happens; a
                        // MOVE out of the ring has already released the key.
                        if (mTouchDirection != DIRECTION_NONE) {
                            changeBtnState(mTouchDirection, KeyEvent.ACTION_UP)
                            mTouchDirection = DIRECTION_NONE
                            rotation = 0f
                            background = mResPics[DIRECTION_NONE]
                        }
                    }
                    // DOWN and MOVE are handled alike, so sliding from one sector into another
                    // switches keys without lifting the finger.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        val direction = getDirection(event.x, event.y)
                        VeLog.d(TAG, "direction: $direction")
                        if (direction != DIRECTION_NONE) {
                            //不同方向才进行触发
                            if (direction != mTouchDirection) {
                                //判断是否有相反方向的动作，有则先UP
                                if (mTouchDirection != DIRECTION_NONE) {
                                    //拿掉上一个方向
                                    changeBtnState(
                                        mTouchDirection, KeyEvent.ACTION_UP
                                    )
                                } else {
                                    background = mResPics[DIRECTION_LEFT]
                                }
                                // The old direction is released first, so the receiver never sees
                                // two directions held at once. changeBtnState also records the new
                                // direction as held.
                                changeBtnState(direction, KeyEvent.ACTION_DOWN)
                                vibrateOneShot()
                                when (direction) {
                                    DIRECTION_LEFT -> background = mResPics[DIRECTION_LEFT]
                                    DIRECTION_RIGHT -> background = mResPics[DIRECTION_RIGHT]
                                    DIRECTION_UP -> background = mResPics[DIRECTION_UP]
                                    DIRECTION_DOWN -> background = mResPics[DIRECTION_DOWN]
                                }
                            }
                        } else {
                            // Moving into the dead zone or outside the circle releases the held
                            // key, as lifting the finger would.
                            if (mTouchDirection != DIRECTION_NONE) {
                                changeBtnState(
                                    mTouchDirection, KeyEvent.ACTION_UP
                                )
                                mTouchDirection = DIRECTION_NONE
                                rotation = 0f
                                background = mResPics[DIRECTION_NONE]
                            }
                        }
                    }
                }
                return@proxyOnDragEvent true
            })
    }

    /**
     * Records the direction before notifying. For a release, the caller resets mTouchDirection to
     * NONE afterwards.
     */
    private fun changeBtnState(direction: Int, action: Int) {
        mTouchDirection = direction
        keyClickListener(
            this@CrossKeysView, getDirectionSet(direction).toList(), action
        )
    }

    /**
     * Each direction maps to exactly one code: Android d-pad keycodes for GamePadDirection, a
     * separate set for WASD, and the arrow codes for every other type. DIRECTION_NONE gives an
     * empty set.
     */
    private fun getDirectionSet(direction: Int): Set<Int> {
        return if (key.type == KeyType.GamePadDirection) {
            when (direction) {
                DIRECTION_LEFT -> setOf(KeyEvent.KEYCODE_DPAD_LEFT)
                DIRECTION_RIGHT -> setOf(KeyEvent.KEYCODE_DPAD_RIGHT)
                DIRECTION_UP -> setOf(KeyEvent.KEYCODE_DPAD_UP)
                DIRECTION_DOWN -> setOf(KeyEvent.KEYCODE_DPAD_DOWN)
                else -> emptySet()
            }
        } else if (key.type == KeyType.WASD) {
            when (direction) {
                DIRECTION_LEFT -> setOf(65)
                DIRECTION_RIGHT -> setOf(68)
                DIRECTION_UP -> setOf(87)
                DIRECTION_DOWN -> setOf(83)
                else -> emptySet()
            }
        } else {
            // arrow key codes
            when (direction) {
                DIRECTION_LEFT -> setOf(37)
                DIRECTION_RIGHT -> setOf(39)
                DIRECTION_UP -> setOf(38)
                DIRECTION_DOWN -> setOf(40)
                else -> emptySet()
            }
        }
    }

    /**
     * Captures the parent's current size as drag bounds before resizing.
     */
    override fun adjustSize(width: Int, height: Int) {
        parent?.let {
            mParentRect.set(0, 0, (it as ViewGroup).width, it.height)
        }
        adjustViewSize(width, height, mParentRect)
    }

    override val bindKey: Key
        get() = key

    private var selectListener: ((key: KeyWidget) -> Unit) = { _ -> }
    override fun setSelectListener(selectListener: (key: KeyWidget) -> Unit) {
        this.selectListener = selectListener
    }

    override fun setSelect(select: Boolean) {

    }

    /**
     * For a 200x200 view, the center is (100,100) and ratioK is 1. Touch (150,120): the distance
     * is about 53.9, inside 15..100; touchK = 20/50 = 0.4 lies within ±1, so the touch is
     * horizontal, and dx > 0 gives RIGHT. Touch (110,170): touchK = 70/10 = 7, so it is vertical,
     * and dy > 0 gives DOWN. A touch straight above or below the center gives an infinite slope
     * and also falls into the vertical branch.
     */
    internal fun getDirection(touchX: Float, touchY: Float): Int {
        val centerCoord = PointF(width / 2F, height / 2F)
        val halfDiameter = min(width, height) / 2F
        val distance = sqrt(
            (touchX - centerCoord.x).pow(2) + (touchY - centerCoord.y).pow(2)
        )
        //在内圈或外圆之外不触发方向
        if (distance < halfDiameter * PROPORTION_OF_INNER_DIAMETER || distance > halfDiameter) {
            return DIRECTION_NONE
        }
        val ratioK = centerCoord.y / centerCoord.x
        val touchK = (touchY - centerCoord.y) / (touchX - centerCoord.x)

        return if (touchK < ratioK && touchK > -ratioK) {
            if ((touchX - centerCoord.x) < 0) {
                DIRECTION_LEFT
            } else {
                DIRECTION_RIGHT
            }
        } else {
            if ((touchY - centerCoord.y) < 0) {
                DIRECTION_UP
            } else {
                DIRECTION_DOWN
            }
        }
    }

    private fun vibrateOneShot() {
    }
}
