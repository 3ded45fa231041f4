/*
 * Holds shared integer constants: the default virtual device's id and name, widget sizes, default
 * gamepad positions, the 864x400 design bounds, and numeric ids for mouse, direction and gamepad
 * keys.
 */
package com.volcengine.vegame.virtualinputsuite.bean

/**
 * Positions and sizes below are in the 864x400 design space (UI_WIDTH x UI_HEIGHT). They are
 * multiplied by KeyConfig.unitSize when laid out.
 */
internal object Constant {
    const val VIRTUAL_DEFAULT_DEVICE_ID = 99612138
    const val VIRTUAL_DEFAULT_DEVICE_NAME = "VeConsole_Virtual_Default"
    const val WIDGET_SINGLE_WIDTH = 40
    const val WIDGET_SINGLE_HEIGHT = 40
    const val WIDGET_ROCKER_CROSS = 120

    // 虚拟手柄部分
    const val LsBtnLeft = 56
    /**
     * Gamepad positions are top-left corners, and adding the widget size gives the far edge: RS at
     * 768 plus WIDGET_LS_RS_SIZE 35 ends at 803, inside the 864 width.
     */
    const val LsBtnTop = 336
    const val SelectBtnLeft = 56
    const val SelectBtnTop = 12
    const val LtBtnLeft = 60
    const val LtBtnTop = 68
    const val LbBtnLeft = 140
    const val LbBtnTop = 68
    const val LeftRockerLeft = 181
    const val LeftRockerTop = 224
    const val CrossKeysLeft = 56
    const val CrossKeysTop = 145
    /**
     * The face buttons form a diamond. With size 40, the centers of X (658) and B (758) are 678
     * and 778. Y and A both start at 708, so both center on 728. The centers of Y (152) and A
     * (252) lie either side of the X/B center at 202.
     */
    const val XLeft = 658
    const val XTop = 182
    const val BLeft = 758
    const val BTop = 182
    const val YLeft = 708
    const val YTop = 132
    const val ALeft = 708
    const val ATop = 232
    const val StartBtnLeft = 716
    const val StartBtnTop = 12
    const val RbBtnLeft = 654
    const val RbBtnTop = 68
    const val RtBtnLeft = 734
    const val RtBtnTop = 68
    const val RightRockerLeft = 522
    const val RightRockerTop = 224
    const val RsBtnLeft = 768
    const val RsBtnTop = 336

    const val WIDGET_LS_RS_SIZE = 35
    /**
     * createConfig and createGamePadDefaultConfig divide the container by both bounds and keep the
     * smaller ratio as unitSize.
     */
    const val UI_WIDTH = 864
    const val UI_HEIGHT = 400

    // Key type id
    const val MOUSE_CLICK_L_ID = 10000
    /**
     * Mouse and direction ids run from 10000 to 10008 without gaps, and the gamepad ids start at
     * 11001, so the two ranges never overlap.
     */
    const val MOUSE_CLICK_R_ID = 10001
    const val MOUSE_CLICK_MEDIUM_ID = 10002
    const val MOUSE_CLICK_UP_ID = 10003
    const val MOUSE_CLICK_DOWN_ID = 10004
    const val ROCKER_WASD_ID = 10005
    const val CROSS_WASD_ID = 10006
    const val ROCKER_DIRECTION_ID = 10007
    const val CROSS_DIRECTION_ID = 10008

    // 虚拟手柄部分
    const val WIDGET_GAME_PAD_SETTING_WIDTH = 92
    const val WIDGET_GAME_PAD_SETTING_HEIGHT = 32

    const val WIDGET_GAME_PAD_SHOULDER_WIDTH = 72
    const val WIDGET_GAME_PAD_SHOULDER_HEIGHT = 32

    const val WIDGET_GAME_PAD_DIRECTION_SIZE = 124

    const val WIDGET_GAME_PAD_ROCKER_SIZE = 124

    const val WIDGET_A_B_X_Y_SIZE = 40

    /**
     * Ids 11001 to 11015 are each used once as Key.id in createGamePadDefaultConfig.
     */
    const val ID_X = 11001
    const val ID_Y = 11002
    const val ID_A = 11003
    const val ID_B = 11004
    const val ID_SELECT = 11005
    const val ID_START = 11006
    const val ID_LT = 11007
    const val ID_LB = 11008

    const val ID_RB = 11009
    const val ID_RT = 11010

    const val ID_PAD_DIRECTION = 11011

    const val ID_PAD_L_ROCKER = 11012
    const val ID_PAD_R_ROCKER = 11013

    const val ID_LS = 11014
    const val ID_RS = 11015

    const val ID_MOUSE_ROCKER = 11016
}
