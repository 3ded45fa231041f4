/*
 * Positional data-class holder for seven values of independent generic types.
 */
package com.volcengine.vegame.virtualinputsuite.bean.utilbean

data class Seven<A, B, C, D, E, F, G>(val first: A, val second: B, val third: C, val fourth: D, val five: E, val six: F, val seven: G)
