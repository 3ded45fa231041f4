package com.volcengine.sdkreporter.v2.b;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * One WebSocket frame (RFC 6455) as a client sends it: FIN set unless it continues a message,
 * payload masked with a random key.
 */
public final class b {
    final int opcode;
    final byte[] data;
    final boolean continued;

    public b(int opcode, byte[] data, boolean continued) {
        this.opcode = opcode;
        this.data = data == null ? new byte[0] : data;
        this.continued = continued;
    }

    void write(OutputStream out, Random random) throws IOException {
        int length = data.length;
        byte[] header = new byte[14];
        int n = 0;
        header[n++] = (byte) ((continued ? 0 : 0x80) | (opcode & 0x0f));
        if (length < 126) {
            header[n++] = (byte) (0x80 | length);
        } else if (length <= 0xffff) {
            header[n++] = (byte) (0x80 | 126);
            header[n++] = (byte) (length >> 8);
            header[n++] = (byte) length;
        } else {
            header[n++] = (byte) (0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                header[n++] = (byte) ((long) length >> shift);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        System.arraycopy(mask, 0, header, n, 4);
        n += 4;
        byte[] masked = new byte[length];
        for (int i = 0; i < length; i++) {
            masked[i] = (byte) (data[i] ^ mask[i & 3]);
        }
        out.write(header, 0, n);
        out.write(masked);
        out.flush();
    }
}
