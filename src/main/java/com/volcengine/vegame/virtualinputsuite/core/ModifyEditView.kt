/*
 * A ConstraintLayout that runs the editing panel for a virtual control layout by switching which
 * groups of the inflated binding are visible: the normal menu, the add panel and the per-widget
 * edit panel. In the add panel the user stages up to five single keys, or up to five key codes for
 * a combination. On confirm the resulting Key objects are appended to the live KeyConfig and
 * reported through OnEditListener. show must be called first: it adopts the config that later
 * edits change in place and keeps a copy that is handed back on cancel. The top-level helpers give
 * default widget sizes, allocate combo ids and map the 0–100 size slider to a 0.5x–2x scale.
 */
package com.volcengine.vegame.virtualinputsuite.core

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.volcengine.vegame.R
import com.volcengine.vegame.databinding.LayoutEditBinding
import com.volcengine.vegame.virtualinputsuite.InputType
import com.volcengine.vegame.virtualinputsuite.bean.Key
import com.volcengine.vegame.virtualinputsuite.bean.KeyConfig
import com.volcengine.vegame.virtualinputsuite.bean.KeyType
import com.volcengine.vegame.virtualinputsuite.bean.getRawDesc
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.Seven
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.Six
import com.volcengine.vegame.virtualinputsuite.bean.utilbean.Square
import com.volcengine.vegame.virtualinputsuite.core.widget.KeyWidget
import com.volcengine.vegame.virtualinputsuite.core.widget.NormalKeyView
import com.volcengine.vegame.virtualinputsuite.core.widget.select.SelectWidget
import com.volcengine.vegame.virtualinputsuite.util.VeLog

const val ADD_TYPE_SINGLE = 1

const val ADD_TYPE_COMBINE = 2

/**
 * Combo ids start at 12001, past the fixed widget ids (10000-10008, 11001-11016); returns the
 * lowest unused id in that sequence, else one past the last.
 */
fun getNewComKeyId(keyConfig: KeyConfig): Int {
    if (keyConfig.keyList.isEmpty()) return 12001
    // COMBO and GamePadComb keys share one id sequence, so a gamepad combo and a keyboard combo
    // can never get the same id.
    val comboKeys = keyConfig.keyList.filter {
        it.type == KeyType.COMBO || it.type == KeyType.GamePadComb
    }
    if (comboKeys.isEmpty()) return 12001
    // After sorting, the key at index i should have id 12001+i. For example, ids 12001 and 12003
    // give size 2 against 3, so the dense shortcut is skipped. Index 1 then expects 12002, finds
    // 12003 and returns 12002, which fills the gap.
    val sortedKeys = comboKeys.sortedBy { it.id }
    // Dense ids, e.g. 12001..12003 with size 3, give 12004 directly.
    if (sortedKeys.size == sortedKeys.last().id - 12000) return sortedKeys.last().id + 1
    // first free id in the sequence starting at 12001
    sortedKeys.forEachIndexed { index, key ->
        if (index + 12001 != key.id) return index + 12001
    }
    return 12001
}

/**
 * Convenience overload that takes the key's type and ignores its current size.
 */
internal fun getWidgetDefaultWidth(key: Key): Int {
    return getWidgetDefaultWidth(key.type)
}

/**
 * Sizes are in layout units, not pixels; callers multiply them by mainConfig.unitSize before
 * sizing a view. The when has no else branch, so every new KeyType needs a branch here and in
 * getWidgetDefaultHeight. UNKNOWN gives 0.
 */
internal fun getWidgetDefaultWidth(type: KeyType): Int {
    return when (type) {
        KeyType.SINGLE -> 40
        KeyType.GamePadSingleCircle -> 40
        KeyType.WASD -> 120
        KeyType.DIRECTION -> 120
        KeyType.ROCKER_WASD -> 120
        KeyType.ROCKER_DIRECTION -> 120
        KeyType.COMBO -> 60
        KeyType.GamePadComb -> 60
        KeyType.GamePadSetting -> 72
        KeyType.GamePadDirection -> 124
        KeyType.GamePadLRocker -> 124
        KeyType.GamePadRRocker -> 124
        KeyType.GamePadShoulderL -> 72
        KeyType.GamePadShoulderR -> 72
        KeyType.MouseRocker -> 124
        KeyType.MOUSE_CLICK_L -> 40
        KeyType.MOUSE_CLICK_R -> 40
        KeyType.MOUSE_CLICK_MEDIUM -> 40
        KeyType.MOUSE_CLICK_UP -> 40
        KeyType.MOUSE_CLICK_DOWN -> 40
        KeyType.UNKNOWN -> 0
    }
}

/**
 * Convenience overload that takes the key's type and ignores its current size.
 */
internal fun getWidgetDefaultHeight(key: Key): Int {
    return getWidgetDefaultHeight(key.type)
}

/**
 * Heights pair with getWidgetDefaultWidth; for example, COMBO is 60x40 and the gamepad shoulder
 * and setting buttons are 72x32.
 */
internal fun getWidgetDefaultHeight(type: KeyType): Int {
    return when (type) {
        KeyType.SINGLE -> 40
        KeyType.GamePadSingleCircle -> 40
        KeyType.WASD -> 120
        KeyType.DIRECTION -> 120
        KeyType.ROCKER_WASD -> 120
        KeyType.ROCKER_DIRECTION -> 120
        KeyType.COMBO -> 40
        KeyType.GamePadComb -> 40
        KeyType.GamePadSetting -> 32
        KeyType.GamePadDirection -> 124
        KeyType.GamePadLRocker -> 124
        KeyType.GamePadRRocker -> 124
        KeyType.GamePadShoulderL -> 32
        KeyType.GamePadShoulderR -> 32
        KeyType.MouseRocker -> 124
        KeyType.MOUSE_CLICK_L -> 40
        KeyType.MOUSE_CLICK_R -> 40
        KeyType.MOUSE_CLICK_MEDIUM -> 40
        KeyType.MOUSE_CLICK_UP -> 40
        KeyType.MOUSE_CLICK_DOWN -> 40
        KeyType.UNKNOWN -> 0
    }
}

/**
 * Maps slider progress to a scaled width and height. Below 50 the factor rises linearly from
 * min/middle, and from 50 up it rises linearly to max/middle. With 50/100/200 this runs from 0.5
 * at progress 0, through 1.0 at 50, to 2.0 at 100. For example, a 40-unit default at progress 25
 * gives factor 0.75, so 30. Results are truncated to Int.
 */
internal fun convertProgress(
    progress: Int,
    defaultWidth: Int,
    defaultHeight: Int,
    min: Int,
    middle: Int,
    max: Int
): Pair<Int, Int> {
    var width = defaultWidth
    var height = defaultHeight
    if (progress < 50) {
        // The product progress*(middle-min) is an Int, and dividing it by the float 5000 keeps the
        // fraction: progress 25 gives 0.5 + 1250/5000 = 0.75.
        val progressData = min / 1.0f / middle + (progress * (middle - min) / 5000.0f)
        width = (width * progressData).toInt()
        height = (height * progressData).toInt()
    } else if (progress == 50) {
    } else {
        // With max 200 and middle 100 this is 1 + (progress-50)/50, so progress 75 gives 1.5.
        val progressData = 1 + ((progress - 50) / 100.0f) * ((max - middle) / 50.0f)
        width = (width * progressData).toInt()
        height = (height * progressData).toInt()
    }
    return Pair.create(width, height)
}

/**
 * Inverse of convertProgress, used to place the slider for an existing size. minData and maxData
 * are the sizes at progress 0 and 100. For example, a default of 40 with current 60 gives maxData
 * 80 and progress 50 + 20*50/40 = 75. A current of 30 gives minData 20 and progress 50*10/20 = 25.
 */
internal fun adjustProgress(
    currentData: Int,
    middleData: Int,
    min: Int,
    middle: Int,
    max: Int
): Int {
    val minData = min / 1f / middle * middleData
    val maxData = max / 1f / middle * middleData
    var progress = 0
    if (currentData > middleData) {
        progress = (50 + ((currentData - middleData) * 50 / (maxData - middleData))).toInt()
    } else if (currentData == middleData) {
        progress = 50
    } else if (currentData < middleData) {
        progress = ((50 * (currentData - minData) / (middleData - minData))).toInt()
    }
    return progress
}


/**
 * model controls which chooser tabs exist and which chooser opens for adding. INPUT_SUIT hides the
 * gamepad tab; any other model hides the keyboard, mouse and small keyboard tabs. Every result of
 * editing leaves through listener.
 */
class ModifyEditView(context: Context, val model: InputType, private val listener: OnEditListener) :
    ConstraintLayout(context, null, 0) {

    private val root = LayoutEditBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Widget last passed to showSelectView; the size slider and the name field act on it.
     */
    var currentKeyWidget: KeyWidget? = null
    /**
     * Placeholder until showSelectView binds a real key. Name and size edits are written directly
     * into this Key object, which the widget shares.
     */
    var currentKey: Key =
        Key(0, KeyType.SINGLE, setOf<Int>(), 0, 0, 0, 0, 0, 0, "")
    /**
     * After show, this is the caller's own config object, so added keys, removed keys and alpha
     * changes alter it directly.
     */
    private var mainConfig: KeyConfig =
        KeyConfig(0, 0, false, 0f, 100, InputType.INPUT_SUIT, mutableListOf())
    /**
     * Whether original key names are shown; the showRawName button toggles it and it is forwarded
     * with every name edit.
     */
    var enableNotifyView = false
    /**
     * Routes chooser clicks to single-key staging (true) or combination staging (false);
     * addSingleView and addCombView set it.
     */
    private var addSingle: Boolean = true
    /**
     * Keys staged in single mode; addSingleKey caps it at five and skips keys already staged or
     * already in the config.
     */
    private var addSingleKeySet: MutableSet<Key> = mutableSetOf()
    /**
     * Key codes staged for one combination, at most five and without duplicates.
     */
    private var addCombKeySet: MutableSet<Int> = mutableSetOf()
    /**
     * Snapshot taken in show before any edit, handed to onCancel so the caller can roll back.
     */
    private var tempRestConfig: KeyConfig =
        KeyConfig(0, 0, false, 0f, 100, InputType.INPUT_SUIT, mutableListOf())

    init {
        root.llAddSingleBtn.setOnClickListener {
            addSingleView()
        }
        root.llAddCombBtn.setOnClickListener {
            addCombView()
        }
        root.llRestConfig.setOnClickListener {
            listener.onRest()
        }
        root.tvCancel.setOnClickListener {
            listener.onCancel(tempRestConfig)
        }
        root.llSave.setOnClickListener {
            saveFile()
        }
        root.btnAddBack.setOnClickListener {
            // Goes back to the normal menu without clearing the staged keys; they are cleared the
            // next time an add panel opens.
            initialView()
        }
        root.tvMenuKeyboard.setOnClickListener {
            menuViewSelectVirtualInputSuit(root.tvMenuKeyboard)
        }
        root.tvMenuMouse.setOnClickListener {
            menuViewSelectVirtualInputSuit(root.tvMenuMouse)
            VeLog.d(TAG, "choseMuseView")
        }
        root.tvMenuSmallKeyboard.setOnClickListener {
            menuViewSelectVirtualInputSuit(root.tvMenuSmallKeyboard)
            VeLog.d(TAG, "InputSuit")
        }
        root.tvMenuExtraWidget.setOnClickListener {
            menuViewSelectVirtualInputSuit(root.tvMenuExtraWidget)
            VeLog.d(TAG, "extra Widget")
        }
        root.showRawName.setOnClickListener {
            // The label names the action the next tap performs, so once names are shown it offers
            // to hide them.
            root.showRawNameText.text = if (enableNotifyView) {
                enableNotifyView = false
                "显示原按键名"
            } else {
                enableNotifyView = true
                "隐藏原按键名"
            }
            listener.onNotifyViewEnableChange(enableNotifyView)
        }
        root.llSetAlpha.setOnClickListener {
            // Inverse of the alpha formula below: progress = 1.25*(alpha-20). For example, alpha
            // 60 puts the slider at 50.
            root.dragBarTrainsParent.setProgress((1.25 * (mainConfig.alpha - 20)).toInt())
            changeTransparentBar()
        }
        root.dragBarTrainsParent.setOnProgressListener {
            // Progress 0–100 maps to alpha 20–100, so the layout can never become fully
            // transparent through this slider.
            val alpha = (20 + 0.8 * it).toInt()
            mainConfig.alpha = alpha
            listener.onAlphaChange(alpha)
        }
        // In both keyboards a pick goes to the staging set selected by addSingle; in single mode
        // the key code also becomes the new Key's id.
        root.kbSelect.setListener { keyCode, _, text, resId ->
            if (addSingle) {
                addSingleKey(keyCode, KeyType.SINGLE, text!!, resId, context = context)
            } else {
                addCombKey(keyCode, context, text!!, resId)
            }
        }
        root.smallKeyboard.setListener { keyCode, _, text, resId ->
            if (addSingle) {
                addSingleKey(keyCode, KeyType.SINGLE, text!!, resId, context = context)
            } else {
                addCombKey(keyCode, context, text!!, resId)
            }
        }
        // Only one set of tabs is shown, so the chooser opened in addSingleView or addCombView
        // matches the model.
        if (model == InputType.INPUT_SUIT) {
            root.tvMenuGamepadChoose.visibility = View.GONE
        } else {
            root.tvMenuKeyboard.visibility = View.GONE
            root.tvMenuMouse.visibility = View.GONE
            root.tvMenuSmallKeyboard.visibility = View.GONE
        }
        // Each entry holds the view, the key type, the id (for d-pad parts, the code) and the
        // image. In single mode the id becomes both the Key id and its only key code. Whole
        // controls (WASD, direction, rockers) are shown only in single mode, and the four d-pad
        // parts only in combination mode, so a combination gets individual direction codes.
        listOf(
            Square(
                root.imageMouseLeft,
                KeyType.MOUSE_CLICK_L,
                10000,
                R.drawable.mouse_left
            ),
            Square(
                root.imageMouseRight,
                KeyType.MOUSE_CLICK_R,
                10001,
                R.drawable.mouse_right
            ),
            Square(
                root.imageMouseMedium,
                KeyType.MOUSE_CLICK_MEDIUM,
                10002,
                R.drawable.mouse_medium
            ),
            Square(root.imageMouseDown, KeyType.MOUSE_CLICK_DOWN, 10004, R.drawable.mouse_down),
            Square(root.imageMouseUp, KeyType.MOUSE_CLICK_UP, 10003, R.drawable.mouse_up),
            Square(root.imgWasdCross, KeyType.WASD, 10006, R.drawable.wasd_normal),
            Square(root.imgWasdRocker, KeyType.ROCKER_WASD, 10005, R.drawable.rocker_wasd),
            Square(
                root.imgDirectionRocker,
                KeyType.ROCKER_DIRECTION,
                10007,
                R.drawable.rocker_direction
            ),
            Square(
                root.imgDirectionCross,
                KeyType.DIRECTION,
                10008,
                R.drawable.cross_normal_direction
            ),
            Square(
                root.imgGamepadLeftRocker,
                KeyType.GamePadLRocker,
                11012,
                R.drawable.game_pad_rocker_l
            ),
            Square(
                root.imgGamepadRightRocker,
                KeyType.GamePadRRocker,
                11013,
                R.drawable.game_pad_rocker_r
            ),
            Square(root.imgGamepadDirection, KeyType.GamePadDirection, 11011, -1),
            Square(root.imgGamepadDUp, KeyType.GamePadDirection, 19, R.drawable.gamepad_d_up),
            Square(root.imgGamepadDDown, KeyType.GamePadDirection, 20, R.drawable.gamepad_d_down),
            Square(root.imgGamepadDLeft, KeyType.GamePadDirection, 21, R.drawable.gamepad_d_left),
            Square(root.imgGamepadDRight, KeyType.GamePadDirection, 22, R.drawable.gamepad_d_right),
            Square(
                root.imgRockerMouse,
                KeyType.MouseRocker,
                11016,
                R.drawable.rocker_mouse_complete
            )
        ).forEach {
            (it.first).setOnClickListener { _ ->
                if (addSingle) {
                    addSingleKey(it.third, it.second, imageId = it.fourth, context = context)
                } else {
                    addCombKey(it.third, context, "", it.fourth)
                }
            }
        }
        // Entries hold the view, type, widget id, label, preview size in units and the key codes
        // the widget sends. The widget id and the code differ, so keySet carries the codes while
        // the id identifies the Key.
        listOf(
            Six(root.btnX, KeyType.GamePadSingleCircle, 11001, "X", 40.to(40), setOf(99)),
            Six(root.btnY, KeyType.GamePadSingleCircle, 11002, "Y", 40.to(40), setOf(100)),
            Six(root.btnA, KeyType.GamePadSingleCircle, 11003, "A", 40.to(40), setOf(96)),
            Six(root.btnB, KeyType.GamePadSingleCircle, 11004, "B", 40.to(40), setOf(97)),
            Six(root.btnLs, KeyType.GamePadSingleCircle, 11014, "LS", 40.to(40), setOf(106)),
            Six(root.btnRs, KeyType.GamePadSingleCircle, 11015, "RS", 40.to(40), setOf(107))
        ).forEach {
            (it.first).setOnClickListener { _ ->
                if (addSingle) {
                    addSingleKey(
                        it.third,
                        it.second,
                        it.fourth,
                        -1,
                        -1,
                        size = it.five,
                        context = context,
                        keySet = it.six
                    )
                } else {
                    // In combination mode keySet is non-null, so its codes are staged and the
                    // widget id passed as keyCode is ignored.
                    addCombKey(it.third, context, it.fourth, -1, it.six)
                }
            }
        }
        // Entries hold the view, type, widget id, background drawable, preview size, label and key
        // codes. The preview size only sizes the staging preview; the Key itself still gets
        // getWidgetDefaultWidth/Height, for example 72x32 for GamePadSetting.
        listOf(
            Seven(
                root.btnSelect,
                KeyType.GamePadSetting,
                11005,
                R.drawable.combine_shape,
                73.to(26),
                "SELECT",
                setOf(109)
            ),
            Seven(
                root.btnStart,
                KeyType.GamePadSetting,
                11006,
                R.drawable.combine_shape,
                73.to(26),
                "START",
                setOf(108)
            ),
            Seven(
                root.btnLB,
                KeyType.GamePadShoulderL,
                11008,
                R.drawable.bg_button_left,
                57.to(32),
                "LB",
                setOf(102)
            ),
            Seven(
                root.btnLT,
                KeyType.GamePadShoulderL,
                11007,
                R.drawable.bg_button_left,
                57.to(32),
                "LT",
                setOf(104)
            ),
            Seven(
                root.btnRB,
                KeyType.GamePadShoulderR,
                11009,
                R.drawable.bg_button_right,
                57.to(32),
                "RB",
                setOf(103)
            ),
            Seven(
                root.btnRT,
                KeyType.GamePadShoulderR,
                11010,
                R.drawable.bg_button_right,
                57.to(32),
                "RT",
                setOf(105)
            ),
        ).forEach {
            (it.first).setOnClickListener { _ ->
                if (addSingle) {
                    addSingleKey(
                        it.third,
                        it.second,
                        it.six,
                        it.fourth,
                        -1,
                        size = it.five,
                        context = context,
                        keySet = it.seven
                    )
                } else {
                    addCombKey(it.third, context, it.six, -1, it.seven)
                }
            }
        }
        // Clears only the staging set of the current mode, together with every preview view.
        root.tvSelectClear.setOnClickListener {
            if (addSingle) {
                addSingleKeySet.clear()
            } else {
                addCombKeySet.clear()
            }
            root.llContainerAddBtn.removeAllViews()
            root.tvAddHint.visibility = View.VISIBLE
        }
        root.llSeleactAdd.setOnClickListener {
            // Single mode: staged keys get positions, are added to mainConfig before the listener
            // is told, and staging is cleared. Combination mode: all staged codes become one Key.
            if (addSingle) {
                val newKeyList = addSingleKeySet.toList()
                // spread the new keys horizontally around the default position
                newKeyList.forEachIndexed { i, it ->
                    it.coordinateX = 432 + 50 * (i - addSingleKeySet.size / 2)
                    it.coordinateY = 200
                }
                mainConfig.keyList.addAll(newKeyList)
                listener.onAddNewWidget(newKeyList)
                addSingleKeySet.clear()
            } else {
                // The type follows mainConfig.type, not model. Both getNewComKeyId calls run
                // before the key is added at 514, so the id and the desc suffix agree: id 12002
                // gives suffix 2. The default size uses COMBO, which equals the GamePadComb size.
                val key = Key(
                    getNewComKeyId(mainConfig), if (mainConfig.type == InputType.INPUT_SUIT) KeyType.COMBO else KeyType.GamePadComb, addCombKeySet.toSet(),
                    getWidgetDefaultWidth(KeyType.COMBO),
                    getWidgetDefaultHeight(KeyType.COMBO), 432, 200,
                    desc = "组合键" + (getNewComKeyId(mainConfig) - 12000)
                )
                mainConfig.keyList.add(key)
                listener.onAddNewWidget(listOf(key))
                addCombKeySet.clear()
            }
            // After confirming, the previews are removed and the panel returns to the normal menu.
            root.llContainerAddBtn.removeAllViews()
            initialView()
        }
        root.etKeyName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This also fires when etKeyName.setText runs in showSelectView or on the sure button,
            // so loading a name into the field rewrites currentKey.desc and notifies the listener.
            override fun afterTextChanged(data: Editable?) {
                VeLog.d(TAG, "afterTextChanged $data")
                // Trailing whitespace is dropped and each inner whitespace run becomes a line
                // break, so "Fire  Now " is stored as "Fire\nNow". showSelectView turns the line
                // breaks back into spaces for editing.
                currentKey.desc = "$data".trimEnd().replace("\\s+".toRegex(), "\n")
                currentKeyWidget?.let {
                    if (it is NormalKeyView) {
                        it.setText(currentKey.desc)
                    }
                }
                // Sends the current raw-name flag for just this key, so its label can refresh
                // after the rename.
                listener.onNotifyViewEnableChangeWithId(currentKey.id, enableNotifyView)
            }
        })
    }

    /**
     * A non-null keySet stages each of its codes, and keyCode is then ignored; otherwise keyCode
     * alone is staged.
     */
    private fun addCombKey(
        keyCode: Int,
        context: Context,
        text: String,
        resId: Int,
        keySet: Set<Int>? = null
    ) {
        val keySet = keySet
        if (keySet != null) {
            keySet.forEach {
                addCombKeyCode(it, context, text, resId)
            }
        } else {
            addCombKeyCode(keyCode, context, text, resId)
        }
    }

    /**
     * Duplicate codes and codes beyond the fifth are ignored without feedback. A multi-code keySet
     * can therefore be staged only in part when the limit is reached.
     */
    private fun addCombKeyCode(keyCode: Int, context: Context, text: String, resId: Int) {
        if (!(addCombKeySet.contains(keyCode))) {
            if (addCombKeySet.size < 5) {
                root.tvAddHint.visibility = View.GONE
                addCombKeySet.add(keyCode)
                // plus sign between the keys of the combination
                if (addCombKeySet.size - 1 > 0) {
                    // Separator sized at 6 units square, placed before every code except the
                    // first.
                    root.llContainerAddBtn.addView(
                        ImageView(context).apply {
                            setImageResource(R.drawable.ic_pluss)
                        },
                        ViewGroup.MarginLayoutParams(
                            mainConfig.unitSize.times(6f).toInt(),
                            mainConfig.unitSize.times(6f).toInt(),
                        ).apply {
                            setMargins(10, 0, 10, 0)
                        }
                    )
                }

                // The preview is 40 units square. Its removal callback also removes the child just
                // before it (the separator) when that index is above 0, and then drops the code
                // from addCombKeySet.
                root.llContainerAddBtn.addView(
                    SelectWidget(
                        keyCode,
                        text,
                        -1,
                        resId,
                        context
                    ) { _ ->
                        val index = root.llContainerAddBtn.indexOfChild(this) - 1
                        if (index > 0) {
                            root.llContainerAddBtn.removeViewAt(index)
                        }
                        root.llContainerAddBtn.removeView(this)
                        addCombKeySet.remove(keyCode)
                    },
                    ViewGroup.MarginLayoutParams(
                        mainConfig.unitSize.times(40f).toInt(),
                        mainConfig.unitSize.times(40f).toInt()
                    ).apply {
                        setMargins(10, 0, 10, 0)
                    }
                )
            }
        }
    }

    /**
     * A single Key is staged with coordinates 0,0; real positions are assigned only when the user
     * confirms on llSeleactAdd. keySet defaults to the key code alone. size only sets the
     * preview's layout params, scaled by unitSize.
     */
    private fun addSingleKey(
        keyCode: Int,
        keyCodeType: KeyType,
        text: String = "",
        bgResId: Int = -1,
        imageId: Int = -1,
        size: kotlin.Pair<Int, Int> = 40.to(40),
        context: Context,
        keySet: Set<Int>? = null
    ) {
        VeLog.d(TAG, "addSingleKey$keyCode")
        // The key id is the key code itself. Duplicate detection through contains therefore
        // depends on Key equality, which compares only the id, so a key that is already placed
        // counts as equal whatever its size or position.
        val newKey = Key(
            keyCode,
            keyCodeType, keySet ?: setOf(keyCode), getWidgetDefaultWidth(keyCodeType), getWidgetDefaultHeight(
                keyCodeType
            ), 0, 0, 0, 0, text
        )
        VeLog.d(
            TAG,
            "${!mainConfig.keyList.contains(newKey)}, ${!addSingleKeySet.contains(newKey)} ," +
                    "${addSingleKeySet.size < 5} "
        )
        // The key is rejected if it is already in the layout, already staged, or if five keys are
        // already staged.
        if (mainConfig.keyList.contains(newKey) || addSingleKeySet.contains(newKey) || addSingleKeySet.size >= 5) {
            return
        }

        VeLog.d(TAG, "addSingleKey insert $keyCode")

        addSingleKeySet.add(newKey)
        root.tvAddHint.visibility = View.GONE
        root.llContainerAddBtn.addView(
            SelectWidget(keyCode, text, bgResId, imageId, context) { id ->
                root.llContainerAddBtn.removeView(this)
                // Removes by id, matching how staged keys are identified when they are added.
                addSingleKeySet.removeAll { it.id == id }
            },
            ViewGroup.MarginLayoutParams(
                size.first.toFloat().times(mainConfig.unitSize).toInt(),
                size.second.toFloat().times(mainConfig.unitSize).toInt()
            ).apply {
                setMargins(40, 0, 40, 0)
            }
        )
    }

    private fun saveFile() {
        // The selection highlight is cleared before the listener saves, so the saved state shows
        // no selected widget.
        currentKeyWidget?.setSelect(false)
        listener.onSaveFile()
    }

    /**
     * The new widget is marked selected before the previous one is cleared. The click listeners
     * below are registered again on every call, but they read currentKey and currentKeyWidget when
     * clicked, not when registered.
     */
    fun showSelectView(keyView: KeyWidget) {
        keyView.setSelect(true)
        currentKeyWidget?.setSelect(false)

        editKeyView()
        currentKeyWidget = keyView
        currentKey = keyView.bindKey
        // The slider is placed from height against the default height. For example, a
        // GamePadSetting key 48 high against 32 gives maxData 64 and progress 50 + 16*50/32 = 75.
        val initProgress =
            adjustProgress(
                currentKey.height,
                getWidgetDefaultHeight(currentKey),
                50,
                100,
                200
            )
        root.progressSize.setProgress(initProgress)
        root.btnSelectDelete.setOnClickListener {
            // The key is removed from the live config before the listener removes its widget.
            mainConfig.keyList.remove(currentKey)
            currentKeyWidget?.let { it1 -> listener.onRemoveWidget(it1) }
        }
        root.btnSelectSure.setOnClickListener {
            initialView()
            currentKeyWidget?.let {
                // An empty name is filled with getRawDesc. Through the TextWatcher this also
                // writes the value into currentKey.desc before onSelectBtnSure receives the key.
                if (TextUtils.isEmpty(it.bindKey.desc)) {
                    root.etKeyName.setText(getRawDesc(currentKey))
                }
            }
            listener.onSelectBtnSure(currentKey)
        }
        root.progressSize.setOnProgressListener {
            val progressPair = convertProgress(
                it,
                getWidgetDefaultWidth(currentKey),
                getWidgetDefaultHeight(currentKey),
                50,
                100,
                200
            )
            // The key keeps its size in layout units, while the widget is resized in pixels scaled
            // by unitSize.
            currentKey.with = progressPair.first
            currentKey.height = progressPair.second
            val convertWith = progressPair.first.toFloat().times(mainConfig.unitSize).toInt()
            val convertH = progressPair.second.toFloat().times(mainConfig.unitSize).toInt()
            currentKeyWidget?.adjustSize(convertWith, convertH)
        }
        // Only NormalKeyView widgets have an editable name; for other widget types the name field
        // is hidden.
        if (keyView is NormalKeyView) {
            root.tvKeyName.visibility = View.VISIBLE
            root.etKeyName.visibility = View.VISIBLE
            root.etKeyName.setText("${currentKey.desc}".replace("\n".toRegex(), " "))
            root.etKeyName.isEnabled = true
        } else {
            root.tvKeyName.visibility = View.GONE
            root.etKeyName.visibility = View.GONE
        }
    }

    /**
     * The snapshot is taken before config is adopted and before any edit, so onCancel always
     * receives the state as it was on entry.
     */
    fun show(config: KeyConfig) {
        tempRestConfig = copyConfigKey(config)
        mainConfig = config
        initialView()
    }

    fun hide() {
        root.editMenu.visibility = View.GONE
        root.llEditMenuNormal.visibility = View.GONE
        root.clAddCache.visibility = View.GONE
        root.llMenu.visibility = View.GONE
        root.clEditView.visibility = View.GONE
        root.transparentBar.visibility = View.GONE
    }

    /**
     * Toggles only between INVISIBLE and VISIBLE; any other state becomes INVISIBLE.
     */
    private fun changeTransparentBar() {
        root.transparentBar.visibility =
            if (root.transparentBar.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Builds a new list from copy() of each Key, so adding or removing keys in the live list
     * leaves the snapshot's list unchanged.
     */
    private fun copyConfigKey(config: KeyConfig): KeyConfig {
        val keyList = mutableListOf<Key>()
        config.keyList.forEach {
            keyList.add(it.copy())
        }
        return config.copy(keyList = keyList)
    }

    /**
     * Returns to the normal menu and hides the add and edit panels. It also resets the edit menu's
     * images and its 600x44 size each time.
     */
    private fun initialView() {
        VeLog.d(TAG, "initialView")
        root.editMenu.visibility = View.VISIBLE
        root.llEditMenuNormal.visibility = View.VISIBLE
        root.clAddCache.visibility = View.GONE
        root.llMenu.visibility = View.GONE
        root.clEditView.visibility = View.GONE
        root.editMenu.setAllImage(
            R.drawable.bg_bar_down,
            R.drawable.bg_bar_up,
            R.drawable.bg_bar_drag
        )
        root.editMenu.setNormalWH(600, 44)
        root.editMenu.setDragWH(600, 44)
    }

    /**
     * Opens the add panel in single mode with empty staging. Whole controls are shown and the four
     * d-pad parts hidden. A gamepad model opens the gamepad chooser with placed widgets dimmed
     * (type 1); other models open the keyboard tab.
     */
    private fun addSingleView() {
        VeLog.d(TAG, "addSingleView")
        addSingle = true
        root.llEditMenuNormal.visibility = View.GONE
        root.clAddCache.visibility = View.VISIBLE
        root.llMenu.visibility = View.VISIBLE
        root.clEditView.visibility = View.GONE
        root.tvAddHint.visibility = View.VISIBLE
        root.llContainerAddBtn.removeAllViews()
        addSingleKeySet.clear()
        root.imgWasdRocker.visibility = View.VISIBLE
        root.imgWasdCross.visibility = View.VISIBLE
        root.imgDirectionCross.visibility = View.VISIBLE
        root.imgDirectionRocker.visibility = View.VISIBLE

        listOf<View>(
            root.imgGamepadDUp,
            root.imgGamepadDDown,
            root.imgGamepadDLeft,
            root.imgGamepadDRight
        ).forEach {
            it.visibility = View.GONE
        }
        listOf<View>(
            root.imgGamepadDirection,
            root.imgGamepadRightRocker,
            root.imgGamepadLeftRocker
        ).forEach {
            it.visibility = View.VISIBLE
        }

        if (model == InputType.GAME_PAD) {
            choseGamePadView(1)
        } else {
            menuViewSelectVirtualInputSuit(root.tvMenuKeyboard)
        }
    }

    /**
     * Mirror of addSingleView for combinations: whole controls are hidden and the d-pad parts
     * shown, because a combination is built from individual codes. The gamepad chooser gets type
     * 2, so nothing is dimmed.
     */
    private fun addCombView() {
        VeLog.d(TAG, "addCombView")

        addSingle = false
        root.llEditMenuNormal.visibility = View.GONE
        root.clAddCache.visibility = View.VISIBLE
        root.llMenu.visibility = View.VISIBLE
        root.clEditView.visibility = View.GONE
        root.tvAddHint.visibility = View.VISIBLE
        root.llContainerAddBtn.removeAllViews()
        addCombKeySet.clear()

        root.imgWasdRocker.visibility = View.GONE
        root.imgWasdCross.visibility = View.GONE
        root.imgDirectionCross.visibility = View.GONE
        root.imgDirectionRocker.visibility = View.GONE
        listOf<View>(
            root.imgGamepadDUp,
            root.imgGamepadDDown,
            root.imgGamepadDLeft,
            root.imgGamepadDRight
        ).forEach {
            it.visibility = View.VISIBLE
        }
        listOf<View>(
            root.imgGamepadDirection,
            root.imgGamepadRightRocker,
            root.imgGamepadLeftRocker
        ).forEach {
            it.visibility = View.GONE
        }

        if (model == InputType.GAME_PAD) {
            choseGamePadView(2)
        } else {
            menuViewSelectVirtualInputSuit(root.tvMenuKeyboard)
        }
    }

    /**
     * Pairs each tab with its chooser panel. Kotlin initializes properties in declaration order,
     * so this is set only after the init block has run; init may use it only inside click
     * callbacks, as it does.
     */
    private val mapSelectSuitView: Map<TextView, ViewGroup> = mapOf(
        root.tvMenuMouse to root.clMouseRockerSelect,
        root.tvMenuKeyboard to root.kbSelect,
        root.tvMenuSmallKeyboard to root.clSmallKeyboard,
        root.tvMenuExtraWidget to root.clExtraWidget
    )

    /**
     * The chosen tab gets the selected background and its panel becomes VISIBLE. The other panels
     * go INVISIBLE, so they keep their layout space.
     */
    private fun menuViewSelectVirtualInputSuit(menuView: View) {
        mapSelectSuitView.forEach {
            if (it.key == menuView) {
                it.key.setTextColor(ContextCompat.getColor(context, R.color.text_color_no_select))
                it.key.setBackgroundResource(R.drawable.bg_select_index)
                it.value.visibility = View.VISIBLE
            } else {
                it.key.setTextColor(ContextCompat.getColor(context, R.color.text_color_no_select))
                it.key.background = null
                it.value.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * type 1 means single mode: buttons whose widget id is already in mainConfig are dimmed to
     * 0.3, and the others are restored to 1, on API level M and above. The dimming is visual only;
     * addSingleKey rejects the duplicate on its own. Any other type restores full alpha on every
     * button.
     */
    private fun choseGamePadView(type: Int) {
        listOf(
            root.btnA to 11003,
            root.btnB to 11004,
            root.btnX to 11001,
            root.btnY to 11002,
            root.btnLB to 11008,
            root.btnRB to 11009,
            root.btnLT to 11007,
            root.btnRT to 11010,
            root.btnSelect to 11005,
            root.btnStart to 11006,
            root.btnLs to 11014,
            root.btnRs to 11015,
            root.imgGamepadDirection to 11011,
            root.imgGamepadLeftRocker to 11012,
            root.imgGamepadRightRocker to 11013
        ).forEach {
            if (type == 1) {
                // dim the gamepad widgets that are already placed
                if (mainConfig.keyList.map { it.id }.contains(it.second)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        it.first.alpha = 0.3f
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        it.first.alpha = 1f
                    }
                }
            } else {
                it.first.alpha = 1f
            }
        }

        root.tvMenuGamepadChoose.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.text_color_light_select
            )
        )
        root.tvMenuGamepadChoose.setBackgroundResource(R.drawable.bg_select_index)

        // The gamepad panel replaces the keyboard and mouse choosers, and their tabs are hidden.
        root.clMouseRockerSelect.visibility = View.GONE
        root.kbSelect.visibility = View.GONE
        root.clGamepadSelect.visibility = View.VISIBLE

        root.tvMenuKeyboard.visibility = View.GONE
        root.tvMenuMouse.visibility = View.GONE
        root.clSmallKeyboard.visibility = View.GONE
    }

    /**
     * Shows only the per-widget edit panel and hides the normal menu and the add panel.
     */
    private fun editKeyView() {
        VeLog.d(TAG, "editKeyView")
        root.clEditView.visibility = View.VISIBLE
        root.llEditMenuNormal.visibility = View.GONE
        root.clAddCache.visibility = View.GONE
        root.llMenu.visibility = View.GONE
    }


    /**
     * onCancel receives the snapshot taken in show. onAddNewWidget receives keys that are already
     * in the live config.
     */
    interface OnEditListener {
        fun onRemoveWidget(currentKey: KeyWidget)
        fun onSaveFile()
        fun onCancel(config: KeyConfig)
        fun onRest()
        fun onSelectBtnSure(key: Key)
        fun onAlphaChange(progress: Int)
        fun onAddNewWidget(list: List<Key>)
        fun onNotifyViewEnableChange(enable: Boolean)
        fun onNotifyViewEnableChangeWithId(id: Int, enable: Boolean)
    }

    companion object {
        const val TAG = "ModifyEditView"
    }
}
