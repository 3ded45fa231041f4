package com.volcengine.cloudcore.common.pb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The binary packet of the wire protocol: a big-endian header (magic 8 bytes, version 2, timestamp
 * in ms 8, main type 2, sub type 2, payload length 4) followed by the protobuf payload.
 */
public final class Protocol {
    /**
     * The magic is the first 8 bytes of every packet.
     */
    public static final long MAGIC = 1839723772624569607L;

    /** End offset of each header field, in the order above. */
    public static final int[] CG_HEADER_PROTOCOL_LEN = {8, 10, 18, 20, 22, 26};

    private Protocol() {
    }

    /**
     * One packet. The layout is the same for every pod; {@code isPc} names the pod kind the packet is for.
     */
    public static byte[] generatePacket(boolean isPc, short version, short mainType, short subType, byte[] payload) {
        // A null payload becomes an empty one, giving a 26-byte packet with length 0. A 10-byte
        // payload gives 36 bytes.
        byte[] body = payload == null ? new byte[0] : payload;
        ByteBuffer buffer = ByteBuffer.allocate(CG_HEADER_PROTOCOL_LEN[5] + body.length).order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(MAGIC);
        buffer.putShort(version);
        // The timestamp is the device clock at build time, not the server's.
        buffer.putLong(System.currentTimeMillis());
        buffer.putShort(mainType);
        buffer.putShort(subType);
        buffer.putInt(body.length);
        buffer.put(body);
        return buffer.array();
    }
}
