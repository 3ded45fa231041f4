/*
 * Embeds a native cloud-game screen in a Flutter widget and bridges it to Dart over two channels
 * keyed by the view id. Dart sends method calls to start the game, send messages, toggle the
 * virtual keyboard and gamepad, switch the video profile or dispose, and each is forwarded to the
 * shared CloudGameClient instance. Game callbacks and outgoing messages flow back as strings on
 * the event channel, but only while Dart is listening. startWithConfig must run after
 * construction, because it looks up its target views inside the layout inflated in init.
 */
package com.britevel.cloudapp.flutter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.britevel.cloudapp.R
import com.britevel.cloudapp.vegame.CloudGameCallback
import com.britevel.cloudapp.vegame.CloudGameClient
import com.britevel.cloudapp.vegame.CloudGameConfig

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import org.json.JSONObject

/**
 * creationParams must hold a String under message, read in init, and an Int under enableHandle,
 * read each time a game starts; activity is handed to the client on start.
 */
class GameWidgetView(
    context: Context,
    viewId: Int,
    private val creationParams: Map<String, Any>,
    messenger: BinaryMessenger,
    private val activity: Activity
) : PlatformView, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    companion object {
        private const val TAG = "GameWidgetView"
    }

    private val container: FrameLayout = FrameLayout(context)
    /**
     * Set by onListen and cleared by onCancel or dispose; while it is null, every event is
     * silently dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Channel names include viewId so several widgets can coexist without replacing each other's
     * handlers.
     */
    private val methodChannel = MethodChannel(
        messenger,
        "game_widget_${viewId}"
    )
    private val eventChannel = EventChannel(
        messenger,
        "game_widget_events_${viewId}"
    )
    private var message: String

    init {
        // A missing or non-String message entry makes construction fail here.
        message = creationParams["message"]!! as String
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
        // The inflated layout supplies the frames that startWithConfig later finds by id through
        // getView.
        container.addView(
            View.inflate(
                context,
                R.layout.activity_main,
                null
            )
        )
    }

    override fun getView(): View = container

    /**
     * Handlers are detached first so no further calls or events reach this view while the shared
     * client is stopped and destroyed.
     */
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        eventSink = null
        container.removeAllViews()
        CloudGameClient.getInstance().stopGame()
        CloudGameClient.getInstance().onDestroy()
        Log.i(TAG, "GameWidgetView disposed")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Arguments are not logged since they may carry credentials
        Log.i(TAG, "Method call received: ${call.method}")
        // The unchecked cast runs before dispatch, so every method, dispose included, must be
        // called with a map argument.
        val arguments = call.arguments as Map<String, Any>
        
        when (call.method) {
            "startWithConfig" -> {
                val ak = arguments["ak"] as? String ?: ""
                val sk = arguments["sk"] as? String ?: ""
                val token = arguments["token"] as? String ?: ""
                val userId = arguments["userId"] as? String ?: ""
                val gameId = arguments["gameId"] as? String ?: ""
                // Missing or non-String entries become empty strings rather than failing; the
                // reply only confirms the start request, and play success or failure arrives later
                // as an event.
                startWithConfig(ak, sk, token, userId, gameId)
                result.success(true)
            }
            "sendMessage" -> {
                val msg = arguments["message"] as? String ?: ""
                // An empty message is neither sent nor echoed, yet the call still replies true; a
                // non-empty one is also echoed to Dart as a raw event string.
                if (msg.isNotEmpty()) {
                    CloudGameClient.getInstance().sendMsg(msg)
                    sendEvent(msg)
                }
                result.success(true)
            }
            "setKeyboardState" -> {
                val enable = arguments["enable"] as? Boolean ?: false
                setKeyboardState(enable)
                result.success(true)
            }
            "setGamepadState" -> {
                val enable = arguments["enable"] as? Boolean ?: false
                setGamepadState(enable)
                result.success(true)
            }
            "switchVideoStreamProfileId" -> {
                // A missing or non-Int id throws here, so the client is not touched and no success
                // reply is sent.
                val id = arguments["id"] as? Int ?: throw IllegalArgumentException("id is required")
                setVideoStreamProfileId(id)
                result.success(true)
            }
            "dispose" -> {
                dispose()
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Wraps structured events as a JSON string, so a first-frame event becomes an object with type
     * first_frame_arrived and time; if serialization fails, an empty string is sent instead.
     */
    private fun sendEvent(event: Map<String, Any?>) {
        try {
            val jsonObject = JSONObject(event)
            eventSink?.success(jsonObject.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to serialize event data: $e")
            eventSink?.success("")
        }
    }

    /**
     * Raw strings pass through unwrapped, so the Dart listener gets both JSON events and plain
     * message text on the same stream.
     */
    private fun sendEvent(event: String) {
        eventSink?.success(event)
    }

    private fun startWithConfig(ak: String, sk: String, token: String, userId: String, gameId: String) {
        val config = CloudGameConfig.Builder()
            .volcano_ak(ak)
            .volcano_sk(sk)
            .volcano_token(token)
            .userId(userId)
            .volcano_gameId(gameId)
            .build()

        // Target views come from the layout inflated in init, found through view, which is
        // container.
        Log.i(TAG, "Starting game with config: $config, activity: $activity, container: $container")
        CloudGameClient.getInstance().startGame(
            activity, view.findViewById(R.id.frameLayout),
            view.findViewById(R.id.flvirtualInputSuite),
            view.findViewById(R.id.flvirtualGamepad), 
            view.findViewById(R.id.flvirtualkeyboard),
            message, config, object : CloudGameCallback {
                override fun onGamePlaySuccess(
                    gameId: String,
                    reservedId: String,
                    roundId: String,
                    deviceId: String
                ) {
                    // Time is in seconds with a millisecond fraction, e.g. 1234567 ms becomes
                    // 1234.567.
                    val eventData: Map<String, Any?> = mapOf(
                        "type" to "first_frame_arrived",
                        "time" to System.currentTimeMillis() / 1000.0
                    )
                    sendEvent(eventData)
                    Log.i(TAG, "Game play success - first frame arrived")
                }

                override fun onGamePlayError(code: Int, message: String?) {
                    val eventData: Map<String, Any?> = mapOf(
                        "type" to "on_error",
                        "time" to System.currentTimeMillis() / 1000.0,
                        "err_code" to code,
                        "err_message" to (message ?: "Unknown error")
                    )
                    sendEvent(eventData)
                    Log.e(TAG, "Game play error: code=$code, message=$message")
                }

                override fun onExit() {
                    val eventData: Map<String, Any?> = mapOf(
                        "type" to "on_exit",
                        "time" to System.currentTimeMillis() / 1000.0
                    )
                    sendEvent(eventData)
                    Log.i(TAG, "Game exited")
                }

                override fun onDetectDelay(delay: Long) {}

                // Messages from the game are forwarded as raw text; null ones are dropped.
                override fun onMessage(msg: String?) {
                    msg?.let { 
                        sendEvent(it)
                        Log.i(TAG, "Received message: $it")
                    }
                }

                override fun onVirtualConfigChanged(
                    virtualInputSuiteConfig: String?,
                    virtualGamepadConfig: String?
                ) {
                }
            }
        )

        // Runs after startGame, so a positive enableHandle shows the virtual gamepad; zero or a
        // negative value leaves visibility to the client.
        if (creationParams["enableHandle"] as Int > 0) {
            CloudGameClient.getInstance().switchVirtualGamepadVisible(true)
        }
    }

    private fun setKeyboardState(enable: Boolean) {
        CloudGameClient.getInstance().switchVirtualKeyboard(enable)
        CloudGameClient.getInstance()
    }

    private fun setGamepadState(enable: Boolean) {
        CloudGameClient.getInstance().switchVirtualGamepadVisible(enable)
    }

    private fun setVideoStreamProfileId(id: Int) {
        CloudGameClient.getInstance().switchVideoStreamProfileId(id)
    }
}
