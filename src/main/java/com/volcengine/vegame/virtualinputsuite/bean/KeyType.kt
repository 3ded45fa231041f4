/*
 * Kinds of on-screen control, each tagged with a fixed integer; the integers are unique but not in
 * declaration order, since GamePadShoulderR takes 19.
 */
package com.volcengine.vegame.virtualinputsuite.bean

enum class KeyType(val value: Int) {
	UNKNOWN(-1),
	SINGLE(0),
	COMBO(1),
	ROCKER_DIRECTION(2),
	ROCKER_WASD(3),
	DIRECTION(4),
	WASD(5),
	MOUSE_CLICK_R(6),
	MOUSE_CLICK_L(7),
	MOUSE_CLICK_MEDIUM(8),
	MOUSE_CLICK_UP(9),
	MOUSE_CLICK_DOWN(10),
	GamePadSingleCircle(11), // 手柄:圆形
	GamePadSetting(12), // 手柄:setting
	GamePadShoulderL(13), // 手柄:左肩键
	GamePadShoulderR(19), // 手柄:右肩键

	/**
	 * 放手柄配好的枚举
	 */
	GamePadDirection(14), // 手柄配置方向键
	GamePadLRocker(15), // 左摇杆
	GamePadRRocker(16), // 右摇杆
	GamePadComb(17), // 组合键
	MouseRocker(18) // 鼠标摇杆

}
