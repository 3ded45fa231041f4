/*
 * Declares the contract of one cloud session. play starts a session with a config and two
 * listeners. pause, resumePlay, stop and restart then move it along, and getStatus reports where
 * it is; the status values in the type comment are distinct powers of two. probeStart and
 * probeInterrupt run a network probe that takes its own config and listener. The feature services
 * of the session are reached through getters.
 */
package com.volcengine.common.innerapi;

import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.GameGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.GamePodControlService;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IFileChannelExt;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.IProbeNetworkListener;
import com.volcengine.cloudphone.apiservice.LocalInputManager;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.PCIMEService;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.SensorService;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.TouchEventService;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.VideoRenderModeManager;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.MultiUserService;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.cloudphone.gamepad.GamePadService;

/**
 * One cloud session: start, stop, pause and resume, and the services that ride on it.
 * Status: 1 constructing, 2 idle, 4 started, 8 playing, 16 paused.
 */
public interface CloudManager {
    int getServiceType();

    void play(CloudConfig config, IPlayerListener playerListener, IGamePlayerListener gamePlayerListener);

    void probeStart(CloudConfig config, IProbeNetworkListener probeNetworkListener);

    void probeInterrupt();

    void resetToken(String ak, String sk, String token);

    void resumePlay();

    void pause();

    /**
     * stop is the only lifecycle call with an argument, a boolean named user; pause, resumePlay
     * and restart take none.
     */
    void stop(boolean user);

    void restart();

    int getStatus();

    void rotate(int rotation);

    boolean isPlaying();

    /**
     * Audio, video and mic each pair a setter with a query: muteAudio with isAudioMuted, muteVideo
     * with isVideoMuted, and the mic calls with isOpenMic. This lets the state be read back after
     * it is set.
     */
    void muteAudio(boolean mute);

    boolean isAudioMuted();

    void muteVideo(boolean mute);

    boolean isVideoMuted();

    boolean isOpenMic();

    void launchApp(String appName);

    void closeApp(String appName);

    void turnOnMic();

    void turnOffMic();

    void enableMic(boolean enable);

    /**
     * Each sensor, the vibrator and the location service has its own boolean switch, each a
     * separate call.
     */
    void enableAccelSensor(boolean enable);

    void enableGyroscopeSensor(boolean enable);

    void enableGravitySensor(boolean enable);

    void enableOrientationSensor(boolean enable);

    void enableMagneticSensor(boolean enable);

    void enableVibrator(boolean enable);

    void enableLocationService(boolean enable);

    /**
     * The one-argument form carries only a key code, and the two-argument form adds an action.
     * Both return an int.
     */
    int sendKeyEvent(int keyCode);

    int sendKeyEvent(int action, int keyCode);

    void volumeUp();

    void volumeDown();

    /**
     * setInterceptTouchEvent and isInterceptTouch form a set-and-query pair for touch
     * interception.
     */
    void setInterceptTouchEvent(boolean isIntercept);

    boolean isInterceptTouch();

    String getDebugData();

    /**
     * Each getter from here to the end returns one service object of the type named in its
     * signature.
     */
    PodControlService getPodControlService();

    IMessageChannel getMessageChannel();

    IFileChannelExt getFileChannelExt();

    FileExchange getFileExchange();

    StreamProfileManager getClarityService();

    CameraManager getCameraManager();

    AudioService getAudioService();

    LocationService getLocationServiceImpl();

    GameGroundSwitchManager getGameGroundSwitchManager();

    AppGroundSwitchManager getAppGroundSwitchManager();

    VideoRenderModeManager getVideoRenderModeManager();

    IClipBoardServiceManager getClipBoardServiceManager();

    MultiUserService getMultiUserService();

    GamePadService getGamePadService();

    ICommonDataChannel getCommonDataChannel();

    MultiMediaStreamService getMultiMediaStreamService();

    LocalInputManager getInputMethodManager();

    PCIMEService getPCIMEService();

    IODeviceManager getIODeviceManager();

    TouchEventService getTouchEventService();

    GamePodControlService getGamePodControlService();

    UserService getUserService();

    SensorService getSensorService();
}
