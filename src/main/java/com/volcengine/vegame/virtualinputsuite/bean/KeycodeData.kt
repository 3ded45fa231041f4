/*
 * Builds readable text for a Key from its codes: getRawDesc picks a path by key type, naming
 * keyboard and mouse codes through keyCodeToNameMap and gamepad codes through Android KeyEvent
 * constants in getGamPadRawString.
 */
package com.volcengine.vegame.virtualinputsuite.bean

import android.view.KeyEvent

/**
 * Names are not unique: 160 and 161 both map to Shift, so a name cannot be turned back into one
 * code.
 */
val keyMappings = listOf(
	KeyMapping(27, "ESC"),
	KeyMapping(112, "F1"),
	KeyMapping(113, "F2"),
	KeyMapping(114, "F3"),
	KeyMapping(115, "F4"),
	KeyMapping(116, "F5"),
	KeyMapping(117, "F6"),
	KeyMapping(118, "F7"),
	KeyMapping(119, "F8"),
	KeyMapping(120, "F9"),
	KeyMapping(121, "F10"),
	KeyMapping(122, "F11"),
	KeyMapping(123, "F12"),
	KeyMapping(192, "`"),
	KeyMapping(49, "1"),
	KeyMapping(50, "2"),
	KeyMapping(51, "3"),
	KeyMapping(52, "4"),
	KeyMapping(53, "5"),
	KeyMapping(54, "6"),
	KeyMapping(55, "7"),
	KeyMapping(56, "8"),
	KeyMapping(57, "9"),
	KeyMapping(48, "0"),
	KeyMapping(97, "np1"),
	KeyMapping(98, "np2"),
	KeyMapping(99, "np3"),
	KeyMapping(100, "np4"),
	KeyMapping(101, "np5"),
	KeyMapping(102, "np6"),
	KeyMapping(103, "np7"),
	KeyMapping(104, "np8"),
	KeyMapping(105, "np9"),
	KeyMapping(96, "np0"),
	KeyMapping(189, "-"),
	KeyMapping(187, "="),
	KeyMapping(8, "delete"),
	KeyMapping(9, "TAB"),
	KeyMapping(81, "q"),
	KeyMapping(87, "w"),
	KeyMapping(69, "e"),
	KeyMapping(82, "r"),
	KeyMapping(84, "t"),
	KeyMapping(89, "y"),
	KeyMapping(85, "u"),
	KeyMapping(73, "i"),
	KeyMapping(79, "o"),
	KeyMapping(80, "p"),
	KeyMapping(219, "["),
	KeyMapping(221, "]"),
	KeyMapping(220, "\\"),
	KeyMapping(20, "CAPS"),
	KeyMapping(65, "a"),
	KeyMapping(83, "s"),
	KeyMapping(68, "d"),
	KeyMapping(70, "f"),
	KeyMapping(71, "g"),
	KeyMapping(72, "h"),
	KeyMapping(74, "j"),
	KeyMapping(75, "k"),
	KeyMapping(76, "l"),
	KeyMapping(186, ";"),
	KeyMapping(222, "'"),
	KeyMapping(13, "Enter"),
	KeyMapping(160, "Shift"),
	KeyMapping(90, "z"),
	KeyMapping(88, "x"),
	KeyMapping(67, "c"),
	KeyMapping(86, "v"),
	KeyMapping(66, "b"),
	KeyMapping(78, "n"),
	KeyMapping(77, "m"),
	KeyMapping(188, ","),
	KeyMapping(190, "."),
	KeyMapping(191, "/"),
	KeyMapping(38, "up"),
	KeyMapping(161, "Shift"),
	KeyMapping(17, "Ctrl"),
	KeyMapping(91, "Win"),
	KeyMapping(18, "Alt"),
	KeyMapping(32, "空格"),
	KeyMapping(37, "left"),
	KeyMapping(40, "down"),
	KeyMapping(39, "right"),
	// Mouse buttons and wheel
	KeyMapping(10000, "左键"),
	KeyMapping(10001, "右键"),
	KeyMapping(10002, "中键"),
	KeyMapping(10003, "滑轮上"),
	KeyMapping(10004, "滑轮下"),
)

/**
 * If a code ever repeats, associate keeps the last pair, so a later entry would replace an earlier
 * name.
 */
val keyCodeToNameMap: Map<Int, String> = keyMappings.associate { it.keyCode to it.keyName }

fun getRawDesc(key: Key): String {

	// Types not handled below, such as the rocker, direction and mouse-click kinds, give an empty
	// string.
	return when (key.type) {
		KeyType.SINGLE -> {
			// Only the first code is used, and an unmapped code also gives an empty string.
			if (key.keys.isEmpty()) return ""
			keyCodeToNameMap[key.keys.first()] ?: ""
		}

		KeyType.COMBO -> {
			val sb = StringBuilder()
			// index keeps "+" between names but not after the last one; keys iterating as 17 then
			// 65 give Ctrl+a, and an unmapped code leaves an empty part, as in Ctrl+.
			var index = 0
			key.keys.forEach {
				sb.append(keyCodeToNameMap[it] ?: "")
				if (index != key.keys.size - 1) {
					sb.append("+")
				}
				index++
			}
			sb.toString()
		}

		// Joins like COMBO but with gamepad labels, so BUTTON_A then BUTTON_B gives A+B.
		KeyType.GamePadComb -> {
			val sb = StringBuilder()
			var index = 0
			key.keys.forEach {
				sb.append(getGamPadRawString(it))

				if (index != key.keys.size - 1) {
					sb.append("+")
				}

				index++
			}
			sb.toString()
		}

		KeyType.GamePadSingleCircle,
		KeyType.GamePadSetting,
		KeyType.GamePadShoulderR,
		KeyType.GamePadShoulderL -> {
			// keys must hold at least one code here, since first() throws on an empty set.
			getGamPadRawString(key.keys.first())
		}

		else -> {
			""
		}
	}
}

/**
 * Any code not listed, keyboard codes included, maps to an empty string.
 */
private fun getGamPadRawString(key: Int): String {
	return when (key) {
		KeyEvent.KEYCODE_BUTTON_A -> "A"
		KeyEvent.KEYCODE_BUTTON_B -> "B"
		KeyEvent.KEYCODE_BUTTON_X -> "X"
		KeyEvent.KEYCODE_BUTTON_Y -> "Y"
		KeyEvent.KEYCODE_DPAD_UP -> "UP"
		KeyEvent.KEYCODE_DPAD_LEFT -> "LEFT"
		KeyEvent.KEYCODE_DPAD_DOWN -> "DOWN"
		KeyEvent.KEYCODE_DPAD_RIGHT -> "RIGHT"
		KeyEvent.KEYCODE_BUTTON_L1 -> "LB"
		KeyEvent.KEYCODE_BUTTON_R1 -> "RB"
		KeyEvent.KEYCODE_BUTTON_L2 -> "LT"
		KeyEvent.KEYCODE_BUTTON_R2 -> "RT"
		KeyEvent.KEYCODE_BUTTON_THUMBL -> "LS"
		KeyEvent.KEYCODE_BUTTON_THUMBR -> "RS"
		KeyEvent.KEYCODE_BUTTON_START -> "START"
		KeyEvent.KEYCODE_BUTTON_SELECT -> "SELECT"
		else -> ""
	}
}
