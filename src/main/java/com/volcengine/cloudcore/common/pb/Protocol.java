package com.volcengine.cloudcore.common.pb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The binary data-channel packet: a big-endian header of magic (8 bytes), protocol version (2),
 * timestamp in ms (8), main type (2), sub type (2) and payload length (4), then the protobuf
 * payload. CG_HEADER_PROTOCOL_LEN holds the end offset of each header field in that order.
 */
public final class Protocol {

    public static final long CG_MAGIC = 0x1988030620210507L;

    public static final int[] CG_HEADER_PROTOCOL_LEN = {8, 10, 18, 20, 22, 26};

    private Protocol() {
    }

    /**
     * Builds a packet for the pod. A PC pod reads the same header as an Android one; the flag names
     * the pod type the packet is for.
     */
    public static byte[] generatePacket(boolean isPc, short version, short mainType, short subType, byte[] payload) {
        int headerLen = CG_HEADER_PROTOCOL_LEN[CG_HEADER_PROTOCOL_LEN.length - 1];
        byte[] body = payload != null ? payload : new byte[0];
        ByteBuffer buffer = ByteBuffer.allocate(headerLen + body.length).order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(CG_MAGIC);
        buffer.putShort(version);
        buffer.putLong(System.currentTimeMillis());
        buffer.putShort(mainType);
        buffer.putShort(subType);
        buffer.putInt(body.length);
        buffer.put(body);
        return buffer.array();
    }
}
