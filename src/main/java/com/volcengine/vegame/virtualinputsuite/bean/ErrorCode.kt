package com.volcengine.vegame.virtualinputsuite.bean

/**
 * Error codes sit in the 90000 range; REGISTER_SUCCESS (0) is the only success value.
 */
object ErrorCode {

    /**
     * Returned when initialisation fails.
     */
    const val ERROR_INIT_FAILED = 90000

    // gamepad 设备已经达到注册上限数量
    const val ERROR_REGISTER_OVER_LIMIT = 90001

    // gamepad 注册无效
    const val ERROR_REGISTER_INVALID_DEVICE = 90002

    // service 无效或释放
    const val ERROR_SERVICE_INVALID = 90003

    // device 已经注册
    const val ERROR_DEVICE_ALREADY_REGISTERED = 90004


    // 注册成功 device 状态码
    const val REGISTER_SUCCESS = 0
}
