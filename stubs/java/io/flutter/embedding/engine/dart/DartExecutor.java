// Stand-in for Flutter's Android embedding (the host, not served here): the messenger between the platform and the
// Dart side. With no Dart program here, its Dart-side calls (invokeMethod, listen) are made by the caller.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.EventSink> dartListeners = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message) {
        EventChannel.EventSink listener = dartListeners.get(channel);
        if (listener != null) listener.success(message);
    }

    /** The Dart side calls a method on a channel; with no handler set, the call is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMessage(new MethodCall(method, arguments), result);
        }
    }

    /** The Dart side listens to an event channel; the events reach {@code events}. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events, MethodChannel.Result result) {
        dartListeners.put(channel, events);
        invokeMethod(channel, "listen", arguments, result);
    }
}
