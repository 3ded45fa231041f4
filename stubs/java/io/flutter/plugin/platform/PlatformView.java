// Stand-in for Flutter's Android embedding (the host, not served here): an Android view shown inside Flutter.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
