/*
 * Keeps one shared SessionTransport and its TransportConfig in static fields. getInstance(config)
 * builds a new transport on every call and replaces the shared one. The constructor records the
 * config. The no-argument getters return whatever was stored last, or null if nothing has been
 * stored.
 */
package com.volcengine.tos.session;

import com.volcengine.tos.transport.DefaultTransport;
import com.volcengine.tos.transport.TransportConfig;

public class SessionTransport extends DefaultTransport {
    private static SessionTransport sessionTransport;
    private static TransportConfig sessionTransportConfig;

    public SessionTransport(TransportConfig config) {
        super(config);
        // This writes the static field, so any construction, even one outside getInstance, changes
        // what getConfigInstance returns.
        this.sessionTransportConfig = config;
    }

    public synchronized static SessionTransport getInstance(TransportConfig config) {
        sessionTransport = new SessionTransport(config);
        return sessionTransport;
    }

    /**
     * Returns null until getInstance(config) has run at least once, because the constructor alone
     * never sets sessionTransport.
     */
    public synchronized static SessionTransport getInstance() {
        return sessionTransport;
    }

    public synchronized static TransportConfig getConfigInstance() {
        return sessionTransportConfig;
    }

}
