// Stand-in of the cloud-command SDK's manager (its command host is not here): takes the alog consumer and counts fetch requests.
package com.monitor.cloudmessage;

import com.monitor.cloudmessage.callback.IAlogConsumer;

import java.util.concurrent.atomic.AtomicInteger;

public final class CloudMessageManager {
    private static final CloudMessageManager INSTANCE = new CloudMessageManager();
    private final AtomicInteger fetchRequests = new AtomicInteger();

    public static CloudMessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the consumer; the SDK registers it.
     */
    public static void setAlogConsumerSafely(IAlogConsumer consumer) {
    }

    /** Asks the command host for pending commands now; the stand-in only counts the requests. */
    public void fetchCommandImmediately() {
        fetchRequests.incrementAndGet();
    }

    public int getFetchRequests() {
        return fetchRequests.get();
    }
}
