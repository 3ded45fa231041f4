/*
 * Exercises the two file APIs of a running session. FileExchange pushes a local file to a folder
 * on the pod and pulls it back, either as a URL the test reads or into a local folder.
 * IFileChannelExt sends a file with options and receives one the pod offers. A third test stops a
 * push from its progress callback and pulls a path the pod lacks. One Events object records each
 * transfer, which counts as ended once a second state follows start.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.IFileChannelExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsgBusiness.BusinessFileChannelClient;
import standin.cloud.Pod;

/**
 * Files in a game session on the stand-ins: a local file pushed to the pod and pulled back, as a
 * URL and into a local folder over HTTP from the pod's loopback server; files sent and received;
 * a push cancelled while it uploads; a pull of a file the pod has not refused with its error.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChannelSessionTest {

    /**
     * The bytes every transfer must carry; only byte equality is compared, against this same
     * array.
     */
    private static final byte[] SAVE = "level 3, 1200 coins".getBytes();

    private Pod pod;
    private File local;

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        // Each test gets a fresh session and pod, and the local file is written after it starts.
        pod = GameSession.play(new Player(), new Stream());
        // Named save.dat, the name the file keeps on the pod and in the pulled folder.
        local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "save.dat");
        Files.write(local.toPath(), SAVE);
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void aPushedFileReachesThePodAndPullsBackAsUrlAndIntoAFolder() throws Exception {
        FileExchange files = GameSession.manager().getFileExchange();
        Events push = new Events();
        // The destination is a folder; the file keeps its name, so it lands at
        // /sdcard/Download/save.dat on the pod.
        files.startPushFile(local, new File("/sdcard/Download"), push);
        GameSession.await(() -> push.ended(), "the push");
        assertEquals(List.of("start", "complete"), push.states);
        // The last progress value must be 100, whatever values came before.
        assertEquals(100, (int) push.progress.get(push.progress.size() - 1));
        assertArrayEquals(SAVE, pod.file("/sdcard/Download/save.dat"));

        File onPod = new File("/sdcard/Download/save.dat");
        Events byUrl = new Events();
        // This overload reports through onComplete with a URL, which Events stores.
        files.startPullFile(onPod, byUrl);
        GameSession.await(() -> byUrl.ended(), "the pull to a URL");
        assertEquals(List.of("start", "complete"), byUrl.states);
        // Reading the URL fetches the bytes from the pod's loopback HTTP server, so a match proves
        // the pull serves the pushed content.
        try (InputStream in = new URL(byUrl.url).openStream()) {
            assertArrayEquals(SAVE, in.readAllBytes());
        }

        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pulled");
        Events toFolder = new Events();
        // Pulling into a folder keeps the pod file's name, so it is expected at pulled/save.dat.
        files.startPullFile(onPod, folder, toFolder);
        GameSession.await(() -> toFolder.ended(), "the pull into a folder");
        assertEquals(List.of("start", "complete"), toFolder.states);
        assertArrayEquals(SAVE, Files.readAllBytes(new File(folder, "save.dat").toPath()));
    }

    @Test
    public void filesAreSentToThePodAndReceivedFromIt() throws Exception {
        IFileChannelExt files = GameSession.manager().getFileChannelExt();
        Events send = new Events();
        files.startSendFile(local, Map.of("slot", "1"), send);
        GameSession.await(() -> send.ended(), "the send");
        assertEquals(List.of("start", "complete"), send.states);
        // The options given to the send come back in its onComplete.
        assertEquals(Map.of("slot", "1"), send.options);
        // A sent file lands in /sdcard/Download on the pod under its own name.
        assertArrayEquals(SAVE, pod.file("/sdcard/Download/save.dat"));

        Events receive = new Events();
        // The receive listener is set before the pod offers the file, so its start is not missed.
        files.setReceiveFileListener(receive);
        byte[] shot = {(byte) 0x89, 'P', 'N', 'G'};
        // putFile places the bytes on the pod; offerFile then offers them to the client with their
        // options.
        pod.putFile("/sdcard/Pictures/shot.png", shot);
        pod.offerFile("/sdcard/Pictures/shot.png", Map.of("kind", "screenshot"));
        GameSession.await(() -> receive.ended(), "the received file");
        assertEquals(List.of("start", "complete"), receive.states);
        assertEquals(Map.of("kind", "screenshot"), receive.options);
        // receive.file is the local file the receive completion delivered, read back to compare.
        assertArrayEquals(shot, Files.readAllBytes(receive.file.toPath()));
    }

    @Test
    public void aStoppedPushTellsThePodAndAPullThePodRefusesFails() throws Exception {
        FileExchange files = GameSession.manager().getFileExchange();
        Events push = new Events();
        // Stopping from the progress callback cancels the push while it uploads, so the listener
        // sees cancel in place of complete.
        push.onProgress = () -> files.stopPushFile(local);
        files.startPushFile(local, new File("/sdcard/Download"), push);
        GameSession.await(() -> push.ended(), "the cancel");
        assertEquals(List.of("start", "cancel"), push.states);
        // Action 8 in a BusinessFileChannelClient is the stop the pod must hear.
        GameSession.await(() -> pod.receivedOf(BusinessFileChannelClient.class).stream()
                .anyMatch(m -> m.getAction() == 8), "the pod hears the stop");

        Events pull = new Events();
        files.startPullFile(new File("/sdcard/Download/missing.dat"), pull);
        GameSession.await(() -> pull.ended(), "the refused pull");
        // The pod has no such file, so the pull ends in onError with code -1 after its start.
        assertEquals(List.of("start", "error -1"), pull.states);
    }

    /** Records one transfer's course, for each of the four listener kinds. */
    private static final class Events implements FileExchange.IPushFileListener, FileExchange.IPullFileListener,
            IFileChannelExt.ISendFileListener, IFileChannelExt.IReceiveFileListener {
        /**
         * Ordered states of one transfer; a copy-on-write list, since callbacks may add while
         * await reads.
         */
        final List<String> states = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile String url;
        volatile File file;
        volatile Map<String, String> options;
        /**
         * Run on each push or pull progress report; a no-op unless a test replaces it.
         */
        volatile Runnable onProgress = () -> { };

        boolean ended() {
            // Every transfer begins with start, so any second state (complete, cancel or error)
            // means it has ended.
            return states.size() > 1;
        }

        @Override
        public void onStart(File file) {
            states.add("start");
        }

        @Override
        public void onProgress(File file, int p) {
            // Only this progress overload runs the hook; the send and receive overload does not.
            progress.add(p);
            onProgress.run();
        }

        @Override
        public void onCancel(File file) {
            states.add("cancel");
        }

        @Override
        public void onError(File file, int code) {
            states.add("error " + code);
        }

        @Override
        public void onComplete(File file) {
            states.add("complete");
        }

        @Override
        public void onComplete(File file, String url) {
            // The URL is stored before the state is added, so a waiter that sees complete also
            // sees the URL.
            this.url = url;
            states.add("complete");
        }

        @Override
        public void onStart(File file, Map<String, String> options) {
            states.add("start");
        }

        @Override
        public void onProgress(File file, Map<String, String> options, int p) {
            progress.add(p);
        }

        @Override
        public void onCancel(File file, Map<String, String> options) {
            states.add("cancel");
        }

        @Override
        public void onError(File file, Map<String, String> options, int code) {
            states.add("error " + code);
        }

        @Override
        public void onComplete(File file, Map<String, String> options) {
            // The file and options are stored before the state, so a waiter that sees complete can
            // read both.
            this.file = file;
            this.options = options;
            states.add("complete");
        }
    }
}
