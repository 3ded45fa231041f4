/*
 * Runs the whole SDKReporter against a local ReportServer, reached over a websocket through a host
 * mapping set as a system property. The tests cover delivery and slicing, idle reconnects, offline
 * storage, restarts, retries and drops ordered by the server, and resending after an unanswered
 * packet. setUp starts the server on a free port and remembers it, so serverBack can bring a
 * server up at the same address after a test closes it. storedRows reads persistence straight from
 * the SQLite table. tearDown destroys the reporter and resets the cached database helper, so tests
 * do not share a store.
 */
package com.volcengine.vegame.common.sdkreporter;

import static com.volcengine.cloudgame.GameSession.await;
import static com.volcengine.cloudgame.GameSession.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.http.HttpDispatcher;
import com.volcengine.vegame.common.sdkreporter.queue.EventDatabaseHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SDKReporterTest {
    private Context context;
    private ReportServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EventDatabaseHelper.instance = null;
        server = new ReportServer();
        server.start(0);
        port = server.port();
        System.setProperty(HttpDispatcher.HOST_MAP_PROPERTY, "report-online.example=ws://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        SDKReporter.destroy();
        SDKReporter.setLog(null);
        server.close();
        System.clearProperty(HttpDispatcher.HOST_MAP_PROPERTY);
        EventDatabaseHelper.instance = null;
    }

    private void create() {
        // Every test creates the reporter the same way and requires RESULT_OK, so a failed create
        // stops the test at once.
        assertEquals(SDKReporter.RESULT_OK, SDKReporter.create(new SDKReporter.Options(1_000_000, "aid-7", context)));
    }

    private void serverBack() throws Exception {
        server = new ReportServer();
        // Reusing the remembered port keeps the host mapping from setUp valid for the new server.
        server.start(port);
    }

    @Test
    public void reportedEventIsSplitCompressedSentAndClearedOnAcknowledgement() throws Exception {
        create();
        // The detail text is grown past 2500 characters, so the event spans several slices (three,
        // as checked below).
        StringBuilder text = new StringBuilder();
        while (text.length() < 2500) text.append("frame-time ");
        assertEquals(SDKReporter.RESULT_OK, SDKReporter.pushEvent("first_frame", new JSONObject().put("detail", text)));

        await(() -> events(server, "first_frame").size() == 1, "the event", 30_000);
        JSONObject sent = events(server, "first_frame").get(0);
        assertEquals(text.toString(), sent.getString("detail"));
        assertEquals("aid-7", sent.getString("aid"));
        // A fresh reporter gives its first event seq 1 and adds aid and report_version to the
        // pushed fields.
        assertEquals(1, sent.getInt("seq"));
        assertEquals(SDKReporter.SDK_VERSION, sent.getInt("report_version"));
        // A handshake first, then the event in 1 KiB slices, first and last flagged.
        List<ReportServer.Packet> packets = server.packets();
        // Type 1 marks the handshake packet, and type 201 marks the event slices.
        assertEquals(1, packets.get(0).eventType);
        List<ReportServer.Packet> slices = packets.stream().filter(p -> p.eventType == 201).collect(Collectors.toList());
        assertEquals(3, slices.size());
        assertTrue(slices.get(0).first && !slices.get(0).last && slices.get(2).last);
        assertEquals(3, slices.get(2).packetIndex);
        assertEquals(1024, slices.get(0).body.length);

        // Acknowledged, so nothing is left to persist.
        Thread.sleep(1500);
        // The pause lets the acknowledgement be handled before the table is read.
        assertEquals(0, storedRows());
    }

    @Test
    public void idleConnectionIsClosedAndOpenedAgainForTheNextEvent() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        SDKReporter.setLog((level, msg) -> log.add(level + " " + msg));
        create();
        // Lowering the idle duration on the live options lets the connection close soon after the
        // first event, which the log line confirms.
        SDKReporter.sCurrentOption.NETWORK_TRANSMITTER_IDLE_DURATION = 1;
        SDKReporter.pushEvent("a", "{}");
        await(() -> events(server, "a").size() == 1, "the first event", 30_000);
        await(() -> log.stream().anyMatch(line -> line.contains("closing the idle connection")),
                "the idle connection closed", 30_000);

        SDKReporter.pushEvent("b", "{}");
        await(() -> events(server, "b").size() == 1, "the next event", 30_000);
        // Two handshakes show that the second event opened a new connection instead of reusing the
        // closed one.
        assertEquals(2, server.packets().stream().filter(p -> p.eventType == 1).count());
    }

    @Test
    public void eventIsKeptWhileTheServerIsAwayAndSentWhenItComesBack() throws Exception {
        // The server is closed before create, so the event cannot be sent and is written to the
        // database instead.
        server.close();
        create();
        SDKReporter.pushEvent("stream_stall", "{\"ms\":420}");

        await(() -> storedRows() == 1, "the event stored", 30_000);
        // The new server takes the same port, so the reporter reconnects by itself and sends the
        // stored row.
        serverBack();

        await(() -> events(server, "stream_stall").size() == 1, "the stored event sent", 30_000);
        assertEquals(420, events(server, "stream_stall").get(0).getInt("ms"));
        await(() -> storedRows() == 0, "the store emptied", 30_000);
    }

    @Test
    public void storedEventsAreSentAfterARestart() throws Exception {
        server.close();
        create();
        SDKReporter.pushEvent("quit", "{\"reason\":1}", SDKReporter.PRIORITY_HIGH);
        SDKReporter.destroy();
        // The count is read right after destroy with no wait, so the high-priority event is
        // already stored by then.
        assertEquals(1, storedRows());

        serverBack();
        // A fresh reporter reads the stored event back and sends it once the server is up again.
        create();
        await(() -> events(server, "quit").size() == 1, "the stored event sent", 30_000);
        await(() -> storedRows() == 0, "the store emptied", 30_000);
    }

    @Test
    public void serverResultsDecideBetweenResendingAndDropping() throws Exception {
        // A RETRY answer makes the reporter send the same event again, so it shows up at least
        // twice.
        server.answerWith("RETRY");
        create();
        SDKReporter.pushEvent("probe", "{\"rtt\":30}");
        await(() -> events(server, "probe").size() >= 2, "the event resent", 30_000);

        server.answerWith("DROP");
        // A DROP answer makes the reporter give up the event and report an event_report_drop
        // naming the dropped key.
        await(() -> events(server, "event_report_drop").size() >= 1, "the drop report", 30_000);
        // With SUCCESS restored, the remaining sends are acknowledged and the store can empty.
        server.answerWith("SUCCESS");
        await(() -> storedRows() == 0, "the store emptied", 30_000);
        JSONObject drop = events(server, "event_report_drop").get(0);
        assertEquals("probe", drop.getString("dropped_event_key"));
        assertEquals("aid-7", drop.getString("aid"));
    }

    @Test
    public void packetWithoutAnswerIsResentAfterTheTimeout() throws Exception {
        // A null answer keeps the server silent, so the packet gets no acknowledgement.
        server.answerWith(null);
        create();
        SDKReporter.pushEvent("silent", "{\"n\":1}");
        await(() -> events(server, "silent").size() == 1, "the event", 30_000);
        server.answerWith("SUCCESS");
        // Half a second after SUCCESS is set, the event still has not been resent, because the
        // resend waits for the answer timeout.
        Thread.sleep(500);
        assertEquals(1, events(server, "silent").size());
        // Sent again once the 10 s wait for an answer is over.

        await(() -> events(server, "silent").size() == 2, "the event resent", 30_000);
        await(() -> storedRows() == 0, "the store emptied", 30_000);
    }

    /**
     * Counts the rows in the event table of the helper's current version and releases the database
     * even if the query throws.
     */
    private int storedRows() {
        EventDatabaseHelper helper = EventDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("select count(*) from " + EventDatabaseHelper.tableName(helper.version), null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            helper.releaseDatabase();
        }
    }
}
