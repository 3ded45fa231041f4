/*
 * Exercises the PodControlService and GamePodControlService calls of a running session, checking
 * that requests reach the Pod and that its answers come back to listeners. Game sessions come from
 * GameSession.play and carry protobuf messages, which the pod records and receivedOf reads back by
 * type. Phone sessions come from playPhone and use the phone's JSON path. Each listener callback
 * appends one line to the shared heard list, either through Heard or through an inline lambda.
 * Tests poll that list with GameSession.await because the answers come later. tearDown stops the
 * session so each test begins fresh.
 */
package com.volcengine.cloudcore.service.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.GamePodControlService;
import com.volcengine.cloudphone.apiservice.PodControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsgBusiness.BusinessAppManager;
import cg.protocol.CgProtocolMsgBusiness.BusinessKeepAliveTimeClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStreamChange;
import cg.protocol.CgProtocolMsgIo.InputKeyARM;
import standin.cloud.Pod;

/**
 * Pod control in a session on the stand-ins: each request reaches the pod and its answer the
 * listener. A game speaks protobuf; screenshots, screen records, the focused window and the
 * navigation bar are a cloud phone's (JSON), so those run in a phone's session.
 */
@RunWith(RobolectricTestRunner.class)
public class PodControlSessionTest {

    /**
     * A copy-on-write list, because callbacks append while the test thread polls and reads it.
     * Each entry is a space-separated line such as "set 0 10", and the awaits match these strings
     * exactly or by prefix.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        GameSession.stop();
    }

    @Test
    public void appsAndVolumeKeysReachThePod() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();
        // Launch and close are checked through the pod's foreground app: first the package name,
        // then the empty string.
        manager.launchApp("com.standin.other");
        GameSession.await(() -> "com.standin.other".equals(pod.foregroundApp()), "the app launched");
        manager.closeApp("com.standin.other");
        GameSession.await(() -> "".equals(pod.foregroundApp()), "the app closed");
        // The pod received two BusinessAppManager messages. Index 0 is the launch and index 1 the
        // close, whose action is checked here.
        assertEquals(BusinessAppManager.AppManagerAction.AppClose,
                pod.receivedOf(BusinessAppManager.class).get(1).getAction());

        manager.volumeUp();
        manager.volumeDown();
        // Each volume call produces a key-down and a key-up, so two calls make four InputKeyARM
        // messages. The expected key codes are up, up, down, down.
        GameSession.await(() -> pod.receivedOf(InputKeyARM.class).size() == 4, "two key presses");
        List<InputKeyARM> keys = pod.receivedOf(InputKeyARM.class);
        assertEquals(List.of(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN), keys.stream().map(InputKeyARM::getKeyCode).toList());
        // Only the first pair's actions are checked, and they must be down then up.
        assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), List.of(keys.get(0).getAction(),
                keys.get(1).getAction()));
    }

    @Test
    public void recycleTimeIdleReminderAndKeepAliveAnswersReachTheListeners() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        PodControlService control = GameSession.manager().getPodControlService();
        Heard listener = new Heard();
        // One Heard object serves both listeners. It logs "changed" for the recycle-time change
        // and "current" for the get answer.
        control.setAutoRecycleTimeListener(listener);
        control.setCountDownTimeListener(listener);

        // A return of 0 means the request was accepted. The per-call callback logs "set <result>
        // <minute>", so the expected line is "set 0 10".
        assertEquals(0, control.setAutoRecycleTime(10, (result, minute) -> heard.add("set " + result + " " + minute)));
        GameSession.await(() -> heard.contains("set 0 10"), "the set result");
        assertEquals(0, control.getAutoRecycleTime((result, minute) -> heard.add("get " + result + " " + minute)));
        GameSession.await(() -> heard.contains("get 0 10"), "the current recycle time");
        // Besides the per-call callbacks, the registered listener also heard the change and the
        // current value, each with result 0 and 10 minutes.
        assertTrue(heard.contains("changed 0 10") && heard.contains("current 0 10"));

        control.setIdleReminderDuration(3);
        // The set answer comes through onIdleReminderDuration as "reminder 0 3". The get answer
        // below comes through onResponseIdleReminderDuration as "reminder now 0 3".
        GameSession.await(() -> heard.contains("reminder 0 3"), "the reminder's set result");
        control.requestIdleReminderDuration();
        GameSession.await(() -> heard.contains("reminder now 0 3"), "the reminder's duration");
        control.resetIdleReminderDuration();
        // The reset answer reports status 1, unlike the 0 results above.
        GameSession.await(() -> heard.contains("reset 1"), "the countdown reset");
        // The pod pushes a countdown of 30 on its own, and it arrives through onIdleRemindNotify.
        pod.remindIdle(30);
        GameSession.await(() -> heard.contains("remind 30"), "the pod's countdown");

        // In a game, the idle time goes to the pod as a BusinessKeepAliveTimeClient message whose
        // duration is the 45 seconds given.
        assertEquals(0, control.setIdleTime(45));
        GameSession.await(() -> !pod.receivedOf(BusinessKeepAliveTimeClient.class).isEmpty(), "the keep-alive time");
        assertEquals(45, pod.receivedOf(BusinessKeepAliveTimeClient.class).get(0).getDurationSeconds());
        // Each negative value is refused at once with -2. setAutoRecycleTime is called here
        // through its one-argument form, with no callback.
        assertEquals("negative times are refused", List.of(-2, -2, -2),
                List.of(control.setAutoRecycleTime(-1), control.setIdleTime(-1), control.setIdleReminderDuration(-2)));
    }

    @Test
    public void profilePathsAndBackgroundSwitchAnswersReachTheListeners() throws Exception {
        Player player = new Player();
        GameSession.play(player, new Stream());
        PodControlService control = GameSession.manager().getPodControlService();
        Heard listener = new Heard();
        control.setUserProfilePathListener(listener);
        control.setBackgroundSwitchListener(listener);

        control.setUserProfilePath(List.of("/data/save", "/data/config"));
        // The set answer comes through the onResult(boolean, int) overload, which logs only the
        // success flag.
        GameSession.await(() -> heard.contains("paths set true"), "the paths' set result");
        control.getUserProfilePath(listener);
        // The get answer logs the list's toString, so the expected line must match the order and
        // the brackets exactly.
        GameSession.await(() -> heard.contains("paths [/data/save, /data/config]"), "the pod's paths");

        control.switchBackground(true);
        GameSession.await(() -> heard.contains("background true"), "the switch to the background");
        // A second switch to the background is not echoed to the listener. It appears only as a
        // warning code on the player, so just two "background" lines are counted at the end.
        control.switchBackground(true);
        GameSession.await(() -> player.warnings.contains(ErrorCode.WARNING_LOCAL_ALREADY_SET_BACKGROUND.first),
                "a second switch is only a warning");
        control.switchBackground(false);
        GameSession.await(() -> heard.contains("background false"), "the switch to the foreground");
        assertEquals(2, heard.stream().filter(h -> h.startsWith("background")).count());
    }

    @Test
    public void aGameInAfkModeStopsThePodsStreamWhilePaused() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        GamePodControlService game = GameSession.manager().getGamePodControlService();
        // The game listener logs the mode and then the result, so "mode 1 0" is mode 1 with result
        // 0.
        game.setListener((mode, result) -> heard.add("mode " + mode + " " + result));
        game.setSessionMode(1);
        GameSession.await(() -> heard.contains("mode 1 0"), "the pod's session mode");
        assertEquals(1, game.getSessionMode());

        // With session mode 1 set, pause and resume each send a BusinessPodStreamChange. Their
        // status values are checked in order as 1 then 0.
        VeGameEngine.getInstance().pause();
        VeGameEngine.getInstance().resume();
        GameSession.await(() -> pod.receivedOf(BusinessPodStreamChange.class).size() == 2, "stream stop and push");
        assertEquals(List.of(1, 0), pod.receivedOf(BusinessPodStreamChange.class).stream()
                .map(c -> c.getStatus().getValue()).toList());
    }

    @Test
    public void aPhonesScreenshotRecordFocusedWindowNavBarAndIdleTimeAnswersReachTheListeners() {
        // playPhone returns the phone's manager itself, so its control service comes from that
        // manager and not from GameSession.manager().
        CloudManagerImpl phone = GameSession.playPhone(new Player(), new Stream());
        PodControlService control = phone.getPodControlService();
        Heard listener = new Heard();
        control.setScreenShotListener(listener);
        control.setScreenRecordListener(listener);
        control.setFocusedWindowAppListener(listener);
        control.setNavBarStatusChangeListener(listener);
        control.setIdleTimeListener(listener);

        // The launch sets the app that the pod then reports as focused. The answer is logged as
        // code, package and message.
        phone.launchApp("com.standin.other");
        control.getFocusedWindowApp();
        GameSession.await(() -> heard.contains("focused 0 com.standin.other success"), "the focused app");

        assertEquals(0, control.screenShot());
        // Only the code and the /sdcard/ prefix of the save path are checked.
        GameSession.await(() -> heard.stream().anyMatch(h -> h.startsWith("screenshot 0 /sdcard/")), "the screenshot");

        assertEquals(0, control.startRecording(10));
        // As these awaits read the status, 2 marks a started recording and 1 a saved one, the
        // latter with its file path.
        GameSession.await(() -> heard.stream().anyMatch(h -> h.startsWith("record 2 ")), "the recording started");
        control.stopRecording();
        GameSession.await(() -> heard.contains("record 1 /sdcard/Movies/record.mp4"), "the recording saved");
        // A recording of 0 seconds is refused with -2.
        assertEquals(-2, control.startRecording(0));

        control.setNavBarStatus(0);
        GameSession.await(() -> heard.contains("navbar 0 0"), "the navigation bar hidden");
        // The list is cleared so the next await can only be met by the getNavBarStatus answer, not
        // by the earlier setNavBarStatus one that logged the same line.
        heard.clear();
        control.getNavBarStatus();
        GameSession.await(() -> heard.contains("navbar 0 0"), "the navigation bar's status");
        // A navigation-bar status of 2 is refused with -1.
        assertEquals(-1, control.setNavBarStatus(2));

        control.setIdleTime(30);
        GameSession.await(() -> heard.contains("idle set 0 30"), "the keep-alive time set");
        control.getIdleTime();
        GameSession.await(() -> heard.contains("idle 0 30"), "the keep-alive time");
    }

    @Test
    public void aPhonesRecycleTimeProfilePathsAndBackgroundSwitchGoAsJson() {
        PodControlService control = GameSession.playPhone(new Player(), new Stream()).getPodControlService();
        Heard listener = new Heard();
        control.setUserProfilePathListener(listener);
        control.setBackgroundSwitchListener(listener);

        // On a phone, the recycle time, profile paths and background switch go as JSON, yet they
        // reach the same listeners with the same lines as in the game test.
        control.setAutoRecycleTime(10, (result, minute) -> heard.add("set " + result + " " + minute));
        GameSession.await(() -> heard.contains("set 0 10"), "the set result");
        control.setUserProfilePath(List.of("/data/save"));
        GameSession.await(() -> heard.contains("paths set true"), "the paths' set result");
        control.getUserProfilePath(listener);
        GameSession.await(() -> heard.contains("paths [/data/save]"), "the pod's paths");
        control.switchBackground(true);
        GameSession.await(() -> heard.contains("background true"), "the switch to the background");
    }

    @Test
    public void aGameRefusesThePhonesTools() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        PodControlService control = GameSession.manager().getPodControlService();
        // The count of everything the pod has received is taken before the calls. In a game, each
        // phone-only call returns -1, and after drain the count must be unchanged, so none of them
        // sent anything.
        int before = pod.received().size();
        assertEquals(List.of(-1, -1, -1, -1), List.of(control.screenShot(), control.startRecording(10),
                control.getFocusedWindowApp(), control.setNavBarStatus(0)));
        pod.drain();
        assertEquals(before, pod.received().size());
    }

    /** Records what the listeners hear, one line each. */
    private final class Heard implements PodControlService.AutoRecycleTimeListener,
            PodControlService.IdleReminderDurationListener, PodControlService.IdleTimeListener,
            PodControlService.UserProfilePathListener, PodControlService.GetUserProfilePathListener,
            PodControlService.BackgroundSwitchListener, PodControlService.ScreenShotListener,
            PodControlService.ScreenRecordListener, PodControlService.FocusedWindowAppListener,
            PodControlService.NavBarStatusChangeListener {

        @Override
        public void onAutoRecycleTimeChanged(String uid, int result, int minute) {
            heard.add("changed " + result + " " + minute);
        }

        @Override
        public void onGetAutoRecycleTime(int result, int minute) {
            heard.add("current " + result + " " + minute);
        }

        @Override
        public void onIdleReminderDuration(int result, int duration) {
            heard.add("reminder " + result + " " + duration);
        }

        @Override
        public void onResponseIdleReminderDuration(int result, int duration) {
            heard.add("reminder now " + result + " " + duration);
        }

        @Override
        public void onIdleRemindNotify(int countDown) {
            heard.add("remind " + countDown);
        }

        @Override
        public void onResetIdleReminderDuration(int status) {
            heard.add("reset " + status);
        }

        /**
         * Logged as "idle set" so the change answer stays distinct from the get answer, which
         * onGetIdleTime logs as "idle".
         */
        @Override
        public void onIdleTimeChanged(String uid, int result, int idleTime) {
            heard.add("idle set " + result + " " + idleTime);
        }

        @Override
        public void onGetIdleTime(int result, int idleTime) {
            heard.add("idle " + result + " " + idleTime);
        }

        /**
         * One of three onResult overloads Heard implements. This one logs only the success flag of
         * setting the profile paths; the type is dropped.
         */
        @Override
        public void onResult(boolean success, int type) {
            heard.add("paths set " + success);
        }

        /**
         * The onResult overload that takes a list logs the pod's profile paths through the list's
         * toString.
         */
        @Override
        public void onResult(List<String> pathList) {
            heard.add("paths " + pathList);
        }

        @Override
        public void onBackgroundSwitched(boolean isBackground) {
            heard.add("background " + isBackground);
        }

        @Override
        public void onScreenShot(int code, String savePath, String downloadUrl, String msg) {
            heard.add("screenshot " + code + " " + savePath);
        }

        @Override
        public void onRecordingStatus(int status, String savePath, String downloadUrl, String msg) {
            heard.add("record " + status + " " + savePath);
        }

        /**
         * The onResult overload that takes a code, a package and a message logs all three, for the
         * getFocusedWindowApp answer.
         */
        @Override
        public void onResult(int code, String packageName, String msg) {
            heard.add("focused " + code + " " + packageName + " " + msg);
        }

        /**
         * Unprompted focus changes are not logged, so only the answer to getFocusedWindowApp
         * appears in heard.
         */
        @Override
        public void onFocusedWindowAppChanged(String packageName) {
        }

        @Override
        public void onNavBarStatus(int status, int reason) {
            heard.add("navbar " + status + " " + reason);
        }
    }
}
