/*
 * Checks that vibrator messages the pod sends as protobuf business messages reach the Android
 * vibrator, which Robolectric shadows. Each test starts a session with GameSession.play, pushes
 * BusinessVibrator messages through the vibrate helper, and then polls the ShadowVibrator with
 * GameSession.await rather than asserting at once. setUp runs GameSession.prepare before it looks
 * up the vibrator service through SDKContext. tearDown stops the engine so the next test starts
 * without a running session.
 */
package com.volcengine.cloudcore.service.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.common.SDKContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgBusiness.BusinessVibrator;
import cg.protocol.CgProtocolMsgBusiness.MsgBusinessType;
import standin.cloud.Pod;

/**
 * Vibration in a game session on the stand-ins: the pod's one-shot and waveform vibrations and its
 * cancel drive the device's vibrator, and nothing does while vibration is disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class VibrateSessionTest {

    /**
     * Robolectric shadow of the vibrator service. It records the duration, pattern, repeat index
     * and cancel that the code under test last asked for.
     */
    private ShadowVibrator vibrator;

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        vibrator = shadowOf((Vibrator) SDKContext.getContext().getSystemService(Context.VIBRATOR_SERVICE));
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void thePodsVibrationsDriveTheDevicesVibrator() {
        Pod pod = GameSession.play(new Player(), new Stream());

        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.StartVibrator)
                .setType(BusinessVibrator.VibratorType.OneShot).addTiming(300).addAmplitude(128));
        // A one-shot with timing 300 and amplitude 128 should make the vibrator run for 300 ms.
        // The test waits for isVibrating before reading the duration, so the check does not race
        // the message's delivery.
        GameSession.await(vibrator::isVibrating, "a one-shot vibration");
        assertEquals(300, vibrator.getMilliseconds());

        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.StartVibrator)
                .setType(BusinessVibrator.VibratorType.Waveform).addTiming(0).addTiming(100).addTiming(50)
                .addTiming(200).addAmplitude(0).addAmplitude(255).addAmplitude(0).addAmplitude(255).setRepeatIndex(1));
        // The wait requires a pattern of length 4, not just any pattern, so the check reads this
        // waveform. With timings 0, 100, 50, 200 and repeat index 1, the pattern repeats from its
        // second entry, the 100.
        GameSession.await(() -> vibrator.getPattern() != null && vibrator.getPattern().length == 4, "a waveform");
        assertArrayEquals(new long[]{0, 100, 50, 200}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());

        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.CancelVibrator));
        // A cancel message carries only its action, with no type, timing or amplitude.
        GameSession.await(vibrator::isCancelled, "the cancel");
    }

    @Test
    public void disabledTheVibratorIsLeftAloneAndAnEmptyOneShotIsIgnored() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        // Vibration is turned off before the one-shot is sent, so this message must leave the
        // vibrator idle.
        GameSession.manager().enableVibrator(false);
        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.StartVibrator)
                .setType(BusinessVibrator.VibratorType.OneShot).addTiming(300).addAmplitude(128));
        // drain lets the pod finish sending. The await after it has a condition that is already
        // true and is labelled for the main looper; it lets queued work settle before the test
        // asserts that nothing vibrated.
        pod.drain();
        GameSession.await(() -> true, "the main looper");
        assertFalse("disabled", vibrator.isVibrating());

        GameSession.manager().enableVibrator(true);
        // A one-shot with no timing and no amplitude goes first. The 80 ms one-shot follows it,
        // and the assertion expects only that one to set the duration, so the empty message must
        // be skipped.
        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.StartVibrator)
                .setType(BusinessVibrator.VibratorType.OneShot));
        vibrate(pod, BusinessVibrator.newBuilder().setAction(BusinessVibrator.VibratorAction.StartVibrator)
                .setType(BusinessVibrator.VibratorType.OneShot).addTiming(80).addAmplitude(64));
        GameSession.await(vibrator::isVibrating, "enabled again");
        assertEquals("the one-shot without a timing is skipped", 80, vibrator.getMilliseconds());
    }

    /**
     * Builds the message and sends it from the pod as a business message of the vibrator subtype.
     */
    private static void vibrate(Pod pod, BusinessVibrator.Builder message) {
        pod.sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessVibrator_VALUE, message.build());
    }
}
