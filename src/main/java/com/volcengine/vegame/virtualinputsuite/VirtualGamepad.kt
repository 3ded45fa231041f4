/*
 * Gamepad variant of the shared contract, bound to a GamePadService.
 */
package com.volcengine.vegame.virtualinputsuite

import com.volcengine.cloudphone.gamepad.GamePadService

interface VirtualGamepad : BaseVirtualService {

    /**
     * 设置 [GamePadService]
     */
    fun setService(gamePadService: GamePadService)

}
