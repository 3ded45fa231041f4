/*
 * Keeps two per-type flags. mEnabled is the wanted state, set by the app or the pod at any time,
 * and mRegistered is whether this object is actually registered with SensorManager. apply turns
 * the wanted state into registration only once the service is initialised. init registers every
 * type already wanted, and release unregisters every type but keeps mEnabled, so the wanted state
 * carries into the next init. Each sample is forwarded as it comes, tagged with the sensor's
 * Android type.
 */
package com.volcengine.cloudcore.service.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseBooleanArray;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.SensorService;
import com.volcengine.common.SDKContext;

import org.json.JSONObject;

/**
 * Streams the device's motion sensors to the pod while they are enabled and a session runs. An
 * enable is also told to the pod (sensor-enable message, type = the Android sensor type); the
 * pod's answer, or its own request, switches the sensor on or off here.
 */
public class SensorServiceImpl extends AbsService implements SensorService, SensorEventListener {
    private static final String TAG = "SensorService";

    /**
     * Action codes in the sensor-enable message: 0 is a set and 3 the pod's starting state.
     * handleSensorEnableState ignores any other action.
     */
    private static final int ACTION_SET = 0;
    private static final int ACTION_POD_START = 3;

    /**
     * Only these five types can be switched; a type outside this list, coming from the pod, is
     * ignored.
     */
    private static final int[] SENSOR_TYPES = {
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD
    };

    private final SparseBooleanArray mEnabled = new SparseBooleanArray();
    private final SparseBooleanArray mRegistered = new SparseBooleanArray();
    private SensorManager mSensorManager;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        mSensorManager = (SensorManager) SDKContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Replays enables made before init, since apply ignored them until the service was
        // initialised.
        for (int type : SENSOR_TYPES) {
            if (mEnabled.get(type)) {
                register(type);
            }
        }
    }

    @Override
    public void release() {
        for (int type : SENSOR_TYPES) {
            unregister(type);
        }
        // With the manager null, register and unregister return early until the next init.
        mSensorManager = null;
        super.release();
    }

    public void setAccelerometerSensorState(boolean enable) {
        setSensorState(Sensor.TYPE_ACCELEROMETER, enable);
    }

    public void setGyroSensorState(boolean enable) {
        setSensorState(Sensor.TYPE_GYROSCOPE, enable);
    }

    public void setGravitySensorState(boolean enable) {
        setSensorState(Sensor.TYPE_GRAVITY, enable);
    }

    public void setOrientationSensorState(boolean enable) {
        setSensorState(Sensor.TYPE_ORIENTATION, enable);
    }

    public void setMagneticSensorState(boolean enable) {
        setSensorState(Sensor.TYPE_MAGNETIC_FIELD, enable);
    }

    private void setSensorState(int type, boolean enable) {
        mEnabled.put(type, enable);
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            // The local switch below happens at once, without waiting for the pod's answer; with
            // no data channel the pod is simply not told.
            dataChannel.sendMsgBusinessSensorEnable(getPodUid(), ACTION_SET, type, enable);
        }
        apply(type, enable);
    }

    /**
     * The pod's sensor-enable message (data: action, type, enable, code). A successful set, or the
     * state the pod starts with, switches the sensor of that type.
     */
    public void handleSensorEnableState(String podId, JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        if (data == null) return;
        int type = data.optInt("type");
        int action = data.optInt("action");
        // A nonzero code leaves the local state as it was.
        if (!isSensorType(type) || data.optInt("code") != 0) return;
        if (action == ACTION_SET || action == ACTION_POD_START) {
            boolean enable = data.optBoolean("enable");
            mEnabled.put(type, enable);
            apply(type, enable);
        }
    }

    private void apply(int type, boolean enable) {
        // Before init only mEnabled changes; init applies it later.
        if (!hasInited()) return;
        if (enable) {
            register(type);
        } else {
            unregister(type);
        }
    }

    private static boolean isSensorType(int type) {
        for (int t : SENSOR_TYPES) {
            if (t == type) return true;
        }
        return false;
    }

    private void register(int type) {
        SensorManager manager = mSensorManager;
        // mRegistered keeps a type from being registered twice.
        if (manager == null || mRegistered.get(type)) return;
        Sensor sensor = manager.getDefaultSensor(type);
        if (sensor == null) {
            // A device without this sensor keeps it wanted but unregistered.
            AcLog.w(TAG, "no sensor of type " + type);
            return;
        }
        // Stores registerListener's result, so a refused registration stays false and a later
        // enable tries again.
        mRegistered.put(type, manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME));
    }

    private void unregister(int type) {
        SensorManager manager = mSensorManager;
        if (manager == null || !mRegistered.get(type)) return;
        // The sensor is looked up again because only its type is stored.
        Sensor sensor = manager.getDefaultSensor(type);
        if (sensor != null) {
            manager.unregisterListener(this, sensor);
        }
        mRegistered.put(type, false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return;
        // The values array is cloned because Android may reuse a SensorEvent's arrays for later
        // events. Samples are dropped while no data channel exists.
        dataChannel.sendSensorData(getPodUid(), event.sensor.getType(), event.values.clone(), 1f);
    }

    /**
     * Accuracy changes are not sent to the pod.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
