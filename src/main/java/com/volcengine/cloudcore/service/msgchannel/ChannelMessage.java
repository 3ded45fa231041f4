/*
 * Holds one text custom message: a message id, source and destination channel ids, a millisecond
 * timestamp and a string payload. The constructor is private, so instances come only from the two
 * create methods. The one-argument form fills in a random UUID id and the current time and leaves
 * both user ids null. The five-argument form takes every field from the caller. Unlike the binary
 * variant, toString includes the payload.
 */
package com.volcengine.cloudcore.service.msgchannel;

import com.volcengine.cloudphone.apiservice.IMessageChannel;

import java.util.UUID;

/**
 * 自定义消息
 */
public class ChannelMessage implements IMessageChannel.IChannelMessage {

    private String mid;
    private String fromUserId;
    private String destUserId;
    private long timeMillis;
    private String payload;

    private ChannelMessage(String payload) {
        this.payload = payload;
    }

    @Override
    public String getMid() {
        return mid;
    }

    /**
     * Returns the same field as getSrcChannelUid.
     */
    @Override
    @Deprecated
    public String getSendUserId() {
        return fromUserId;
    }

    @Override
    public String getSrcChannelUid() {
        return fromUserId;
    }

    @Override
    public String getDestChannelUid() {
        return destUserId;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Example: create("hi") gives a UUID mid, the current time, null source and destination ids,
     * and payload "hi".
     */
    public static ChannelMessage create(String payload) {
        return ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), null, null, payload);
    }

    public static ChannelMessage create(String mid, long timeMillis, String fromUserId, String destUserId, String payload) {
        ChannelMessage message = new ChannelMessage(payload);
        message.timeMillis = timeMillis;
        message.mid = mid;
        message.fromUserId = fromUserId;
        message.destUserId = destUserId;
        message.payload = payload;
        return message;
    }

    @Override
    public String toString() {
        return "ChannelMessage{" +
                "mid='" + mid + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", destUserId='" + destUserId + '\'' +
                ", payload='" + payload + '\'' +
                ", timeMillis=" + timeMillis +
                '}';
    }
}
