/*
 * Wraps a VirtualInputSuiteView and implements both the suite and the gamepad interfaces by
 * passing each call to that view or to a shared SDKContext. The view and the context are linked to
 * each other at construction. Services, sensitivities and the gyroscope controller are stored on
 * the context, where other components read them. release() stops the sensor and detaches the view.
 */
package com.volcengine.vegame.virtualinputsuite.core

import android.view.View
import android.widget.FrameLayout
import com.volcengine.cloudphone.apiservice.IODeviceManager
import com.volcengine.cloudphone.gamepad.GamePadService
import com.volcengine.vegame.virtualinputsuite.BaseVirtualService
import com.volcengine.vegame.virtualinputsuite.InputType
import com.volcengine.vegame.virtualinputsuite.VirtualGamepad
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuite
import com.volcengine.vegame.virtualinputsuite.sensor.SensorController

/**
 * Adds a full-size suite view to the given container on construction; release() stops the
 * gyroscope sensor and removes the view from that container again.
 */
class VirtualInputSuiteImpl(
    private val container: FrameLayout,
    inputType: InputType
) : VirtualInputSuite, VirtualGamepad {

    companion object {
        private const val TAG = "VirtualInputSuiteImpl"
    }

    private val virtualInputSuiteView: VirtualInputSuiteView
    private val sdkContext: SDKContext
    private var sensorController: SensorController? = null

    init {
        // The context is created first because the view takes it in its constructor; the context
        // then gets its back-reference to the view.
        sdkContext = SDKContext(container.context)
        virtualInputSuiteView = VirtualInputSuiteView(container.context, inputType, sdkContext)
        sdkContext.virtualInputSuiteView = virtualInputSuiteView
        // Starts hidden; show() makes it visible and builds the layout.
        virtualInputSuiteView.visibility = View.GONE
        container.addView(virtualInputSuiteView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun show() {
        virtualInputSuiteView.show()
    }

    override fun setConfig(config: String) {
        virtualInputSuiteView.setConfig(config)
    }

    override fun hide() {
        virtualInputSuiteView.hide()
    }

    override fun startEdit(listener: BaseVirtualService.EditListener) {
        virtualInputSuiteView.startEdit(listener)
    }

    override fun release() {
        // Stops the sensor only if enableGyroscopeMouse has created a controller.
        sensorController?.stopSensor()
        container.removeView(virtualInputSuiteView)
    }

    override fun exportConfig(): String {
        return virtualInputSuiteView.exportConfig()
    }

    override fun setService(gamePadService: GamePadService) {
        // The gamepad service goes to the view, which uses it for gamepad widgets. The IO device
        // manager below goes on sdkContext, where the view's keyboard and mouse callbacks read it
        // on each press.
        virtualInputSuiteView.setService(gamePadService)
    }

    override fun setService(ioDeviceService: IODeviceManager) {
        sdkContext.ioDeviceManager = ioDeviceService
    }

    override fun enableGyroscopeMouse(enable: Boolean) {
        if (enable) {
            // One controller is created lazily and registered on sdkContext; later enables restart
            // the same instance instead of making a new one.
            if (sensorController == null) {
                val controller = SensorController(sdkContext)
                sensorController = controller
                sdkContext.sensorController = controller
            }
            sensorController?.startSensor(container.context)
        } else {
            sensorController?.stopSensor()
        }
    }

    override fun setGyroscopeMouseSensitivity(sensitivity: Int) {
        // Stored only on sdkContext; nothing here pushes the value to a running controller.
        sdkContext.sensorSensitivity = sensitivity
    }

    override fun setMouseScrollValue(value: Int) {
        virtualInputSuiteView.setMouseScrollValue(value)
    }

    override fun setMouseRockerSensitivity(sensitivity: Int) {
        // Stored on sdkContext for the mouse rocker converter, which is built on that context.
        sdkContext.rockerSensitivity = sensitivity
    }

    override fun showRawName(enable: Boolean) {
        virtualInputSuiteView.enableNotifyView(enable)
    }

    override fun enableTouchConvertMouse(enable: Boolean) {
        virtualInputSuiteView.enableTouchConvertMouse(enable)
    }

    override fun setProxyTouchListener(onTouchListener: BaseVirtualService.VideoTouchListener) {
        virtualInputSuiteView.setProxyTouchListener(onTouchListener)
    }
}
