/*
 * Checks that the SDK's sensor service forwards device sensor readings to the pod as SensorData
 * messages, one for each sample, with the payload type that matches the sensor. setUp makes sure
 * each of the five sensor types exists on Robolectric's shadow SensorManager and keeps a Sensor
 * for each. sample sends a reading, with all three axes set to one value, to the listeners
 * registered for that sensor. Enabling goes through the manager's five enable calls, and tearDown
 * turns them all off before it stops the engine.
 */
package com.volcengine.cloudcore.service.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.common.SDKContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cg.protocol.CgProtocolMsgSensor.SensorData;
import cg.protocol.CgProtocolMsgSensor.SensorDataAcceleration;
import cg.protocol.CgProtocolMsgSensor.SensorDataAttitude;
import cg.protocol.CgProtocolMsgSensor.SensorDataGravity;
import cg.protocol.CgProtocolMsgSensor.SensorDataGyro;
import cg.protocol.CgProtocolMsgSensor.SensorDataMagnetic;
import cg.protocol.CgProtocolMsgSensor.SensorType;
import standin.cloud.Pod;

/**
 * Sensors in a game session on the stand-ins: the device's accelerometer, gyroscope, gravity,
 * orientation and magnetic samples reach the pod while enabled, and stop when disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSessionTest {

    /**
     * The order matters. Samples are sent in this order with values 1 to 5, and the pod's messages
     * are read back by the same index.
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD};

    private SensorManager sensorManager;
    private ShadowSensorManager device;
    private final Map<Integer, Sensor> sensors = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        sensorManager = (SensorManager) SDKContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        device = shadowOf(sensorManager);
        for (int type : TYPES) {
            // The shadow may have no default sensor of a type. Adding one makes getDefaultSensor
            // return a sensor, which is then kept for sample.
            if (sensorManager.getDefaultSensor(type) == null) {
                device.addSensor(ShadowSensor.newInstance(type));
            }
            sensors.put(type, sensorManager.getDefaultSensor(type));
        }
    }

    @After
    public void tearDown() throws Exception {
        enableAll(false);
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void enabledSensorsReachThePodAndStopWhenDisabled() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        enableAll(true);
        for (int i = 0; i < TYPES.length; i++) {
            // Value i + 1 ties each message to its sample: accelerometer 1, gyroscope 2, gravity
            // 3, orientation 4, magnetic 5.
            sample(TYPES[i], i + 1f);
        }
        GameSession.await(() -> pod.receivedOf(SensorData.class).size() == TYPES.length, "five samples at the pod");
        List<SensorData> got = pod.receivedOf(SensorData.class);
        assertEquals(SensorType.SensorAcceleration, got.get(0).getType());
        // Each check reads a single axis. sample sets all three axes to the same value, so the
        // axis chosen does not change the expected number.
        assertEquals(1f, SensorDataAcceleration.parseFrom(got.get(0).getData()).getX(), 0);
        assertEquals(SensorType.SensorGyro, got.get(1).getType());
        assertEquals(2f, SensorDataGyro.parseFrom(got.get(1).getData()).getY(), 0);
        assertEquals(SensorType.SensorGravity, got.get(2).getType());
        assertEquals(3f, SensorDataGravity.parseFrom(got.get(2).getData()).getZ(), 0);
        // The orientation sample arrives as the attitude type with its payload.
        assertEquals(SensorType.SensorAttitude, got.get(3).getType());
        assertEquals(4f, SensorDataAttitude.parseFrom(got.get(3).getData()).getX(), 0);
        assertEquals(SensorType.SensorMagnetic, got.get(4).getType());
        assertEquals(5f, SensorDataMagnetic.parseFrom(got.get(4).getData()).getX(), 0);

        enableAll(false);
        // After disabling, no listener remains, so the 9 sample reaches nobody. drain then lets
        // the count be checked as still five.
        assertTrue("no sensor listened to", device.getListeners().isEmpty());
        sample(Sensor.TYPE_ACCELEROMETER, 9f);
        pod.drain();
        assertEquals(TYPES.length, pod.receivedOf(SensorData.class).size());
    }

    @Test
    public void anEnableBeforeTheSessionHoldsAtItsStartAndARepeatedSampleIsNotResent() throws Exception {
        CloudManagerImpl manager = GameSession.manager();
        // Enabling before any session registers no listener. play then registers the service for
        // the gyroscope.
        manager.enableGyroscopeSensor(true);
        SensorServiceImpl service = (SensorServiceImpl) manager.getSensorService();
        assertFalse("no session yet", device.hasListener(service));
        Pod pod = GameSession.play(new Player(), new Stream());
        assertTrue(device.hasListener(service, sensors.get(Sensor.TYPE_GYROSCOPE)));

        // Two identical samples of 1 and then one of 2. The repeat is not resent, so two messages
        // arrive, and the second carries 2.
        sample(Sensor.TYPE_GYROSCOPE, 1f);
        sample(Sensor.TYPE_GYROSCOPE, 1f);
        sample(Sensor.TYPE_GYROSCOPE, 2f);
        GameSession.await(() -> pod.receivedOf(SensorData.class).size() >= 2, "two samples at the pod");
        // drain after the await, so that a late third message would still show in the count.
        pod.drain();
        List<SensorData> got = pod.receivedOf(SensorData.class);
        assertEquals("the repeat is skipped", 2, got.size());
        assertEquals(2f, SensorDataGyro.parseFrom(got.get(1).getData()).getX(), 0);
    }

    private void enableAll(boolean enable) throws Exception {
        CloudManagerImpl manager = GameSession.manager();
        manager.enableAccelSensor(enable);
        manager.enableGyroscopeSensor(enable);
        manager.enableGravitySensor(enable);
        manager.enableOrientationSensor(enable);
        manager.enableMagneticSensor(enable);
    }

    private void sample(int type, float value) {
        Sensor sensor = sensors.get(type);
        // Each event gets its own nanoTime timestamp and goes only to the listeners of that
        // sensor.
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value, value, value})
                .setTimestamp(System.nanoTime()).build(), sensor);
    }
}
