/*
 * Holds the Android context with shared, nullable references to the input suite view, IO device
 * manager and sensor controller, plus mutable rocker sensitivity (default 10) and sensor
 * sensitivity (default 50).
 */
package com.volcengine.vegame.virtualinputsuite.core

import android.content.Context
import com.volcengine.cloudphone.apiservice.IODeviceManager
import com.volcengine.vegame.virtualinputsuite.sensor.SensorController

class SDKContext(val androidContext:Context) {
    var virtualInputSuiteView : VirtualInputSuiteView?= null
    var ioDeviceManager : IODeviceManager?=null
    var sensorController:SensorController?= null
    var rockerSensitivity = 10
    var sensorSensitivity = 50
}
