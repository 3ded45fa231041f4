/*
 * Builds pooled data-channel envelopes that carry an extra_data map beside the payload text.
 */
package com.volcengine.cloudcore.common.bean.message;

import com.volcengine.cloudcore.common.bean.model.model.ModelPool;

import java.util.Map;

/**
 * A data-channel envelope with extra fields beside the payload. Pooled like {@link DataPacket}.
 */
public class DataPacketWithExtra implements ModelPool.PoolModel {
    public int event;
    public String event_data;
    public Map<String, Object> extra_data;

    public static DataPacketWithExtra obtain(int event) {
        DataPacketWithExtra packet;
        try {
            // If the pool cannot create an instance, a plain new packet is used, so obtain does
            // not throw for these two exceptions.
            packet = ModelPool.obtain(DataPacketWithExtra.class);
        } catch (InstantiationException | IllegalAccessException e) {
            packet = new DataPacketWithExtra();
        }
        packet.event = event;
        return packet;
    }

    @Override
    public void reset() {
        event = 0;
        event_data = null;
        // Clearing the map keeps a reused packet from sending an earlier message's extras.
        extra_data = null;
    }
}
