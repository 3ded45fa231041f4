/*
 * Turns gyroscope rotation into relative mouse moves sent through the SDK context's IO device
 * manager. startSensor records the screen size and registers this listener for the gyroscope at
 * the fastest rate. Each gyroscope event is integrated over its time step into accumulated X and Y
 * angles. At most once per 10 ms, axes whose accumulated angle passes a small threshold are scaled
 * into pixel deltas, sent, and reset. pause and resume only gate sending, while stopSensor
 * unregisters and clears the event timestamp so the next event recentres the cursor.
 */
package com.volcengine.vegame.virtualinputsuite.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.volcengine.vegame.virtualinputsuite.core.SDKContext;

public class SensorController implements SensorEventListener {
    private static final String TAG = "SensorController";
    /**
     * Converts sensor event timestamps, which are in nanoseconds, into seconds.
     */
    private static final double NS2S = 1e-09;

    private SensorManager mSensorManager;
    private int mWidth;
    private int mHeight;
    private Sensor mGyroscope = null;
    private double timestamp = 0;
    private long lastSendEventTimestamp = 0;
    private final double angle[] = new double[2];
    private final SDKContext sdkContext;
    private boolean enableSendEvent = true;

    public SensorController(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public void pause() {
        enableSendEvent = false;
    }

    public void resume() {
        enableSendEvent = true;
    }

    public void startSensor(Context context) {
        // A second call while a gyroscope is held returns early, so the listener is not registered
        // twice.
        if (mGyroscope != null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null == mSensorManager) {
            Log.e(TAG, "failed to fetch the system sensor manager...");
            return;
        }

        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stopSensor() {
        if (mGyroscope == null) {
            return;
        }
        mSensorManager.unregisterListener(this);
        mGyroscope = null;
        // Zeroing the timestamp makes the first event after the next start take the recentring
        // branch instead of integrating across the stopped gap.
        timestamp = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            onSensorGyroScopeChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorGyroScopeChanged(SensorEvent event) {
        if (timestamp != 0) {
            // The step length in seconds, taken from the gap between this event and the previous
            // one.
            double dt = (event.timestamp - timestamp) * NS2S;
            double dDegreeX = -event.values[0] * dt;
            double dDegreeY = event.values[1] * dt;

            long currentTimestamp = System.currentTimeMillis();
            angle[0] += dDegreeX;
            angle[1] += dDegreeY;
            if (currentTimestamp - lastSendEventTimestamp >= 10L) {
                // An axis at or below 0.0008 is not sent and keeps accumulating across later
                // events, so slow drift acts as a dead zone until it adds up.
                boolean shouldClearX = Math.abs(angle[0]) > 0.0008;
                boolean shouldClearY = Math.abs(angle[1]) > 0.0008;
                double dX = angle[0];
                double dY = angle[1];
                boolean shouldSendMouseEvent = (shouldClearX || shouldClearY);
                if (shouldSendMouseEvent) {
                    // Only the axis under the threshold is zeroed for this move, and its angle is
                    // kept rather than cleared.
                    if (!shouldClearX) {
                        dX = 0.0F;
                    } else if (!shouldClearY) {
                        dY = 0.0F;
                    }
                }
                if (shouldSendMouseEvent) {
                    // For example, an angle of 0.01 with a width of 1080 and a sensitivity of 5
                    // gives 0.01 / 3.1415926 * 1080 * 0.5, about 1.72.
                    double dx = (dX / 3.1415926) * mWidth * (sdkContext.getSensorSensitivity() * 0.1);
                    double dy = (dY / 3.1415926) * mHeight * (sdkContext.getSensorSensitivity() * 0.1);
                    // The cast truncates toward zero, so the 1.72 above becomes a one-pixel move.
                    int ix = (int) dx;
                    int iy = (int) dy;
                    if (enableSendEvent) {
                        if (sdkContext.getIoDeviceManager() != null) {
                            sdkContext.getIoDeviceManager().sendInputMouseMove(0, 0, ix, iy);
                        }
                        Log.d(TAG, String.format("the current degree is [%f, %f], [%d, %d], [%d]...",
                                angle[0], angle[1], ix, iy, sdkContext.getSensorSensitivity()));
                        Monitor.monitor();
                    }
                    // The throttle time and the angle reset are updated even while paused, so
                    // rotation during a pause is dropped rather than replayed on resume.
                    lastSendEventTimestamp = currentTimestamp;
                    if (shouldClearX) {
                        angle[0] = 0.0F;
                    }
                    if (shouldClearY) {
                        angle[1] = 0.0F;
                    }
                }
            }
        } else {
            // The first event after the sensor starts only records its time, because there is no
            // earlier timestamp to measure dt from. It also centres the cursor.
            if (null != sdkContext.getIoDeviceManager()) {
                // 重置鼠标位置
                sdkContext.getIoDeviceManager().sendInputCursorPos(0.5F, 0.5F);
            }
        }
        timestamp = event.timestamp;
    }
}
