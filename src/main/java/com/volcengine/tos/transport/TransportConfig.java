package com.volcengine.tos.transport;

/**
 * Timeouts of the HTTP transport, in milliseconds.
 */
public class TransportConfig {
    private int connectTimeoutMills = 10_000;
    private int readTimeoutMills = 30_000;

    public int getConnectTimeoutMills() {
        return connectTimeoutMills;
    }

    public int getReadTimeoutMills() {
        return readTimeoutMills;
    }
}
