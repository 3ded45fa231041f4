package com.volcengine.cloudcore.common.bean;

import java.util.List;

/**
 * The Result of AddUserQueue: per configuration, the user's place in its queue.
 */
public class UserQueue {
    public List<Entry> queue_info;

    /**
     * One entry per configuration code the user is queued for.
     */
    public static class Entry {
        public String configuration_code;
        public int rank;
        public int total;
    }
}
