/*
 * Marks a stored layout as key suite or gamepad by its integer value.
 */
package com.volcengine.vegame.virtualinputsuite

enum class InputType(val value: Int) {
    INPUT_SUIT(0),
    GAME_PAD(1);

    companion object {
        fun create(value: Int): InputType {
            // Only 0 gives INPUT_SUIT; any other number, negatives included, gives GAME_PAD.
            return when (value) {
                0 -> INPUT_SUIT
                else -> GAME_PAD
            }
        }
    }
}
