/*
 * Positional data-class holder for six values of independent generic types.
 */
package com.volcengine.vegame.virtualinputsuite.bean.utilbean

data class Six<A, B, C, D, E, F>(val first: A, val second: B, val third: C, val fourth: D, val five: E, val six: F)
