// Stand-in for Flutter's Android embedding (the host, not served here): the standard codec; arguments pass as objects.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
