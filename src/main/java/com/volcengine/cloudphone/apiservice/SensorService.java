package com.volcengine.cloudphone.apiservice;

/**
 * Which local sensors are sent to the pod.
 */
public interface SensorService {
}
