/*
 * Bundles size, edit flag, unit size, alpha, input type and keys, and treats two configs as equal
 * only when every one of these matches.
 */
package com.volcengine.vegame.virtualinputsuite.bean

import com.volcengine.vegame.virtualinputsuite.InputType

data class KeyConfig(
	val width: Int,
	val height: Int,
	var editMode: Boolean,
	val unitSize: Float,
	var alpha: Int,
	val type: InputType,
	val keyList: MutableList<Key>
) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is KeyConfig) return false

		if (width != other.width) return false
		if (height != other.height) return false
		if (editMode != other.editMode) return false
		if (unitSize.compareTo(other.unitSize) != 0) return false
		if (alpha != other.alpha) return false
		if (type != other.type) return false
		// Lists compare element by element through Key.equals, so only key ids and their order
		// matter; moved or resized keys still match.
		if (keyList != other.keyList) return false

		return true
	}
}
