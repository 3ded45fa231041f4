/*
 * Checks end to end that an event reported through MonitorServiceImpl reaches a local
 * ReportServer. The event must arrive stamped with the account id, the id of the session begun on
 * the monitor, and its category fields. The report host is redirected to the local server through
 * a system property. The reporter singletons and the cached database helper are reset before and
 * after the test, so no earlier session's events or store carry over.
 */
package com.volcengine.common.impl;

import static org.junit.Assert.assertEquals;

import com.bytedance.http.HttpDispatcher;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.vegame.common.sdkreporter.SDKReporter;
import com.volcengine.vegame.common.sdkreporter.SDKReporterJavaImpl;
import com.volcengine.vegame.common.sdkreporter.queue.EventDatabaseHelper;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceImplTest {
    private final ReportServer server = new ReportServer();

    @After
    public void tearDown() {
        SDKReporter.destroy();
        server.close();
        System.clearProperty(HttpDispatcher.HOST_MAP_PROPERTY);
        // Clearing the cached helper makes the next test open its own database helper instead of
        // this test's.
        EventDatabaseHelper.instance = null;
    }

    @Test
    public void reportedEventReachesTheReportServerStampedWithTheSession() throws Exception {
        SDKReporterJavaImpl.destroy(); // a reporter left by an earlier session holds that session's events
        EventDatabaseHelper.instance = null;
        server.start(0);
        // Maps the report host to the local server's websocket address; the server started on port
        // 0, so port() gives the port it actually bound.
        System.setProperty(HttpDispatcher.HOST_MAP_PROPERTY, "report-online.example=ws://127.0.0.1:" + server.port());
        MonitorServiceImpl monitor = new MonitorServiceImpl(RuntimeEnvironment.getApplication(), "acc-1");
        monitor.beginSession(1, null);
        monitor.reportCategory("event_onPodExit", Collections.singletonMap("errCode", 40000));

        // Delivery is asynchronous, so this waits up to 30 seconds for the event to show up at the
        // server.
        GameSession.await(() -> !GameSession.events(server, "event_onPodExit").isEmpty(), "the event", 30_000);
        List<JSONObject> sent = GameSession.events(server, "event_onPodExit");
        assertEquals(1, sent.size());
        assertEquals("acc-1", sent.get(0).getString("aid"));
        assertEquals(monitor.getCurrentSessionId(), sent.get(0).getString("sessionId"));
        assertEquals(40000, sent.get(0).getJSONObject("category").getInt("errCode"));
    }
}
