package com.volcengine.cloudphone.apiservice;

/**
 * Which local sensors are sent to the pod.
 */
public interface SensorService {
    void setAccelerometerSensorState(boolean enable);

    void setGyroSensorState(boolean enable);

    void setGravitySensorState(boolean enable);

    void setOrientationSensorState(boolean enable);

    void setMagneticSensorState(boolean enable);
}
