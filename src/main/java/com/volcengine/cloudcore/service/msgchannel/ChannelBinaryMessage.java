/*
 * Holds one binary custom message: a message id, source and destination channel ids, a millisecond
 * timestamp and the raw payload bytes. The constructor is private, so instances come only from the
 * two create methods. The one-argument form supplies a random UUID id and the current time and
 * leaves both user ids null. The five-argument form takes every field from the caller. There are
 * no setters.
 */
package com.volcengine.cloudcore.service.msgchannel;

import com.volcengine.cloudphone.apiservice.IMessageChannel;

import java.util.UUID;

/**
 * 自定义二进制数据消息
 */
public class ChannelBinaryMessage implements IMessageChannel.IChannelBinaryMessage {

    private String mid;
    private String fromUserId;
    private String destUserId;
    private long timeMillis;
    private byte[] payload;

    /**
     * Only reached through create, which then sets every remaining field, including payload again.
     */
    private ChannelBinaryMessage(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public String getMid() {
        return mid;
    }

    /**
     * Returns the same field as getSrcChannelUid, so both report the sender.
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
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Example: create(bytes) gives a 36-character UUID string as mid, the current time as
     * timeMillis, and null source and destination ids.
     */
    public static ChannelBinaryMessage create(byte[] payload) {
        return ChannelBinaryMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), null, null, payload);
    }

    public static ChannelBinaryMessage create(String mid, long timeMillis, String fromUserId, String destUserId, byte[] payload) {
        ChannelBinaryMessage message = new ChannelBinaryMessage(payload);
        message.timeMillis = timeMillis;
        message.mid = mid;
        message.fromUserId = fromUserId;
        message.destUserId = destUserId;
        message.payload = payload;
        return message;
    }

    @Override
    public String toString() {
        // Prints only metadata; the payload bytes are left out.
        return "ChannelBinaryMessage{" +
                "mid='" + mid + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", destUserId='" + destUserId + '\'' +
                ", timeMillis=" + timeMillis +
                '}';
    }
}
