package com.volcengine.vegame.virtualinputsuite.bean

/**
 * Equality and hashing both use only id, so two keys with one id are the same key in hash sets.
 */
data class Key(
	val id: Int,
	val type: KeyType,
	val keys: Set<Int>,

	var with: Int, // 长度
	var height: Int, // 高度

	var coordinateX: Int = 0,
	var coordinateY: Int = 0,
	var xBase: Int = 0,
	var yBase: Int = 0,
	var desc: String = "", // 映射描述

) {
	// Two keys are equal when they share the same id
	override fun equals(other: Any?): Boolean {
		return other is Key && id == other.id
	}

	override fun hashCode(): Int {
		return id.hashCode()
	}
}
