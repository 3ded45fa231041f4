// Stand-in for Flutter's Android embedding (the host, not served here): the platform side of the messenger.
package io.flutter.plugin.common;

/**
 * Carries messages between the platform side and the Dart side by channel name. Messages are plain objects
 * (a {@link MethodCall} towards the platform, any value back), not encoded bytes.
 */
public interface BinaryMessenger {

    /** Handles what the Dart side sends on one channel; {@code reply} takes the answer. */
    interface BinaryMessageHandler {
        void onMessage(Object message, MethodChannel.Result reply);
    }

    /** Sets (or, with null, clears) the platform handler of a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Sends a message from the platform to the Dart side listening on a channel. */
    void send(String channel, Object message);
}
