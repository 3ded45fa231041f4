/*
 * Declares per-display control for a pod that exposes several video streams. Every stream-level
 * call takes the String streamId that also keys each listener callback, so an app with several
 * displays routes events by that id. Audio is organised separately into int audio zones, each
 * bound to a stream id and queried for its focused app. Calls that ask for a package name or
 * stream id return only an int; the names themselves appear in the matching listener's onResult,
 * onGetResult or change callbacks.
 */
package com.volcengine.cloudphone.apiservice;

import android.view.MotionEvent;

import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.base.VeAudioFrame;
import com.volcengine.cloudphone.base.VeDisplay;

/**
 * The streams of a multi-display pod, each by its stream id: subscribe, pause, mute, rotate, input
 * and apps per stream, and the audio zones the streams play in.
 */
public interface MultiMediaStreamService {
    int rotate(String streamId, int direction);

    boolean isMainScreen(String streamId);

    void setInterceptTouchEvent(String streamId, boolean isIntercept);

    boolean isInterceptTouchEvent(String streamId);

    /**
     * Binds the stream with this id to the given VeDisplay. The next overload adds a StreamType,
     * the same enum that CloudConfig defaults to BOTH.
     */
    void subscribeStream(String streamId, VeDisplay display);

    void subscribeStream(String streamId, VeDisplay display, StreamType streamType);

    void unsubscribeStream(String streamId);

    /**
     * Takes a StreamType as well, matching the three-argument subscribeStream.
     */
    void unsubscribeStream(String streamId, StreamType streamType);

    void pauseStream(String streamId);

    void resumeStream(String streamId);

    void setMultiAudioPlaybackStatus(boolean enable);

    void enableExternalAudioPlayback(boolean enable);

    void setMultiStreamListener(MultiStreamListener listener);

    void setMultiScreenStateListener(MultiScreenStateListener listener);

    /**
     * Mute state is kept per stream and per medium: each mute setter has a boolean getter for the
     * same streamId.
     */
    void muteVideo(String streamId, boolean mute);

    boolean isVideoMuted(String streamId);

    void muteAudio(String streamId, boolean mute);

    boolean isAudioMuted(String streamId);

    int switchVideoStreamProfileId(String streamId, int streamProfileId);

    /**
     * Returns an int; the package name is a String in MultiFocusedWindowAppListener.onResult,
     * which also names the streamId.
     */
    int getFocusedWindowApp(String streamId);

    void setMultiFocusedWindowAppListener(MultiFocusedWindowAppListener listener);

    /**
     * Keyed by audio zone, not by stream; MultiAudioFocusAppListener.onResult carries the zone,
     * the stream id and the package name together.
     */
    int getAudioFocusApp(int audioZone);

    void setMultiAudioFocusAppListener(MultiAudioFocusAppListener listener);

    void setAppStateListener(AppStateListener listener);

    int sendKeyEvent(String streamId, int keyCode);

    int sendKeyEvent(String streamId, int keyCode, int eventType);

    int sendMotionEvent(String streamId, MotionEvent event);

    /**
     * Sends a single action at one (x, y) point when no MotionEvent object is at hand.
     */
    int sendMotionEvent(String streamId, int action, float x, float y);

    int launchApp(String streamId, String appPackageName);

    int closeApp(String streamId, String appPackageName);

    void setAudioZoneListener(AudioZoneListener listener);

    /**
     * Binds an int audio zone to a String stream id. getStreamForAudioZone returns only an int,
     * and the stream id comes in AudioZoneListener.onGetResult.
     */
    int setStreamForAudioZone(int audioZone, String streamId);

    int getStreamForAudioZone(int audioZone);

    interface MultiStreamListener {
        void onPlaySuccess(String streamId, int videoStreamProfileId, String extra);

        void onStreamError(int code, String msg);

        void onStreamStats(String streamId, StreamStats stats);

        void onFirstRemoteVideoFrame(String streamId);

        void onFirstAudioFrame(String streamId);

        void onRotate(String streamId, int rotation);

        void onNetworkQuality(String streamId, int quality);

        void onReceivedRemoteAudioFrame(String streamId, VeAudioFrame frame);
    }

    interface MultiScreenStateListener {
        void onScreenStateChanged(String streamId, ScreenState state);
    }

    /**
     * Immutable snapshot of one stream's screen: a package name and the navigation bar and status
     * bar statuses as ints.
     */
    class ScreenState {
        public final String packageName;
        public final int navigationBarStatus;
        public final int statusBarStatus;

        public ScreenState(String packageName, int navigationBarStatus, int statusBarStatus) {
            this.packageName = packageName;
            this.navigationBarStatus = navigationBarStatus;
            this.statusBarStatus = statusBarStatus;
        }
    }

    /**
     * Reports a package moving from one stream id to another, with both ids given.
     */
    interface AppStateListener {
        void onAppDisplayIdChanged(String fromStreamId, String toStreamId, String packageName);
    }

    interface MultiFocusedWindowAppListener {
        void onResult(String streamId, int code, String packageName, String msg);

        void onFocusedWindowAppChanged(String streamId, String packageName);
    }

    interface MultiAudioFocusAppListener {
        void onResult(int audioZone, int result, String streamId, String packageName, String msg);

        void onAudioFocusAppChanged(int audioZone, String streamId, String packageName, int eventType);
    }

    interface AudioZoneListener {
        void onAudioZoneChanged(int audioZone, String streamId);

        void onSetResult(int audioZone, int code, String streamId, String msg);

        void onGetResult(int audioZone, int code, String streamId, String msg);
    }
}
