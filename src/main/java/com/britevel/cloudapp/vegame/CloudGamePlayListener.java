/*
 * Handles the SDK's play events for one session started by CloudGameClient. On play success it
 * reports the ids to the callback and makes the video container visible. It then attaches the
 * input suite to the IO device manager and the gamepad to the gamepad service. Single touches on
 * the suite become absolute mouse moves and mouse key events. Errors go to the callback, and each
 * network drop or recovery shows one toast. The remaining events only log or defer to
 * GamePlayHandler.
 */
package com.britevel.cloudapp.vegame;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.volcengine.cloudcore.common.mode.QueueInfo;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.StreamProfileChangeCallBack;
import com.volcengine.cloudphone.apiservice.outinterface.GamePlayHandler;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.vegame.virtualinputsuite.BaseVirtualService;
import com.volcengine.vegame.virtualinputsuite.VirtualGamepad;
import com.volcengine.vegame.virtualinputsuite.VirtualInputSuite;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent;

import java.util.List;
import java.util.Map;

public class CloudGamePlayListener extends GamePlayHandler {

    private static final String TAG = "game_cloud";
    private VeGameEngine veGameEngine;
    private Activity activity;
    private VirtualInputSuite virtualInputSuite;
    private FrameLayout frameLayout;
    private VirtualGamepad virtualGamepad;
    private boolean networkOK = true;
    private CloudGameCallback cloudCallback;

    public CloudGamePlayListener(VeGameEngine veGameEngine,
                                 Activity activity,
                                 FrameLayout frameLayout,
                                 VirtualInputSuite virtualInputSuite,
                                 VirtualGamepad virtualGamepad,
                                 CloudGameCallback cloudCallback) {
        this.veGameEngine = veGameEngine;
        this.activity = activity;
        this.cloudCallback = cloudCallback;
        this.virtualInputSuite = virtualInputSuite;
        this.virtualGamepad = virtualGamepad;
        this.frameLayout = frameLayout;

    }

    @Override
    public void onPlaySuccess(String roundId, int clarityId, Map<String, String> map, String appId,String reservedEnvironmentId) {
        Log.d(TAG, "roundId:" + roundId + "，clarityId:" + clarityId + "，gameId:" + appId + " ，reservedId:"+reservedEnvironmentId);

        // The device id is read from the engine singleton at the moment of success.
        String deviceId = VeGameEngine.getInstance().getDeviceId();

        if(cloudCallback != null){
            // The argument order differs from the handler's: appId becomes volcGameId,
            // reservedEnvironmentId becomes reservedId, and roundId becomes sessionId.
            cloudCallback.onGamePlaySuccess(appId,reservedEnvironmentId,roundId,deviceId);
        }
        // The container is made visible here, after play has started.
        frameLayout.setVisibility(View.VISIBLE);
        // Both calls use the controls that startGame passed into the constructor.
        setVirtualInputSuite();
        setVirtualGamepad();
    }


    private void setVirtualGamepad() {
        GamePadService gamePadService = VeGameEngine.getInstance().getGamePadService();
        // Gives the gamepad the engine's gamepad service so that its input reaches the game;
        // showing it is left to the client's switch.
        virtualGamepad.setService(gamePadService);
    }


    private void setVirtualInputSuite() {
        // The suite is shown and touch-to-mouse conversion is enabled before the proxy touch
        // listener below is installed.
        virtualInputSuite.setService(VeGameEngine.getInstance().getIODeviceManager());
        virtualInputSuite.show();
        virtualInputSuite.enableTouchConvertMouse(true);
        // The manager is captured once here, so every later touch uses this instance.
        IODeviceManager ioDeviceManager = VeGameEngine.getInstance().getIODeviceManager();
        BaseVirtualService.VideoTouchListener videoListener = new BaseVirtualService.VideoTouchListener() {


            @Override
            public void onTouch(List<? extends BriefMotionEvent> briefEvents, MotionEvent originalEvent) {
                Log.d(TAG, "VirtualInputSuite briefEvents" + briefEvents);
                // Only single-pointer batches are handled; batches with several events are
                // dropped. Coordinates are scaled by 65535, for example x = 0.5 gives (int)(0.5 *
                // 65535) = 32767.
                if (briefEvents.size() == 1) {
                    BriefMotionEvent event = briefEvents.get(0);
                    switch (event.action) {
                        case MotionEvent.ACTION_DOWN:
                            // DOWN moves the pointer, sends sendInputMouseKey(1, 0), then falls
                            // through to MOVE, so the same position is sent twice.
                            ioDeviceManager.sendInputMouseMove((int) (event.x * 65535), (int) (event.y * 65535), 0, 0);
                            ioDeviceManager.sendInputMouseKey(1, 0);
                            // 按下后继续发送一次移动
                        case MotionEvent.ACTION_MOVE: // 鼠标模式按键逻辑，交互可参考触屏逻辑处理
                            ioDeviceManager.sendInputMouseMove((int) (event.x * 65535), (int) (event.y * 65535), 0, 0);
                            break;
                        case MotionEvent.ACTION_UP:
                            // UP sends key 1 with action 1 and no final move; any other action
                            // sends nothing.
                            ioDeviceManager.sendInputMouseKey(1, 1);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        virtualInputSuite.setProxyTouchListener(videoListener);
    }
    @Override
    public void onError(int code, String message) {
        // Calls the base handler first, then forwards the SDK code unchanged, so callback codes
        // mix SDK values with CloudGameError values.
        super.onError(code, message);
        Log.d(TAG, "onError " + code + "，" + message);

        if(cloudCallback != null){
            cloudCallback.onGamePlayError(code,message);
        }
    }

    @Override
    public void onWarning(int code, String message) {
        super.onWarning(code, message);
        Log.d(TAG, "onWarning " + code + "，" + message);
    }

    @Override
    public void onNetworkChanged(int state) {
        Log.d(TAG, "onNetworkChanged " + state);
        // networkOK starts as true and changes only on a transition, so repeated identical states
        // show no toast; state 0 is treated as disconnected, and any other value as connected.
        if (state == 0) {
            if (networkOK) {
                networkOK = false;
                Toast.makeText(this.activity, "网络连接已断开", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!networkOK) {
                networkOK = true;
                Toast.makeText(this.activity, "网络连接已恢复", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onServiceInit() {
        Log.d(TAG,"onServiceInit");
        // The clarity listener only logs the results of profile changes and any errors.
        veGameEngine.getClarityService().setStreamProfileChangeListener(new StreamProfileChangeCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "StreamProfileChangeListener onError " + code + "," + msg);
            }

            @Override
            public void onVideoStreamProfileChange(boolean success, int profileFrom, int profileTo) {
                Log.d(TAG, "StreamProfileChangeListener onVideoStreamProfileChange " + success + ",from["+profileFrom+"],current["+profileTo+"]");
            }
        });
    }


    /**
     * Queue events are left to GamePlayHandler's own handling.
     */
    @Override
    public void onQueueUpdate(List<QueueInfo> queueInfos) {
        super.onQueueUpdate(queueInfos);
    }


    @Override
    public void onQueueSuccessAndStart(int lineQueueId) {
        super.onQueueSuccessAndStart(lineQueueId);
    }


}
