/*
 * Key-suite variant of the shared contract, adding mouse rocker, gyroscope mouse and scroll-wheel
 * settings and binding to an IODeviceManager.
 */
package com.volcengine.vegame.virtualinputsuite

import com.volcengine.cloudphone.apiservice.IODeviceManager

interface VirtualInputSuite : BaseVirtualService {

    /**
     * 设置鼠标摇杆灵敏度
     */
    fun setMouseRockerSensitivity(sensitivity: Int)


    /**
     * 设置陀螺仪鼠标灵敏度
     */
    fun setGyroscopeMouseSensitivity(sensitivity: Int)

    /**
     * 启用或关闭陀螺仪鼠标
     */
    fun enableGyroscopeMouse(enable: Boolean)


    /**
     * 设置 [IODeviceManager]
     */
    fun setService(ioDeviceService: IODeviceManager)

    /**
     * 设置滚轮值[value]
     */
    fun setMouseScrollValue(value: Int)
}
