package com.volcengine.vegame.virtualinputsuite.bean.utilbean

//返回一个 Pair：first 为 newSet 中新增的元素，second 为当前集合中在 newSet 里已不存在的元素。
fun Set<Int>.getDifferent(newSet: Set<Int>): Pair<Set<Int>, Set<Int>> {
    // For an empty receiver every element of newSet is reported as added.
    val add = mutableSetOf<Int>()
    val remove = mutableSetOf<Int>()
    // The first pass collects the ids that appear only in newSet.
    newSet?.let {
        it.forEach { newid ->
            if (!contains(newid)) {
                add.add(newid)
            }
        }
        // The second pass collects the ids that appear only in the receiver. For example, {1, 2}
        // against {2, 3} gives ({3}, {1}).
        forEach { id ->
            if (!newSet.contains(id)) {
                remove.add(id)
            }
        }
    }
    return Pair(add, remove)

}

/**
 * Positional holder for four values.
 */
data class Square<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
