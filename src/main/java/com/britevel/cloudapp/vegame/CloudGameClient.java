/*
 * Drives a single cloud game session through a process-wide singleton. init prepares the
 * VeGameEngine with the Application. startGame builds a GamePlayConfig from CloudGameConfig,
 * creates the virtual input suite, gamepad and keyboard in their containers, registers a new
 * message controller and starts the engine with a CloudGamePlayListener. The engine, controls,
 * message controller and callback are held in fields that every later call shares. The switch,
 * edit, bitrate and sendMsg methods act on whatever the latest startGame set up, and do nothing
 * while those fields are still null. stopGame and onDestroy stop the engine and release the
 * controls.
 */
package com.britevel.cloudapp.vegame;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.volcengine.cloudgame.GamePlayConfig;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.keyboard.VeVirtualKeyboard;
import com.volcengine.vegame.virtualinputsuite.BaseVirtualService;
import com.volcengine.vegame.virtualinputsuite.VirtualGamepad;
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuite;
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuiteKt;

import java.util.Objects;

/**
 * 云游戏客户端
 */
public final class CloudGameClient {
    private static final String TAG = "game_cloud";
    private VeGameEngine veGameEngine;
    private VirtualInputSuite virtualInputSuite;
    private VirtualGamepad virtualGamepad;
    private VeVirtualKeyboard virtualKeyboard;
    private CloudGameMessageController messageController;
    /**
     * Created lazily by getInstance; because the accessor is synchronized, two threads cannot each
     * create their own client.
     */
    private static CloudGameClient instance;
    /**
     * Replaced at the start of every startGame, even when validation then fails; the edit
     * listeners read this field when they fire, so they report to the most recent caller.
     */
    private CloudGameCallback cloudCallback;
    /**
     * Private, so getInstance is the only way to obtain a client.
     */
    private CloudGameClient() {
    }

    public static synchronized CloudGameClient getInstance() {
        if (instance == null) {
            instance = new CloudGameClient();
        }
        return instance;
    }

    /**
     * 初始化时调用
     *
     * @param context
     * @param sdkDebug
     */
    public void init(Application context, boolean sdkDebug) {
        // Prepares the shared engine singleton with the Application context; startGame later
        // fetches this same singleton rather than creating its own.
        VeGameEngine.getInstance().prepare(context);
        VeGameEngine.setDebug(sdkDebug);

        // This listener only logs; it is separate from the per-session message controller that
        // startGame registers.
        VeGameEngine.getInstance().addCloudCoreManagerListener(new ICloudCoreManagerStatusListener() {
            @Override
            public void onPrepared() {
                // CloudCore初始化完成
                if (VeGameEngine.getInstance().getStatus() == 2) {
                    // Logged only when getStatus() returns 2; any other status passes silently.
                    Log.d(TAG, "VeGameEngine SDK initialed successful.");
                }
            }

            @Override
            public void onInitialed() {

            }
        });
    }



    /**
     * startGame
     *
     * @param activity
     * @param flCloudContainer
     * @param virtualInputSuiteContainer
     * @param gamePadContainer
     * @param virtualKeyboardContainer
     * @param msgJson
     * @param gameCloudConfig
     * @param callback
     */
    public synchronized void startGame(Activity activity, FrameLayout flCloudContainer, FrameLayout virtualInputSuiteContainer,
                      FrameLayout gamePadContainer, FrameLayout virtualKeyboardContainer, String msgJson, CloudGameConfig gameCloudConfig,
                      CloudGameCallback callback) {
        // Stored before validation so that the catch below can report the failure through it.
        this.cloudCallback = callback;
        // requireNonNull throws on the first null argument, and the catch turns that into an
        // INVALID_PARAMS callback and an early return; the containers and the callback are not
        // checked here.
        try {
            Objects.requireNonNull(activity, "activity");
            Objects.requireNonNull(gameCloudConfig, "gameCloudConfig");
            Objects.requireNonNull(msgJson, "msgJson");

        } catch (NullPointerException ne) {
            if(cloudCallback != null){
                cloudCallback.onGamePlayError(CloudGameError.INVALID_PARAMS,"参数错误");
            }
            return;
        }

        // userId is used both as the user id and as the round id. Fixed settings: stream profile
        // 19, local keyboard enabled, idle reminder 2 * 60 = 120 and auto recycle 2 * 60 * 60 =
        // 7200, in the units the SDK builder expects.
        GamePlayConfig gameConfig = new GamePlayConfig.Builder()
                .userId(gameCloudConfig.getUserId())
                .ak(gameCloudConfig.getVolcano_ak())
                .sk(gameCloudConfig.getVolcano_sk())
                .token(gameCloudConfig.getVolcano_token())
                .container(flCloudContainer)
                .roundId(gameCloudConfig.getUserId())
                .gameId(gameCloudConfig.getVolcano_gameId())
                .videoStreamProfileId(19)
                .enableLocalKeyboard(true)
                .streamListener(new CloudStreamListener(activity,callback))
                .idleReminderDuration(2 * 60)
                .autoRecycleTime(2 * 60 * 60)
                .build();


        veGameEngine = VeGameEngine.getInstance();
        if (veGameEngine == null && callback != null ) {
            callback.onGamePlayError(CloudGameError.ENGINE_INIT_FAILED,"Build veGameEngine fail");
            return;
        }
        // A new suite is created on each start; a saved config is applied only if
        // TextUtils.isEmpty is false, so null or "" leaves the suite at its defaults.
        virtualInputSuite = VirtualInputSuiteKt.createVirtualInputSuite(virtualInputSuiteContainer);
        if (virtualInputSuite != null) {
            if (!TextUtils.isEmpty(gameCloudConfig.getVirtualInputSuiteConfig())) {
                virtualInputSuite.setConfig(gameCloudConfig.getVirtualInputSuiteConfig());
            }
        }


        // Same rule as the suite: the gamepad config is applied only when it is non-empty.
        virtualGamepad = VirtualInputSuiteKt.createVirtualGamepad(gamePadContainer);
        if (virtualGamepad != null) {
            if (!TextUtils.isEmpty(gameCloudConfig.getVirtualGamepadConfig())) {
                virtualGamepad.setConfig(gameCloudConfig.getVirtualGamepadConfig());
            }
        }
        // The keyboard is a shared instance: prepare builds it in this container unless an earlier
        // start's keyboard has not been released yet.
        virtualKeyboard = VeVirtualKeyboard.getInstance();
        virtualKeyboard.prepare(virtualKeyboardContainer);
        // Each virtual key press is forwarded as keyCode and action to the engine's IO device
        // manager, which is looked up at press time; presses are dropped while it is null.
        virtualKeyboard.setListener((keyCode, action) -> {
            IODeviceManager ioDM = VeGameEngine.getInstance().getIODeviceManager();
            if (ioDM != null) {
                ioDM.sendKeyboardKey(keyCode, action);
            }
        });
        // Removes the previous session's controller before adding the new one, so that repeated
        // starts do not leave old controllers sending their msgJson or reporting messages.
        if (messageController != null && veGameEngine != null) {
            veGameEngine.removeCloudCoreManagerListener(messageController);
        }
        // The controller keeps msgJson and sends it when the remote side comes online.
        messageController = new CloudGameMessageController(veGameEngine,activity,msgJson,callback);
        veGameEngine.addCloudCoreManagerListener(messageController);
        if (veGameEngine != null) {
            // The play listener receives the same suite and gamepad, and connects them to engine
            // services once play succeeds.
            veGameEngine.start(gameConfig,
                    new CloudGamePlayListener(veGameEngine,
                            activity,
                            flCloudContainer,
                            virtualInputSuite,
                            virtualGamepad,
                            callback));
            Log.d(TAG, "VeGameEngine start game success");
        }
    }

    /**
     * 切换显示虚拟按键
     *
     * @param visible
     */
    public void switchVirtualInputSuiteVisible(boolean visible) {
        // Showing the suite first hides the gamepad and a visible keyboard; hiding touches only
        // the suite. If no suite was created, the call does nothing, even when asked to hide.
        if (virtualInputSuite != null) {
            if (visible) { // 恢复虚拟键按显示状态
                // 隐藏摇杆和虚拟键盘
                if (virtualGamepad != null) {
                    virtualGamepad.hide();
                }
                if (virtualKeyboard != null && virtualKeyboard.isVisible()) {
                    virtualKeyboard.setVisible(false);
                }
                virtualInputSuite.show();
            } else {
                virtualInputSuite.hide();
            }
        }
    }

    /**
     * 切换显示摇杆
     *
     * @param checked
     */
    public void switchVirtualGamepadVisible(boolean checked) {
        // Does nothing when no gamepad exists; hiding leaves the other controls as they are.
        if (virtualGamepad != null) {
            if (checked) { // 摇杆设置为显示
                // 隐藏虚拟按键和虚拟键盘，保证仅有一种交互方式显示
                if (virtualInputSuite != null) {
                    virtualInputSuite.hide();
                }
                if (virtualKeyboard != null && virtualKeyboard.isVisible()) {
                    virtualKeyboard.setVisible(false);
                }
                virtualGamepad.show();
            } else {
                virtualGamepad.hide();
            }
        }
    }

    /**
     * 切换虚拟键盘
     *
     * @param checked
     */
    public void switchVirtualKeyboard(boolean checked) {
        // Unlike the other two switches, hiding the keyboard re-shows nothing, and showing it
        // hides the suite and gamepad whether or not they are visible.
        if (virtualKeyboard != null) {
            // 显示键盘时隐藏其他虚拟键
            if (checked) {
                if (virtualInputSuite != null) {
                    virtualInputSuite.hide();
                }
                if (virtualGamepad != null) {
                    virtualGamepad.hide();
                }
            }
            // 选中则显示键盘，未选中则隐藏
            virtualKeyboard.setVisible(checked);
        }
    }

    /**
     * 调出虚拟按键配置编辑UI
     */
    public void editVirtualInputSuite() {
        // Opens the SDK's edit UI. Save and reset both report the new suite config as the first
        // argument and null as the second, so the receiver can tell which control changed; cancel
        // reports nothing.
        if (virtualInputSuite != null) {
            virtualInputSuite.startEdit(new BaseVirtualService.EditListener() {
                @Override
                public void onSave(String config) {
                    if( cloudCallback != null ) {
                        cloudCallback.onVirtualConfigChanged(config,null);
                    }
                }

                @Override
                public void onReset(String config) {
                    if( cloudCallback != null ) {
                        cloudCallback.onVirtualConfigChanged(config,null);
                    }

                }

                @Override
                public void onCancel(String config) {

                }
            });
        }
    }

    /**
     * 调出摇杆配置UI
     */
    public void editVirtualGamepad() {
        // Mirrors editVirtualInputSuite, but the gamepad config arrives as the second argument and
        // the first is null.
        if (virtualGamepad != null) {
            virtualGamepad.startEdit(new BaseVirtualService.EditListener() {
                @Override
                public void onSave(String config) {
                    if( cloudCallback != null ) {
                        cloudCallback.onVirtualConfigChanged(null,config);
                    }
                }

                @Override
                public void onReset(String config) {
                    if( cloudCallback != null ) {
                        cloudCallback.onVirtualConfigChanged(null,config);
                    }
                }

                @Override
                public void onCancel(String config) {

                }
            });
        }
    }

    /**
     * 关闭游戏
     */
    public synchronized void stopGame() {
        // Stops the engine and releases all three controls; the fields keep their references until
        // the next startGame replaces them.
        if(veGameEngine != null){
            veGameEngine.stop();
        }
        if (virtualInputSuite != null) {
            virtualInputSuite.release();
        }
        if(virtualGamepad != null ){
            virtualGamepad.release();
        }
        if(virtualKeyboard != null){
            virtualKeyboard.release();
        }
    }

    /**
     * Uses the engine singleton directly rather than the field, so the orientation is passed on
     * even before startGame; newConfig must not be null.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig " + newConfig.orientation);
        VeGameEngine.getInstance().rotate(newConfig.orientation);
    }

    /**
     * onResume时调用
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        // Hides navigation through Utils, resumes the engine if a session was started, and keeps
        // the screen on while in the foreground; onPause clears that flag again.
        Log.d(TAG, "CloudGameClient onResume");
        Utils.hideNavigation(activity.getWindow());
        if(veGameEngine != null){
            veGameEngine.resume();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * onPause时调用
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        // Pauses the engine only if startGame has set it, then lets the screen turn off as usual.
        Log.d(TAG, "CloudGameClient onPause");
        if(veGameEngine != null){
            veGameEngine.pause();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Stops the engine and releases the suite and gamepad but, unlike stopGame, not the
        // keyboard.
        Log.d(TAG, "CloudGameClient onDestroy");
        if (veGameEngine != null) {
            veGameEngine.stop();
        }
        if (virtualInputSuite != null) {
            virtualInputSuite.release();
        }
        if(virtualGamepad != null ){
            virtualGamepad.release();
        }
    }

    /**
     * 切换码率
     *
     * @param gear
     */
    public void switchVideoStreamProfileId(int gear) {
        // gear is passed unchanged to the clarity service as the profile id; startGame starts at
        // profile 19. Does nothing before any start.
        Log.d(TAG, "CloudGameClient switchVideoStreamProfileId");
        if (veGameEngine != null) {
            veGameEngine.getClarityService().switchVideoStreamProfileId(gear);
        }
    }

    /**
     * send message
     *
     * @param msgJson
     */
    public void sendMsg(String msgJson) {
        // Dropped without notice before the first startGame, because no controller exists yet.
        Log.d(TAG, "CloudGameClient sendMsg");
        if(messageController != null){
            messageController.sendMsg(msgJson);
        }
    }
}
