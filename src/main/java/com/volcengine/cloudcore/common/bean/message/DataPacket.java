package com.volcengine.cloudcore.common.bean.message;

import com.volcengine.cloudcore.common.bean.model.model.ModelPool;
import com.volcengine.common.SDKContext;

import org.json.JSONObject;

/**
 * The JSON envelope of a data-channel message: {"event": number, "event_data": the payload as text}.
 * Pooled: obtain, then ModelPool.recycleModel after sending.
 */
public class DataPacket implements ModelPool.PoolModel {
    public int event;
    public String event_data;

    public static DataPacket obtain(int event) {
        DataPacket packet;
        try {
            // If the pool can't create an instance, a plain one is made, so obtain still returns a
            // packet.
            packet = ModelPool.obtain(DataPacket.class);
        } catch (InstantiationException | IllegalAccessException e) {
            packet = new DataPacket();
        }
        packet.event = event;
        return packet;
    }

    public static DataPacket obtain(int event, String eventData) {
        DataPacket packet = obtain(event);
        packet.event_data = eventData;
        return packet;
    }

    /** The envelope of {@code data} as JSON text. */
    public static String convertJson(int event, JSONObject data) {
        // Null data becomes an empty payload string, not a missing key.
        DataPacket packet = obtain(event, data == null ? "" : data.toString());
        try {
            return SDKContext.getJsonConverter().toJson(packet);
        } finally {
            ModelPool.recycleModel(packet);
        }
    }

    @Override
    public void reset() {
        // Clears both fields, so a reused packet carries nothing from its last use.
        event = 0;
        event_data = null;
    }
}
