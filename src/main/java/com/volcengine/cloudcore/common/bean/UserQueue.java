package com.volcengine.cloudcore.common.bean;

import java.util.List;

/**
 * The reply to AddUserQueue: per configuration, the user's place in its queue.
 */
public class UserQueue {
    public Result Result;

    public static class Result {
        public List<Entry> QueueList;
    }

    public static class Entry {
        public String ConfigurationCode;
        public int Position;
        public int Total;
    }
}
