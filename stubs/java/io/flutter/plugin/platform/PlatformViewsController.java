// Stand-in for Flutter's Android embedding (the host, not served here): creates the platform views
// the Dart side asks for, inside the activity's Flutter view.
package io.flutter.plugin.platform;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final PlatformViewRegistry registry = (viewTypeId, factory) -> {
        if (factories.containsKey(viewTypeId)) return false;
        factories.put(viewTypeId, factory);
        return true;
    };
    private ViewGroup flutterView;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public void attach(ViewGroup flutterView) {
        this.flutterView = flutterView;
    }

    /** What the Dart side's platform-view widget asks for: a view of a registered type, with its creation params. */
    public PlatformView createView(String viewTypeId, int viewId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("no factory for view type " + viewTypeId);
        PlatformView view = factory.create(flutterView.getContext(), viewId, creationParams);
        flutterView.addView(view.getView());
        return view;
    }
}
