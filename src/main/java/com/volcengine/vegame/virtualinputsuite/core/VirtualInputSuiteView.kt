/*
 * Hosts the on-screen controls. Keys built from a KeyConfig are laid out in keyContainer, scaled
 * from design-grid coordinates to the view's measured size, and ModifyEditView is stacked above
 * them for editing. Building needs a nonzero size, so show() and setConfig() wait for the first
 * global layout when the view has none yet. Each widget gets a callback from convertInputSuitView
 * that turns presses into keyboard, mouse or gamepad messages through sdkContext.ioDeviceManager
 * or gamePadService, with stick and trigger values kept in one shared dataGamePad. A negative-z
 * videoMockView under the keys turns touches on the video area into normalized BriefMotionEvents
 * for the proxy touch listener.
 */
package com.volcengine.vegame.virtualinputsuite.core

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent
import com.volcengine.cloudphone.gamepad.GamePadService
import com.volcengine.common.mountservice.MountServiceManager
import com.volcengine.vegame.R
import com.volcengine.vegame.virtualinputsuite.BaseVirtualService
import com.volcengine.vegame.virtualinputsuite.InputType
import com.volcengine.vegame.virtualinputsuite.bean.Constant
import com.volcengine.vegame.virtualinputsuite.bean.GamePadKey
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.createConfig
import com.volcengine.vegame.virtualinputsuite.bean.createGamePadDefaultConfig
import com.volcengine.vegame.virtualinputsuite.bean.dump
import com.volcengine.vegame.virtualinputsuite.bean.getRawDesc
import com.volcengine.vegame.virtualinputsuite.bean.isNotInit
import com.volcengine.vegame.virtualinputsuite.core.widget.CrossKeysView
import com.volcengine.vegame.virtualinputsuite.core.widget.KeyWidget
import com.volcengine.vegame.virtualinputsuite.core.widget.MouseKeyView
import com.volcengine.vegame.virtualinputsuite.core.widget.MouseRockerConverter
import com.volcengine.vegame.virtualinputsuite.core.widget.NormalKeyView
import com.volcengine.vegame.virtualinputsuite.core.widget.RockerView
import com.volcengine.vegame.virtualinputsuite.core.widget.move
import com.volcengine.vegame.virtualinputsuite.keyboardview.ViewUtil.viewDpToPx
import com.volcengine.vegame.virtualinputsuite.util.VeLog
import com.volcengine.vegame.virtualinputsuite.util.removeAllViewExcept

/**
 * Maps one pointer to coordinates in 0..1 of containerView's size and clamps touches that fall
 * outside it: x=540 in a 1080-wide view gives 0.5, and x=1200 gives 1. The event carries both the
 * chosen pointer's id and the id of the pointer that caused the action.
 */
fun transform2BriefMotionEvent(
    containerView: View,
    ev: MotionEvent,
    pointerIndex: Int
): BriefMotionEvent {
    // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP come through as plain
    // action values.
    val action = ev.action and MotionEvent.ACTION_MASK
    val pointerId = ev.getPointerId(pointerIndex)
    val actionPointerId = ev.getPointerId(ev.actionIndex)

    fun formatValue(value: Float): Float {
        if (value < 0) {
            return 0F
        } else if (value > 1) {
            return 1F
        }
        return value
    }

    val x = formatValue(ev.getX(pointerIndex) / containerView.width)
    val y = formatValue(ev.getY(pointerIndex) / containerView.height)

    val event = BriefMotionEvent.obtain()
    event.set(x, y, action, pointerId, actionPointerId, ev.pressure)
    return event
}

/**
 * Any action other than ACTION_DOWN, including MOVE or CANCEL, is reported as a release. Any id
 * that is neither the left nor the right click maps to the middle flag 4.
 */
internal fun convertKey(id: Int, action: Int): Pair<Int, Int> {
    // 0 for press, 1 for release
    val keyAction: Int = if (action == MotionEvent.ACTION_DOWN) {
        0
    } else {
        1
    }

    // mouse button flags: 1 left, 2 right, 4 middle
    val keyCode = when (id) {
        Constant.MOUSE_CLICK_L_ID -> 1
        Constant.MOUSE_CLICK_R_ID -> 2
        else -> 4
    }
    return Pair(keyCode, keyAction)
}

/**
 * Depth-first search of parentView's descendants for childView. A view never counts as inside
 * itself, and null on either side gives false.
 */
internal fun isViewInParent(parentView: View?, childView: View?): Boolean {
    if (parentView == null || childView == null || parentView == childView) {
        return false
    }
    if (parentView is ViewGroup) {
        for (i in 0 until parentView.childCount) {
            val child = parentView.getChildAt(i)
            if (child == childView || isViewInParent(child, childView)) {
                return true
            }
        }
    }
    return false
}

/**
 * Class.forName also runs the class's static initialization; only ClassNotFoundException is
 * caught, so other linkage errors propagate to the caller.
 */
fun isClassExists(className: String): Boolean {
    return try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}


class VirtualInputSuiteView(
    context: Context,
    val inputType: InputType,
    val sdkContext: SDKContext
) : FrameLayout(context, null, 0), ModifyEditView.OnEditListener {


    /**
     * Placeholder until initView installs a parsed config; show() calls isNotInit() on it to
     * decide whether the layout still has to be built.
     */
    private var keyConfig: KeyConfig = KeyConfig(0, 0, false, 0f, 100, InputType.INPUT_SUIT, emptyList<Key>().toMutableList())
    private val keyContainer = FrameLayout(context)
    /**
     * Added after keyContainer, so it draws above the keys; it reports edits back through this
     * class's OnEditListener methods.
     */
    internal val editView = ModifyEditView(context, inputType, this)
    private var editListener: BaseVirtualService.EditListener? = null

    /**
     * The last string passed to setConfig. It is parsed again whenever the view gets a size, and
     * exportConfig returns it until initView has run.
     */
    private var configData: String = ""

    /**
     * Key whose select menu is open; onSelectBtnSure clears it so the same key can be selected
     * again.
     */
    private var selectKey: Key? = null


    private var isInitView = false

    /**
     * Device names mapped to ids for registerNewDevice; the default virtual device is preset to 0.
     */
    private val devicesIndexMapping = HashMap<String, Int>(16)

    private var gamePadService: GamePadService? = null
    /**
     * Current stick and trigger values shared by every gamepad widget. Each stick or trigger
     * change sends the whole snapshot, so moving one stick also resends the other stick's last
     * position.
     */
    private val dataGamePad = GamePadKey()

    // notify text
    private val mapNotify = HashMap<Int, View>()
    /**
     * Widgets by key id; alpha changes and label visibility look keys up here.
     */
    private val keyWidgetMap = HashMap<Int, KeyWidget>()
    /**
     * One-shot flag set by interruptEventDispatch and consumed by the next onInterceptTouchEvent.
     */
    private var mInterruptEvent = false
    private var enableTouch2Mouse: Boolean = true
    /**
     * Video stream size from the VideoStreamSize event. The value -1 equals
     * LayoutParams.MATCH_PARENT, so until a size arrives the mock view fills keyContainer.
     */
    private var streamWith: Int = -1
    private var streamHeight: Int = -1
    /**
     * Wheel step sent by the scroll buttons. The button callbacks read it at click time, so
     * setMouseScrollValue affects widgets that are already built.
     */
    private var defaultMouseScrollValue = 5;
    private var touchListener: BaseVirtualService.VideoTouchListener? = null
    private val videoMockView: FrameLayout
    init {

        videoMockView = FrameLayout(context)
        // layer below the keys that forwards touches on the video area to the touch listener
        videoMockView.let { fl ->
            fl.z = -10f

            // Returning false while touch-to-mouse is off lets the touch pass on without reaching
            // the listener.
            fl.setOnTouchListener { v, event ->
                if (!enableTouch2Mouse) {
                    return@setOnTouchListener false
                }
                val briefMotionEvents = mutableListOf<BriefMotionEvent>()

                // DOWN, UP and CANCEL each produce one event for the acting pointer. MOVE and the
                // POINTER_ actions produce one event per active pointer, so a two-finger move
                // yields two. Any other action leaves the list empty, but the listener is still
                // called. Coordinates are fractions of v, which is sized to the stream.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                        briefMotionEvents.add(transform2BriefMotionEvent(v, event, event.actionIndex))
                    }

                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                        for (index in 0 until event.pointerCount) {
                            briefMotionEvents.add(
                                transform2BriefMotionEvent(v, event, index)
                            )
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        briefMotionEvents.add(
                            transform2BriefMotionEvent(v, event, event.actionIndex)
                        )
                    }
                }
                touchListener?.onTouch(briefMotionEvents, event)
                return@setOnTouchListener true
            }
        }

        // Added in this order so editView stays on top of keyContainer.
        addView(keyContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(editView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))


        devicesIndexMapping["VeConsole_Virtual_Default"] = 0
        // The stream-size subscription is made only when both mount service classes can be loaded;
        // otherwise streamWith and streamHeight stay -1.
        if (isClassExists("com.volcengine.common.mountservice.MountServiceManager")
            && isClassExists("com.volcengine.common.mountservice.MessageChannel")
        ) {
            MountServiceManager.getInstance().eventChannel
                .register("VideoStreamSize") { point: Point ->
                    Log.d(TAG, "onReceive VideoFrameSize: $point")
                    // 若新流分辨率有变化，重新设置宽高。若没有变化，则不进行处理
                    if (streamWith != point.x || streamHeight != point.y) {
                        streamWith = point.x
                        streamHeight = point.y

                        // Resizes only when the mock view is attached. When touch-to-mouse is off,
                        // the new size is just stored, and enableTouchConvertMouse applies it
                        // later.
                        if (isViewInParent(this, videoMockView)) {
                            keyContainer.removeView(videoMockView)
                            Log.d(TAG, "addView videoMockView ")
                            // Removed and added again with new centered layout params, so a
                            // 1280x720 stream gives a 1280x720 pixel touch area in the middle of
                            // the view.
                            keyContainer.addView(videoMockView, LayoutParams(streamWith,streamHeight).apply {
                                gravity = Gravity.CENTER
                            })

                        }
                    }
                }

        }


    }

    /**
     * If nothing is built yet, waits for the first global layout, because key positions are scaled
     * by width and height. The listener removes itself so it fires once. It checks isNotInit again
     * because setConfig may have built the keys in the meantime. With no config string, the
     * default layout for inputType is used.
     */
    fun show() {
        visibility = View.VISIBLE
        if (keyConfig.isNotInit()) {

            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    VeLog.d(TAG, "onGlobalLayout " + width + " " + height)
                    if (keyConfig.isNotInit()) {
                        if (TextUtils.isEmpty(configData)) {
                            initView(createDefaultConfig())
                        } else {
                            initView(createConfig(configData, width, height, sdkContext))
                        }
                    }
                }
            })

        }
    }

    /**
     * GAME_PAD gets the built-in gamepad layout; every other type parses configData, even when it
     * is empty.
     */
    private fun createDefaultConfig() = if (inputType == InputType.GAME_PAD) createGamePadDefaultConfig(width, height) else createConfig(configData, width, height, sdkContext)

    /**
     * If the view has a size, rebuilds at once, dropping widgets and labels but keeping
     * videoMockView. Otherwise it stores the string and builds on the next layout, skipping the
     * build if the size is still zero then.
     */
    fun setConfig(config: String) {
        VeLog.d(TAG, "setConfig")
        configData = config
        if (isValid()) {
            keyWidgetMap.clear()
            mapNotify.clear()
            keyContainer.removeAllViewExcept(videoMockView)
            initView(createConfig(config, width, height, sdkContext))
        } else {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    VeLog.d(TAG, "onGlobalLayout2" + width + " ," + height)
                    if (isValid())
                        initView(createConfig(configData, width, height, sdkContext))
                }
            })
        }
    }

    fun isValid(): Boolean {
        return !(width == 0 || height == 0)
    }

    /**
     * Only KeyWidget callers can set the flag; calls from other views are ignored.
     */
    fun interruptEventDispatch(view: View?, interrupt: Boolean) {
        if (view is KeyWidget) {
            mInterruptEvent = interrupt
        }
    }

    /**
     * When the flag is set, this view takes the current gesture away from its children once and
     * then clears the flag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (mInterruptEvent) {
            mInterruptEvent = false
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }

    }


    /**
     * keyConfig.alpha is a percent: 100 gives full opacity and 40 gives 0.4.
     */
    private fun addKeyView(key: Key) {

        val keyView =
            convertInputSuitView(key, context, keyConfig).also {
                it.alpha = keyConfig.alpha * 1F / 100

            }
        keyWidgetMap[key.id] = keyView as KeyWidget
        addKeyView(key, keyView)
    }

    /**
     * Size is key.with by key.height in unitSize units. Position is scaled from the UI_WIDTH by
     * UI_HEIGHT design grid to keyConfig.width and height, so a key at half of UI_WIDTH starts at
     * half the configured width. The label that bindNotifyView made for this id is added after the
     * key, so it draws over the key.
     */
    private fun addKeyView(key: Key, keyView: View) {
        VeLog.d(TAG, "addKeyView" + key.id + " " + key.type)
        //add
        keyContainer.apply {
            if (keyView is KeyWidget)
                // Selecting a widget goes to showSelectMenu, which acts only in edit mode.
                keyView.setSelectListener {
                    showSelectMenu(it)
                }
            addView(
                keyView,
                LayoutParams(
                    (keyConfig.unitSize * key.with).toInt(),
                    (keyConfig.unitSize * key.height).toInt()
                ).apply {
                    gravity = Gravity.TOP or Gravity.LEFT
                    leftMargin = (key.coordinateX * keyConfig.width * 1F / Constant.UI_WIDTH).toInt()
                    topMargin = (key.coordinateY * keyConfig.height * 1F / Constant.UI_HEIGHT).toInt()
                }
            )

            if(mapNotify.containsKey(key.id)) {
                mapNotify[key.id]?.let {
                    it.setPadding(7, 0, 7, 0)
                    addView(
                        it, LayoutParams(LayoutParams.WRAP_CONTENT, viewDpToPx(12F)).apply {
                            gravity = Gravity.TOP or Gravity.LEFT
                            leftMargin =
                                leftBinding(key.coordinateX, key)
                            topMargin = topBinding(key.coordinateY, key)
                        }
                    )
                }
            }        }
    }

    /**
     * Label left edge: the key's scaled left plus its pixel width, minus 3dp, so the label sits
     * over the key's right edge.
     */
    internal fun leftBinding(
        x: Int,
        key: Key,
    ): Int {
        return (x * keyConfig.width * 1F / Constant.UI_WIDTH).toInt() + (keyConfig.unitSize * key.with).toInt() - viewDpToPx(
            3F
        )
    }

    /**
     * Label top: the key's scaled top raised by 5dp, so the label overlaps the key's top edge.
     */
    internal fun topBinding(
        y: Int,
        key: Key,
    ): Int {
        return (y * keyConfig.height * 1F / Constant.UI_HEIGHT).toInt() - viewDpToPx(5F)
    }

    /**
     * Does nothing outside edit mode; selecting the key that is already selected does not reopen
     * the menu.
     */
    private fun showSelectMenu(keyWidget: KeyWidget) {
        if (!keyConfig.editMode) return
        if (selectKey == null || keyWidget.bindKey.id != selectKey!!.id) {
            selectKey = keyWidget.bindKey
            editView.showSelectView(keyWidget)
        }
    }


    /**
     * Installs keyConfig as the live config the widgets are built with, then rebuilds every key.
     * isInitView makes exportConfig dump this config instead of returning configData.
     */
    fun initView(keyConfig: KeyConfig) {
        VeLog.d(TAG, "initView " + keyConfig)
        this.keyConfig = keyConfig
        isInitView = true
        //清理数据
        keyContainer.removeAllViewExcept(videoMockView)

        keyConfig.keyList.forEach {
            addKeyView(it)
        }


    }

    /**
     * Ignored unless the view is visible. editMode is set on the shared KeyConfig the widgets
     * hold, and CrossKeysView reads it on every touch.
     */
    fun startEdit(listener: BaseVirtualService.EditListener) {
        if (this.visibility != VISIBLE) return;
        editListener = listener
        editView.show(keyConfig)

        keyConfig.editMode = true
    }

    override fun onSelectBtnSure(key: Key) {
        selectKey = null
    }

    /**
     * Leaves edit mode and hands the dumped config to the edit listener.
     */
    override fun onSaveFile() {
        keyConfig.editMode = false
        editView.hide()

        editListener?.onSave(keyConfig.dump(sdkContext))
    }

    /**
     * New keys are only added to the screen; this method does not put them into keyConfig.keyList.
     */
    override fun onAddNewWidget(list: List<Key>) {
        list.forEach {
            addKeyView(it)
        }
    }

    /**
     * Rebuilds from the default layout, reopens the editor on it and reports its dump as the reset
     * result.
     */
    override fun onRest() {

        keyContainer.removeAllViewExcept(videoMockView)
        val defaultConfig = createDefaultConfig()
        defaultConfig.editMode = false
        initView(defaultConfig)
        editView.show(defaultConfig)
        editListener?.onReset(defaultConfig.dump(sdkContext))
    }

    /**
     * Rebuilds from the config the editor passes back. Because initView makes that config the live
     * one, the following editMode = true turns edit mode back on for it before the editor is shown
     * again and the listener gets its dump.
     */
    override fun onCancel(config: KeyConfig) {
        keyContainer.removeAllViewExcept(videoMockView)
        config.editMode = false
        editView.hide()
        initView(config)
        keyConfig.editMode = true
        editView.show(config)
        editListener?.onCancel(config.dump(sdkContext))
    }

    /**
     * Removes the widget and its label by key id.
     */
    override fun onRemoveWidget(currentKey: KeyWidget) {
        keyWidgetMap.remove(currentKey.bindKey.id)
        keyContainer.removeView(currentKey as View)

        mapNotify[currentKey.bindKey.id]?.let {
            keyContainer.removeView(it)
            mapNotify.remove(currentKey.bindKey.id)
        }
    }

    override fun onNotifyViewEnableChange(enable: Boolean) {

        enableNotifyView(enable)
    }

    /**
     * A label is shown only when labels are enabled and the key's desc differs from getRawDesc,
     * meaning the key was renamed. Otherwise it is set to INVISIBLE, which keeps its place in the
     * layout.
     */
    fun enableNotifyView(enable: Boolean) {
        editView.enableNotifyView = enable
        mapNotify.forEach {
            val tempWidgetKey = keyWidgetMap[it.key]!!
            val compareResult = getRawDesc(tempWidgetKey.bindKey).let { raw ->
                TextUtils.equals(tempWidgetKey.bindKey.desc, raw) //相同的不显示
            }
            it.value.visibility = if (enable && !compareResult) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Applies the same rule to a single key; unknown ids are ignored.
     */
    override fun onNotifyViewEnableChangeWithId(id: Int, enable: Boolean) {
        val value = mapNotify[id]
        val widget = keyWidgetMap[id]
        widget?.let {
            val compareResult = getRawDesc(it.bindKey).let { raw -> //相同的不显示
                TextUtils.equals(it.bindKey.desc, raw)
            }
            //如果命名和原有的名字相同就隐藏
            value?.let { v ->
                v.visibility = if (enable && !compareResult) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * progress is a percent applied to every widget, so 75 gives alpha 0.75; labels keep their own
     * alpha.
     */
    override fun onAlphaChange(progress: Int) {
        keyWidgetMap.forEach {
            val value = it.value
            (value as View).alpha = progress * 1F / 100
        }
    }


    /**
     * Empty while editing. After a build it dumps the live config; before that it returns the last
     * string given to setConfig.
     */
    fun exportConfig(): String {
        return if (keyConfig.editMode) "" else if (isInitView) keyConfig.dump(sdkContext) else configData
    }

    fun setService(gamePadService: GamePadService){
        this.gamePadService = gamePadService
    }


    fun hide() {
        visibility = View.GONE
    }

    /**
     * Returns 90002 for an empty name and 90004 for a name already present, including the preset
     * default. Otherwise it stores the id and returns 0.
     */
    fun registerNewDevice(name: String, id: Int): Int {
        if (TextUtils.isEmpty(name)) return 90002
        if (devicesIndexMapping.containsKey(name)) return 90004
        devicesIndexMapping[name] = id
        return 0
    }


    /**
     * Builds the widget for key.type and wires its callback. Keyboard and mouse keys send through
     * ioDeviceManager and gamepad keys through gamePadService; each send is skipped while that
     * service is unset.
     */
    fun convertInputSuitView(
        key: Key,
        context: Context,
        keyConfig: KeyConfig
    ): View {

        // Sends every code in the list as press (0) on ACTION_DOWN and as release (1) on any other
        // action, so a combo presses all its codes in list order.
        val clickInputSuitCallback: KeyWidget.(List<Int>, Int) -> Unit = { keyList, action ->
            VeLog.d(TAG, "click inputSuit keyList " + keyList + " action " + action)
            keyList.forEach {
                sdkContext.ioDeviceManager?.apply {
                    sendKeyboardKey(it, if (action == MotionEvent.ACTION_DOWN) 0 else 1)
                }
            }

        }

        // Codes 104 and 105, marked lt and rt, set a trigger to 1 or 0 and resend the full stick
        // and trigger state. Every other code goes out as a key event with the raw action.
        val clickGamePadCallback: KeyWidget.(List<Int>, Int) -> Unit = { keyList, action ->
            VeLog.d(TAG, "click gamepad keyList " + keyList + " action " + action)
            keyList.forEach { code -> when(code){
                //lt
                104 -> {
                    if (action == MotionEvent.ACTION_DOWN){
                        dataGamePad.lT = 1f
                    }else{
                        dataGamePad.lT = 0f
                    }
                    gamePadService?.apply {
                        sendGamePadRockerEvent(99612138, dataGamePad.lX, dataGamePad.lY, dataGamePad.rX, dataGamePad.rY, dataGamePad.lT, dataGamePad.rT)
                    }

                }
                //rt
                105 -> {
                    if (action == MotionEvent.ACTION_DOWN){
                        dataGamePad.rT = 1f
                    }else{
                        dataGamePad.rT = 0f
                    }
                    gamePadService?.apply {
                        sendGamePadRockerEvent(99612138, dataGamePad.lX, dataGamePad.lY, dataGamePad.rX, dataGamePad.rY, dataGamePad.lT, dataGamePad.rT)
                    }
                }
                else -> {
                    gamePadService?.apply {
                        sendKeyEvent(
                            99612138,
                            action,
                            code
                        )
                    }

                }
            } }

        }

        return when (key.type) {
            // Single and combo keys differ only in their drawables; both get a name label from
            // bindNotifyView.
            KeyType.SINGLE -> {
                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.single_shape,
                    R.drawable.single_shape_select,
                    clickInputSuitCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }

            }

            KeyType.COMBO -> {
                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.combine_shape,
                    R.drawable.combine_shape_select,
                    clickInputSuitCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }

            }

            // Keyboard rockers and cross keys reuse the keyboard callback; the rocker mode and
            // drawables set how each one looks and behaves.
            KeyType.ROCKER_WASD -> {
                RockerView(
                    context, key, keyConfig,
                    R.drawable.rocker_wasd, R.drawable.rocker_center, RockerView.RockerMode.INPUT_SUIT, clickInputSuitCallback
                )

            }


            KeyType.ROCKER_DIRECTION -> {
                RockerView(
                    context, key, keyConfig,
                    R.drawable.direction_normal, R.drawable.rocker_center, RockerView.RockerMode.INPUT_SUIT, clickInputSuitCallback
                )
            }

            KeyType.DIRECTION -> { //四方向
                CrossKeysView(context, key, keyConfig, CrossKeysView.Mode.INPUT_SUIT, clickInputSuitCallback)

            }

            KeyType.WASD -> { //WASD
                CrossKeysView(context, key, keyConfig, CrossKeysView.Mode.INPUT_SUIT, clickInputSuitCallback)
            }

            // For mouse buttons, convertKey turns the widget's button id and action into a button
            // flag plus press or release.
            KeyType.MOUSE_CLICK_R -> {
                MouseKeyView(context, key, keyConfig
                ) { btnId, btnS ->
                    val mouseKey = convertKey(btnId, btnS)

                    VeLog.d(TAG, "id  " + mouseKey.first + " action " + mouseKey.second)
                    sdkContext.ioDeviceManager?.apply {
                        sendInputMouseKey(mouseKey.first, mouseKey.second)
                    }
                }
            }

            KeyType.MOUSE_CLICK_L -> {
                MouseKeyView(context, key, keyConfig
                ) { btnId, btnS ->
                    val mouseKey = convertKey(btnId, btnS)

                    VeLog.d(TAG, "id  " + mouseKey.first + " action " + mouseKey.second)
                    sdkContext.ioDeviceManager?.apply {
                        sendInputMouseKey(mouseKey.first, mouseKey.second)
                    }
                }
            }

            KeyType.MOUSE_CLICK_MEDIUM -> {
                MouseKeyView(context, key, keyConfig
                ) { btnId, btnS ->
                    val mouseKey = convertKey(btnId, btnS)

                    VeLog.d(TAG, "id  " + mouseKey.first + " action " + mouseKey.second)
                    sdkContext.ioDeviceManager?.apply {
                        sendInputMouseKey(mouseKey.first, mouseKey.second)
                    }
                }
            }

            KeyType.MOUSE_CLICK_UP -> {
                MouseKeyView(context, key, keyConfig
                ) { btnId, btnS ->

                    VeLog.d(TAG, "id $btnId action $btnS")
                    // Id 10003 scrolls by +defaultMouseScrollValue and 10004 by its negative.
                    // Other ids, and the action, are ignored, so each event with one of these ids
                    // sends one wheel step.
                    when (btnId) {
                        10003 -> {
                            sdkContext.ioDeviceManager?.apply {
                                sendInputMouseWheel(defaultMouseScrollValue, 0)
                            }
                        }
                        10004 -> {
                            sdkContext.ioDeviceManager?.apply {
                                sendInputMouseWheel(-defaultMouseScrollValue, 0)
                            }
                        }
                    }
                }
            }
            // Handled the same way as MOUSE_CLICK_UP; only the button id decides the scroll
            // direction.
            KeyType.MOUSE_CLICK_DOWN -> {
                MouseKeyView(context, key, keyConfig
                ) { btnId, btnS ->

                    VeLog.d(TAG, "id $btnId action $btnS")
                    when (btnId) {
                        10003 -> {
                            sdkContext.ioDeviceManager?.apply {
                                sendInputMouseWheel(defaultMouseScrollValue, 0)
                            }
                        }
                        10004 -> {
                            sdkContext.ioDeviceManager?.apply {
                                sendInputMouseWheel(-defaultMouseScrollValue, 0)
                            }
                        }
                    }
                }
            }


            // Gamepad buttons reuse clickGamePadCallback and differ only in their drawables.
            KeyType.GamePadComb -> { //组合键

                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.combine_shape,
                    R.drawable.combine_shape_select,
                    clickGamePadCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }
            }
            KeyType.GamePadSingleCircle -> {

                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.single_shape,
                    R.drawable.single_shape_select,
                    clickGamePadCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }
            }
            KeyType.GamePadShoulderL -> {

                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.bg_button_left,
                    R.drawable.bg_button_left_select,
                    clickGamePadCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }
            }
            KeyType.GamePadShoulderR -> {

                NormalKeyView(
                    context,
                    key,
                    keyConfig,
                    R.drawable.bg_button_right,
                    R.drawable.bg_button_right_select,
                    clickGamePadCallback
                ).apply {
                    bindNotifyView(this, context, key)
                }

            }
            KeyType.GamePadSetting -> {
                NormalKeyView(context, key, keyConfig, R.drawable.combine_shape, R.drawable.combine_shape_select, clickGamePadCallback).apply {
                    bindNotifyView(this, context, key)
                }

            }

            // Stick x and y are rounded to two decimals before sending: 0.4567 becomes
            // round(45.67)/100 = 0.46.
            KeyType.GamePadLRocker -> { //左摇杆
                RockerView(context, key, keyConfig,
                    R.drawable.game_pad_rocker_normal, R.drawable.game_pad_rocker_l, RockerView.RockerMode.NORMAL, null, { _: Int, _: Int, x: Float, y: Float ->
                        dataGamePad.lX = Math.round(x * 100) / 100f
                        dataGamePad.lY = Math.round(y * 100) / 100f
                        VeLog.d(TAG, "lx " + dataGamePad.lX + " lY" + dataGamePad.lY)
                        gamePadService?.apply {
                            sendGamePadRockerEvent(99612138, dataGamePad.lX, dataGamePad.lY, dataGamePad.rX, dataGamePad.rY, dataGamePad.lT, dataGamePad.rT)
                        }

                    })
            }

            KeyType.GamePadRRocker -> { //右摇杆
                RockerView(context, key, keyConfig,
                    R.drawable.game_pad_rocker_normal, R.drawable.game_pad_rocker_r, RockerView.RockerMode.NORMAL, null, { _: Int, _: Int, x: Float, y: Float ->
                        dataGamePad.rX = Math.round(x * 100) / 100f
                        dataGamePad.rY = Math.round(y * 100) / 100f
                        VeLog.d(TAG, "rX " + dataGamePad.rX + " rY" + dataGamePad.rY)
                        gamePadService?.apply {
                            sendGamePadRockerEvent(99612138, dataGamePad.lX, dataGamePad.lY, dataGamePad.rX, dataGamePad.rY, dataGamePad.lT, dataGamePad.rT)
                        }
                    })
            }

            KeyType.GamePadDirection -> { //方向 十字方向键
                CrossKeysView(context, key, keyConfig, CrossKeysView.Mode.GAME_PAD, clickGamePadCallback)
            }

            // Each mouse rocker gets its own converter built on sdkContext, which receives the
            // rocker's location and rock callbacks.
            KeyType.MouseRocker -> {
                val _mouseRockerConverter = MouseRockerConverter(sdkContext)

                RockerView(context, key, keyConfig,
                    R.drawable.rocker_mouse_center,
                    R.drawable.rocker_mouse,
                    RockerView.RockerMode.INPUT_MOUSE, null, null,
                    _mouseRockerConverter::onRockLocationUpdated,
                    _mouseRockerConverter::onRock)

            }
            // Unknown types get an empty placeholder view.
            KeyType.UNKNOWN -> {
                View(context)
            }
        }

    }

   /**
    * Creates the name label and stores it in mapNotify by key id, where addKeyView places it. The
    * label is hidden while the key is dragged. On release it moves to the new position, using the
    * design-grid x and y from posChangeListener, and shows again only if labels are enabled and
    * the key was renamed.
    */
   private fun bindNotifyView(normalKeyView: NormalKeyView, context: Context, key: Key) {
        val view = TextView(context).apply {
            setBackgroundResource(R.drawable.combine_shape)
            text = getRawDesc(key)
            textSize = 5F
            setTextColor(resources.getColor(R.color.white))
            gravity = Gravity.CENTER
        }
        mapNotify[key.id] = view
        if (editView.enableNotifyView && getRawDesc(key) != key.desc) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.INVISIBLE
        }
        normalKeyView.posChangeListener = {x,y,action->
            when(action){
                MotionEvent.ACTION_MOVE -> view.visibility = View.INVISIBLE
                MotionEvent.ACTION_UP -> {
                    Log.d(TAG, "changeListener up ${x} ${y}")
                    if (editView.enableNotifyView && getRawDesc(key) != key.desc) {
                        view.visibility = View.VISIBLE
                    }
                    view.move(leftBinding(x, key),topBinding(y, key))
                }
            }
        }

    }

    /**
     * Adds the mock view once, centered and sized to the last stream size, or removes it. With
     * enable false, its touch listener also returns false. Before any stream size arrives, -1
     * makes it MATCH_PARENT.
     */
    fun enableTouchConvertMouse(enable: Boolean) {
        enableTouch2Mouse = enable
        //controlVideo
        if(enable && !isViewInParent(keyContainer, videoMockView)){
            VeLog.d(TAG, "enableTouchConvertMouse")
            keyContainer.addView(videoMockView, LayoutParams(streamWith,streamHeight).apply {
                gravity = Gravity.CENTER
            })
        }else if(!enable && isViewInParent(keyContainer, videoMockView)){
            keyContainer.removeView(videoMockView)
        }
    }

    fun setProxyTouchListener(onTouchListener: BaseVirtualService.VideoTouchListener) {
        touchListener = onTouchListener
    }

    fun setMouseScrollValue(value: Int){
        defaultMouseScrollValue = value
    }

    companion object {
        const val TAG = "VirtualInputSuiteView"
    }
}
