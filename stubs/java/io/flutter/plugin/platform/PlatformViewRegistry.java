// Stand-in for Flutter's Android embedding (the host, not served here): the factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
