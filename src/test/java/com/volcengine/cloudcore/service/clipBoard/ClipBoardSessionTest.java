/*
 * Checks clipboard sync in both directions. Setting the device's primary clip sends the pod a
 * BusinessClipboard with the text form-encoded and the MIME type text/plain. A copy made on the
 * pod becomes the local primary clip, and the count at the end shows it is not echoed back.
 */
package com.volcengine.cloudcore.service.clipBoard;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cg.protocol.CgProtocolMsgBusiness.BusinessClipboard;
import standin.cloud.Pod;

/**
 * The clipboard in a game session on the stand-ins: a local copy reaches the pod, the pod's copy
 * becomes the local clipboard and is not sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipBoardSessionTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void localTextReachesThePodAndThePodsTheLocalClipboard() {
        Pod pod = GameSession.play(new Player(), new Stream());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // The text holds a colon, a space and an ampersand, so the encoding below is visible.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "code: A&B 42"));
        GameSession.await(() -> !pod.receivedOf(BusinessClipboard.class).isEmpty(), "the pod's clipboard");
        BusinessClipboard sent = pod.receivedOf(BusinessClipboard.class).get(0);
        // Form encoding turns the colon into %3A, each space into + and the ampersand into %26, so
        // "code: A&B 42" arrives as "code%3A+A%26B+42".
        assertEquals(List.of("code%3A+A%26B+42"), sent.getClipDataList());
        assertEquals("text/plain", sent.getMimeType());

        // The percent sign must survive the way into the local clipboard unchanged.
        pod.copyToClipboard("from the pod: 100%");
        GameSession.await(() -> "from the pod: 100%".equals(String.valueOf(
                clipboard.getPrimaryClip().getItemAt(0).getText())), "the local clipboard");
        // drain lets anything still in flight reach the pod before the count, so an echo of the
        // pod's copy would show.
        pod.drain();
        assertEquals("the pod's copy is not sent back", 1, pod.receivedOf(BusinessClipboard.class).size());
    }
}
