/*
 * Covers two parts of cloud message handling after Apm is initialised with a default config.
 * CommandRecordManager stores a CommandRecord built from a parsed CloudMessage and returns it by
 * command id with every field intact, until deleteRecordById removes it from the lookups and the
 * active list. NetworkBroadcastReceiver, handed a connectivity change, makes CloudMessageManager
 * issue exactly one fetch, counted by its fetch counter.
 */
package com.monitor.cloudmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bytedance.apm.Apm;
import com.bytedance.apm.config.ApmInitConfig;
import com.monitor.cloudmessage.broadcast_receiver.NetworkBroadcastReceiver;
import com.monitor.cloudmessage.entity.CloudMessage;
import com.monitor.cloudmessage.refactor.CommandRecord;
import com.monitor.cloudmessage.refactor.CommandRecordManager;
import com.volcengine.cloudgame.GameSession;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagePiecesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Apm.getInstance().init(app, ApmInitConfig.builder().build());
    }

    @Test
    public void commandRecordsAreKeptUntilDeleted() {
        CommandRecordManager manager = CommandRecordManager.getInstance();
        // init runs before any save or lookup.
        manager.init();
        // The command_id in the JSON becomes the record's id, the key for every lookup below.
        CloudMessage message = CloudMessage.fromString("{\"command_id\":\"c-1\",\"type\":\"alog\"}");
        CommandRecord record = new CommandRecord(message, 1_700_000_000_000L, true, "alog");
        record.setRetryCount(2);
        // The map from getFileResults is the record's own, so this entry is saved and loaded back
        // with it.
        record.getFileResults().put("/logs/a.alog", true);
        manager.save(record);

        CommandRecord loaded = manager.getRecordById("c-1");
        assertEquals("c-1", loaded.getCommandId());
        assertEquals(1_700_000_000_000L, loaded.getExpireTime());
        assertTrue(loaded.isWifiOnly());
        assertEquals(2, loaded.getRetryCount());
        assertEquals("alog", loaded.getFileType());
        assertEquals(Boolean.TRUE, loaded.getFileResults().get("/logs/a.alog"));
        // Once saved, the record is the single active command.
        assertEquals(List.of("c-1"), manager.getActiveCommandList());

        manager.deleteRecordById("c-1");
        assertFalse(manager.isCommandActive("c-1"));
        assertFalse(manager.hasActiveCommand());
        assertNull(manager.getRecordById("c-1"));
    }

    @Test
    public void networkChangeFetchesCommandsWhenTheNetworkIsUp() throws Exception {
        // Reading the counter first makes the check relative, so earlier fetches do not matter.
        int before = CloudMessageManager.getInstance().getFetchRequests();
        new NetworkBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The fetch happens asynchronously, so the test polls until the counter moves, then checks
        // it moved by exactly one.
        GameSession.await(() -> CloudMessageManager.getInstance().getFetchRequests() != before, "the fetch");
        assertEquals(before + 1, CloudMessageManager.getInstance().getFetchRequests());
    }
}
