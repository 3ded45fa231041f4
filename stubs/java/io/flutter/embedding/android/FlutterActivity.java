// Stand-in for Flutter's Android embedding (the host, not served here): an activity that creates its engine, lets
// the subclass configure it, and shows the Flutter view that holds the platform views.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switchLaunchThemeForNormalTheme();
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        FrameLayout flutterView = new FrameLayout(this);
        setContentView(flutterView);
        flutterEngine.getPlatformViewsController().attach(flutterView);
    }

    /** The launch theme gives way to the theme the manifest names as the activity's NormalTheme. */
    private void switchLaunchThemeForNormalTheme() {
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            int normalTheme = metaData == null ? 0 : metaData.getInt("io.flutter.embedding.android.NormalTheme", 0);
            if (normalTheme != 0) setTheme(normalTheme);
        } catch (PackageManager.NameNotFoundException e) {
            // no such activity in the manifest: the launch theme stays
        }
    }

    /**
     * Empty in this stub, unlike Flutter's FlutterActivity, which registers the app's generated
     * plugins here by default.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
