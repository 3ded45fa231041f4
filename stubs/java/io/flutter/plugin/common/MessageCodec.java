// Stand-in for Flutter's Android embedding (the host, not served here): the codec a platform view's arguments use.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
