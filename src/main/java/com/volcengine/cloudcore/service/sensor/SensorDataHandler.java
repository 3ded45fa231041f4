package com.volcengine.cloudcore.service.sensor;

import com.google.protobuf.ByteString;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefSensorEvent;
import com.volcengine.cloudcore.common.utils.Pair;

/**
 * How one kind of sensor goes to the pod: its name in JSON events, the last sample sent (so an
 * identical one is skipped) and the factory of its protobuf payload.
 */
public class SensorDataHandler {

    /**
     * Turns a sample into the protocol sensor type and its serialised payload.
     */
    public interface DataTypeFactory {
        /**
         * values is one sensor sample; the pair holds the protocol sensor type and its encoded
         * payload.
         */
        Pair<Integer, ByteString> create(float[] values);
    }

    /**
     * The previous sample, compared with each new one to skip duplicates. The reference itself is
     * final and never replaced.
     */
    public final BriefSensorEvent mCache;
    public final String mTypeName;
    public final DataTypeFactory mDataTypeFactory;

    public SensorDataHandler(BriefSensorEvent cache, String typeName, DataTypeFactory dataTypeFactory) {
        mCache = cache;
        mTypeName = typeName;
        mDataTypeFactory = dataTypeFactory;
    }
}
