package com.britevel.cloudapp

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

import com.britevel.cloudapp.flutter.GameWidgetView
import com.britevel.cloudapp.flutter.VersionHelperPlugin
import com.britevel.cloudapp.vegame.CloudGameClient

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * The Flutter screen: registers the plugin and the game view, and hands the activity's lifecycle and
 * rotation to the game client.
 */
class MainActivity : FlutterActivity() {

    companion object {
        /** The view type under which the Dart side asks for a game view. */
        const val GAME_VIEW_TYPE = "game_widget"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The plugin is added to this engine only, so any other engine needs its own.
        flutterEngine.plugins.add(VersionHelperPlugin())
        // The Dart side must ask for a view with this type. The factory keeps this activity for
        // the views it creates.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            GAME_VIEW_TYPE,
            GameWidgetFactory(flutterEngine.dartExecutor.binaryMessenger, this)
        )
    }

    override fun onResume() {
        super.onResume()
        // The client resumes after the activity does and pauses before it does.
        CloudGameClient.getInstance().onResume(this)
    }

    override fun onPause() {
        CloudGameClient.getInstance().onPause(this)
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        CloudGameClient.getInstance().onConfigurationChanged(newConfig)
    }
}

/**
 * Creates a [GameWidgetView] with the creation params the Dart side gives.
 */
class GameWidgetFactory(
    private val messenger: BinaryMessenger,
    private val activity: Activity
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * The Dart side must pass a map as creation params. Null or any other type throws here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        GameWidgetView(context, viewId, args as Map<String, Any>, messenger, activity)
}
