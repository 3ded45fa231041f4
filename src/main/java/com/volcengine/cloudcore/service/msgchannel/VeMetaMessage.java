/*
 * Base message with a string id and a millisecond timestamp. Construction sets time to the current
 * wall-clock time and mid to an empty string.
 */
package com.volcengine.cloudcore.service.msgchannel;

public class VeMetaMessage {

    /**
     * 消息发收传递id, string 类型
     */
    public String mid;

    public long time;

    public VeMetaMessage() {
        time = System.currentTimeMillis();
        mid = "";
    }

    @Override
    public String toString() {
        return "VeMetaMessage{" +
                "mid='" + mid + '\'' +
                ", time=" + time +
                '}';
    }
}
