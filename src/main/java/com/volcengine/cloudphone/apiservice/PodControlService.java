/*
 * Groups its requests by feature, and each feature has a listener interface of its own that a
 * setXxxListener call installs. Several listeners split a change callback that carries a uid from
 * the answer to a get call. Auto-recycle time alone can also be set or read with a one-shot
 * callback passed to the call.
 */
package com.volcengine.cloudphone.apiservice;

import java.util.List;

/**
 * Control of the pod: idle and recycle times, profile paths, screenshots and recordings, the focused
 * app, the navigation bar, background switching, full screen, room state and shake events. Calls
 * return 0 when the request was sent.
 */
public interface PodControlService {
    /**
     * Takes a long, while getIdleTime returns an int and IdleTimeListener reports idleTime as an
     * int.
     */
    int setIdleTime(long minute);

    int getIdleTime();

    void setIdleTimeListener(IdleTimeListener listener);

    /**
     * The callback overloads hand a result to that call alone. AutoRecycleTimeListener is set once
     * and also has onAutoRecycleTimeChanged, which carries a uid.
     */
    int setAutoRecycleTime(int minute, SetAutoRecycleTimeCallback callback);

    int setAutoRecycleTime(int minute);

    int getAutoRecycleTime(GetAutoRecycleTimeCallback callback);

    int getAutoRecycleTime();

    void setAutoRecycleTimeListener(AutoRecycleTimeListener listener);

    int setIdleReminderDuration(int minute);

    int resetIdleReminderDuration();

    /**
     * Its by-name counterpart is IdleReminderDurationListener.onResponseIdleReminderDuration;
     * onIdleRemindNotify carries a countDown instead.
     */
    int requestIdleReminderDuration();

    /**
     * Installs an IdleReminderDurationListener, whose four callbacks match the three idle reminder
     * calls above plus onIdleRemindNotify.
     */
    void setCountDownTimeListener(IdleReminderDurationListener listener);

    /**
     * Sends a list of paths; getUserProfilePath returns only an int and hands the list to its
     * GetUserProfilePathListener.
     */
    int setUserProfilePath(List<String> pathList);

    int getUserProfilePath(GetUserProfilePathListener listener);

    void setUserProfilePathListener(UserProfilePathListener listener);

    int screenShot();

    int screenShot(boolean isSaveOnPod);

    void setScreenShotListener(ScreenShotListener listener);

    /**
     * recordTime is an int; ScreenRecordListener reports a status with savePath and downloadUrl.
     */
    int startRecording(int recordTime);

    int startRecording(int recordTime, boolean isSaveOnPod);

    int stopRecording();

    void setScreenRecordListener(ScreenRecordListener listener);

    int getFocusedWindowApp();

    void setFocusedWindowAppListener(FocusedWindowAppListener listener);

    int setNavBarStatus(int status);

    int getNavBarStatus();

    void setNavBarStatusChangeListener(NavBarStatusChangeListener listener);

    int switchBackground(boolean isBackground);

    void setBackgroundSwitchListener(BackgroundSwitchListener listener);

    void setFullScreenListener(FullScreenListener listener);

    int enableFullScreen(boolean enable);

    void setPodRoomStateListener(PodRoomStateListener listener);

    int sendShakeEventToRemote(int duration);

    void setShakeEventListener(ShakeEventListener listener);

    interface IdleTimeListener {
        void onIdleTimeChanged(String uid, int result, int idleTime);

        void onGetIdleTime(int result, int idleTime);
    }

    interface SetAutoRecycleTimeCallback {
        void onResult(int result, int minute);
    }

    interface GetAutoRecycleTimeCallback {
        void onResult(int result, int minute);
    }

    interface AutoRecycleTimeListener {
        void onAutoRecycleTimeChanged(String uid, int result, int minute);

        void onGetAutoRecycleTime(int result, int minute);
    }

    interface UserProfilePathListener {
        void onResult(boolean success, int type);
    }

    interface GetUserProfilePathListener {
        void onResult(List<String> pathList);
    }

    interface IdleReminderDurationListener {
        void onIdleReminderDuration(int result, int duration);

        void onResponseIdleReminderDuration(int result, int duration);

        void onIdleRemindNotify(int countDown);

        void onResetIdleReminderDuration(int status);
    }

    interface ScreenShotListener {
        void onScreenShot(int code, String savePath, String downloadUrl, String msg);
    }

    interface ScreenRecordListener {
        void onRecordingStatus(int status, String savePath, String downloadUrl, String msg);
    }

    interface FocusedWindowAppListener {
        void onResult(int code, String packageName, String msg);

        void onFocusedWindowAppChanged(String packageName);
    }

    interface NavBarStatusChangeListener {
        void onNavBarStatus(int status, int reason);
    }

    interface BackgroundSwitchListener {
        void onBackgroundSwitched(boolean isBackground);
    }

    interface FullScreenListener {
        void onFullScreenStateChanged(String uid, int width, int height);
    }

    /**
     * Reports pod type and room state as ints, together with a list of pod strings.
     */
    interface PodRoomStateListener {
        void onSyncPodRoomState(int podType, int roomState, List<String> podList);
    }

    interface ShakeEventListener {
        void onShakeResponse(int result, String info);
    }
}
