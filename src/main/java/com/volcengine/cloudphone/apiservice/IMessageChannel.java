package com.volcengine.cloudphone.apiservice;

/**
 * Messages between the app and the pod, text or binary. A message waits for the pod's receipt
 * when {@code ackReceived} is set, or is dropped after {@code timeMs}.
 */
public interface IMessageChannel {
    /**
     * The returned message's mid is what onSentResult reports for it, so keep it to match the
     * outcome.
     */
    IChannelMessage sendMessage(String payload, boolean ackReceived);

    IChannelMessage sendMessage(String payload, boolean ackReceived, String destUserId);

    IChannelMessage sendMessage(String payload, long timeMs);

    IChannelMessage sendMessage(String payload, long timeMs, String destUserId);

    IChannelBinaryMessage sendBinaryMessage(byte[] payload, long timeMs);

    IChannelBinaryMessage sendBinaryMessage(byte[] payload, long timeMs, String destUserId);

    IChannelBinaryMessage sendBinaryMessage(byte[] payload, boolean ackReceived);

    IChannelBinaryMessage sendBinaryMessage(byte[] payload, boolean ackReceived, String destUserId);

    void setMessageListener(IMessageReceiver listener);

    interface IChannelMessage {
        String getMid();

        /** @deprecated the source channel uid, see {@link #getSrcChannelUid()}. */
        @Deprecated
        String getSendUserId();

        String getSrcChannelUid();

        String getDestChannelUid();

        String getPayload();

        long getTimeMillis();
    }

    interface IChannelBinaryMessage {
        String getMid();

        /** @deprecated the source channel uid, see {@link #getSrcChannelUid()}. */
        @Deprecated
        String getSendUserId();

        String getSrcChannelUid();

        String getDestChannelUid();

        byte[] getPayload();

        long getTimeMillis();
    }

    /**
     * No method has a default, so an implementer handles errors, both payload kinds and presence
     * events.
     */
    interface IMessageReceiver {
        void onError(int code, String msg);

        void onReceiveMessage(IChannelMessage message);

        void onReceiveBinaryMessage(IChannelBinaryMessage message);

        /**
         * mid matches getMid of the message returned by the send call.
         */
        void onSentResult(boolean success, String mid);

        void ready();

        /**
         * channelUid is in the same form as destUserId in the send overloads.
         */
        void onRemoteOnline(String channelUid);

        void onRemoteOffline(String channelUid);
    }
}
