package com.volcengine.cloudcore.common.mode;

/**
 * The user's place in the queue of one configuration: position {@code rank} of {@code total}.
 */
public class QueueInfo {
    /**
     * Position and total are stored as given, without range checks.
     */
    public final String configurationCode;
    public final int rank;
    public final int total;

    public QueueInfo(String configurationCode, int rank, int total) {
        this.configurationCode = configurationCode;
        this.rank = rank;
        this.total = total;
    }

    @Override
    public String toString() {
        // Renders as e.g. "QueueInfo{code 3/10}" for rank 3 of 10.
        return "QueueInfo{" + configurationCode + " " + rank + "/" + total + "}";
    }
}
