/*
 * Converts between KeyConfig and its JSON form and builds the default gamepad layout. dump
 * flattens a KeyConfig's keys into ExportData and adds the two sensitivities held in SDKContext.
 * createConfig reverses that: it writes the sensitivities back into the same SDKContext, rebuilds
 * Key objects through createKeyType, and sizes the layout for the given container.
 * createGamePadDefaultConfig builds a fixed layout from Constant positions. All JSON passes
 * through one lazily created Gson instance.
 */
package com.volcengine.vegame.virtualinputsuite.bean

import android.text.TextUtils
import android.view.KeyEvent

import com.google.gson.Gson
import com.volcengine.vegame.virtualinputsuite.InputType
import com.volcengine.vegame.virtualinputsuite.bean.export.ExportData
import com.volcengine.vegame.virtualinputsuite.core.SDKContext

import kotlin.math.min

/**
 * This is a Lazy holder rather than a Gson; callers read jsonHelper.value, which creates the
 * instance on first access and reuses it afterwards.
 */
internal val jsonHelper = lazy { Gson() }

/**
 * Only the layout type, alpha and per-key fields come from the KeyConfig. The sensitivities come
 * from sdkContext, so the JSON holds whatever values SDKContext has at call time. Container width,
 * height and unitSize are not written, and createConfig recomputes unitSize from its own width and
 * height arguments.
 */
internal fun KeyConfig.dump(sdkContext: SDKContext): String {
    val data =
        ExportData(type.value,
                   this.alpha,
                   keyList.map {
                       // Each key's keycode set becomes a list for JSON, and createConfig turns it
                       // back into a set. Coordinates and sizes are exported exactly as stored, so
                       // a default A button exports coordinateX 708 and coordinateY 232.
                       ExportData.ExportKey(it.id,
                                            it.type.value,
                                            it.keys.toList(),
                                            it.with,
                                            it.height,
                                            it.coordinateX,
                                            it.coordinateY,
                                            it.desc)
                   },
                   sdkContext.rockerSensitivity,
                   sdkContext.sensorSensitivity
        )
    return jsonHelper.value.toJson(data)
}

/**
 * Inverse of KeyType.value for stored configs. Every unmatched number becomes UNKNOWN rather than
 * throwing.
 */
fun createKeyType(value: Int): KeyType {
    // Each number from 0 to 19 maps to one KeyType. The shoulder types are split, with 13 decoding
    // to GamePadShoulderL and 19 to GamePadShoulderR. A stored 20 or -1 decodes as UNKNOWN, so a
    // new KeyType needs a branch here to survive a save and reload.
    return when (value) {
        0 -> KeyType.SINGLE
        1 -> KeyType.COMBO
        2 -> {
            KeyType.ROCKER_DIRECTION
        }
        3 -> {
            KeyType.ROCKER_WASD
        }
        4 -> {
            KeyType.DIRECTION
        }
        5 -> {
            KeyType.WASD
        }
        6 -> {
            KeyType.MOUSE_CLICK_R
        }
        7 -> {
            KeyType.MOUSE_CLICK_L
        }
        8 -> {
            KeyType.MOUSE_CLICK_MEDIUM
        }
        9 -> {
            KeyType.MOUSE_CLICK_UP
        }
        10 -> {
            KeyType.MOUSE_CLICK_DOWN
        }
        11 -> {
            KeyType.GamePadSingleCircle
        }
        12 -> {
            KeyType.GamePadSetting
        }
        13 -> KeyType.GamePadShoulderL
        14 -> {
            KeyType.GamePadDirection
        }
        15 -> {
            KeyType.GamePadLRocker
        }
        16 -> {
            KeyType.GamePadRRocker
        }
        17 -> {
            KeyType.GamePadComb
        }
        18 -> {
            KeyType.MouseRocker
        }
        19 -> KeyType.GamePadShoulderR
        else -> KeyType.UNKNOWN
    }
}

/**
 * Rebuilds a KeyConfig from JSON produced by dump, sized for a container of width by height. An
 * empty string skips parsing, leaves sdkContext unchanged, and yields an INPUT_SUIT layout with no
 * keys. Malformed JSON makes Gson throw, and the exception reaches the caller.
 */
fun createConfig(config: String, width: Int, height: Int, sdkContext: SDKContext): KeyConfig {
    val data: ExportData? =
        if (!TextUtils.isEmpty(config)) {
            jsonHelper.value.fromJson(config, ExportData::class.java).also {
                // Zero counts as absent: a stored sensorSensitivity of 0 reloads as 50 and a
                // rockerSensitivity of 0 as 100, so neither can round-trip as zero. These writes
                // happen before the keys are rebuilt, so a later throw still leaves sdkContext
                // updated.
                sdkContext.sensorSensitivity = if (it.sensorSensitivity == 0) 50 else it.sensorSensitivity
                sdkContext.rockerSensitivity = if (it.rockerSensitivity == 0) 100 else it.rockerSensitivity
            }
        } else {
            null
        }
    // A missing data array gives an empty list. Each stored keys list becomes a set, so [29, 29]
    // collapses to {29}. desc is asserted non-null, so a stored key without desc throws a
    // NullPointerException. The list is then filtered to keys whose type value is not negative.
    val list: List<Key> = data?.data?.map {
        Key(id = it.id,
            type = createKeyType(it.type),
            keys = it.keys.toSet(),
            with = it.with,
            height = it.height,
            coordinateX = it.coordinateX,
            coordinateY = it.coordinateY,
            desc = it.desc!!)
    } ?: ArrayList()
    // Goes through InputType.create, so any stored type other than 0 gives GAME_PAD; with no
    // parsed data the layout is INPUT_SUIT.
    val inputType = if (data != null) InputType.create(data.type) else InputType.INPUT_SUIT
    // unitSize fits the 864x400 design space into the container while keeping the aspect ratio. For
    // 1728x800, min(2.0, 2.0) = 2.0. For 1920x1080, min(2.22, 2.7) = 2.22, so width is the limit.
    // A zero width or height gives a scale of 0.
    return KeyConfig(width,
                     height,
                     false,
                     unitSize = min((width * 1f / Constant.UI_WIDTH), (height * 1f / Constant.UI_HEIGHT)),
                     alpha = 100,
                     type = inputType,
                     keyList = list.filter { it.type.value >= 0 }.toMutableList()
    )
}

/**
 * Zero width together with zero height marks a config that has not been sized; if only one of them
 * is zero, the config counts as initialised.
 */
internal fun KeyConfig.isNotInit(): Boolean {
    return width == 0 && height == 0
}

/**
 * Builds the fixed 15-key gamepad layout from Constant: six rectangular buttons (SELECT, START,
 * LT, LB, RB, RT), the direction pad, two rockers, four face buttons, and LS and RS. unitSize uses
 * the same fit rule as createConfig, so 1920x1080 gives about 2.22 and places A's left edge near
 * 708 * 2.22 ≈ 1573. No SDKContext is touched, so the sensitivities stay as they are. LT and LB
 * both use GamePadShoulderL, and RB and RT both use GamePadShoulderR, each with its own keycode.
 */
fun createGamePadDefaultConfig(width: Int, height: Int): KeyConfig {
    // The list is returned as a MutableList, matching createConfig. Unlike every other key, the
    // direction pad and both rockers get an empty keycode set and no desc argument.
    return KeyConfig(width,
                     height,
                     false,
                     unitSize = min((width * 1f / Constant.UI_WIDTH), (height * 1f / Constant.UI_HEIGHT)),
                     alpha = 100,
                     type = InputType.GAME_PAD,
                     keyList = arrayOf(
                         Key(id = Constant.ID_SELECT,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_SELECT),
                             coordinateX = Constant.SelectBtnLeft,
                             coordinateY = Constant.SelectBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SETTING_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SETTING_HEIGHT,
                             type = KeyType.GamePadSetting, desc = "SELECT"),
                         Key(id = Constant.ID_START,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_START),
                             coordinateX = Constant.StartBtnLeft,
                             coordinateY = Constant.StartBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SETTING_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SETTING_HEIGHT,
                             type = KeyType.GamePadSetting, desc = "START"),
                         Key(id = Constant.ID_LT,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_L2),
                             coordinateX = Constant.LtBtnLeft,
                             coordinateY = Constant.LtBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SHOULDER_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SHOULDER_HEIGHT,
                             type = KeyType.GamePadShoulderL, desc = "LT"),
                         Key(id = Constant.ID_LB,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_L1),
                             coordinateX = Constant.LbBtnLeft,
                             coordinateY = Constant.LbBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SHOULDER_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SHOULDER_HEIGHT,
                             type = KeyType.GamePadShoulderL, desc = "LB"),
                         Key(id = Constant.ID_RB,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_R1),
                             coordinateX = Constant.RbBtnLeft,
                             coordinateY = Constant.RbBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SHOULDER_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SHOULDER_HEIGHT,
                             type = KeyType.GamePadShoulderR, desc = "RB"),
                         Key(id = Constant.ID_RT,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_R2),
                             coordinateX = Constant.RtBtnLeft,
                             coordinateY = Constant.RtBtnTop,
                             with = Constant.WIDGET_GAME_PAD_SHOULDER_WIDTH,
                             height = Constant.WIDGET_GAME_PAD_SHOULDER_HEIGHT,
                             type = KeyType.GamePadShoulderR, desc = "RT"),

                         Key(id = Constant.ID_PAD_DIRECTION,
                             keys = emptySet(),
                             coordinateX = Constant.CrossKeysLeft,
                             coordinateY = Constant.CrossKeysTop,
                             with = Constant.WIDGET_GAME_PAD_DIRECTION_SIZE,
                             height = Constant.WIDGET_GAME_PAD_DIRECTION_SIZE,
                             type = KeyType.GamePadDirection),

                         Key(id = Constant.ID_PAD_L_ROCKER,
                             keys = emptySet(),
                             coordinateX = Constant.LeftRockerLeft,
                             coordinateY = Constant.LeftRockerTop,
                             with = Constant.WIDGET_GAME_PAD_ROCKER_SIZE,
                             height = Constant.WIDGET_GAME_PAD_ROCKER_SIZE,
                             type = KeyType.GamePadLRocker),

                         Key(id = Constant.ID_PAD_R_ROCKER,
                             keys = emptySet(),
                             coordinateX = Constant.RightRockerLeft,
                             coordinateY = Constant.RightRockerTop,
                             with = Constant.WIDGET_GAME_PAD_ROCKER_SIZE,
                             height = Constant.WIDGET_GAME_PAD_ROCKER_SIZE,
                             type = KeyType.GamePadRRocker),

                         Key(id = Constant.ID_A,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_A),
                             coordinateX = Constant.ALeft,
                             coordinateY = Constant.ATop,
                             with = Constant.WIDGET_A_B_X_Y_SIZE,
                             height = Constant.WIDGET_A_B_X_Y_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "A"),
                         Key(id = Constant.ID_B,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_B),
                             coordinateX = Constant.BLeft,
                             coordinateY = Constant.BTop,
                             with = Constant.WIDGET_A_B_X_Y_SIZE,
                             height = Constant.WIDGET_A_B_X_Y_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "B"),
                         Key(id = Constant.ID_X,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_X),
                             coordinateX = Constant.XLeft,
                             coordinateY = Constant.XTop,
                             with = Constant.WIDGET_A_B_X_Y_SIZE,
                             height = Constant.WIDGET_A_B_X_Y_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "X"),
                         Key(id = Constant.ID_Y,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_Y),
                             coordinateX = Constant.YLeft,
                             coordinateY = Constant.YTop,
                             with = Constant.WIDGET_A_B_X_Y_SIZE,
                             height = Constant.WIDGET_A_B_X_Y_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "Y"),

                         Key(id = Constant.ID_LS,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_THUMBL),
                             coordinateX = Constant.LsBtnLeft,
                             coordinateY = Constant.LsBtnTop,
                             with = Constant.WIDGET_LS_RS_SIZE,
                             height = Constant.WIDGET_LS_RS_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "LS"),

                         Key(id = Constant.ID_RS,
                             keys = setOf(KeyEvent.KEYCODE_BUTTON_THUMBR),
                             coordinateX = Constant.RsBtnLeft,
                             coordinateY = Constant.RsBtnTop,
                             with = Constant.WIDGET_LS_RS_SIZE,
                             height = Constant.WIDGET_LS_RS_SIZE,
                             type = KeyType.GamePadSingleCircle, desc = "RS"),
                     ).toMutableList()
    )
}
