/*
 * Unit-checks the rules inside the SDK reporter without a network. ChunkedBuffer lays out bytes in
 * power-of-two blocks; EventTransmissionInfo frames an event into numbered packets and starts over
 * after a failed packet. EventQueueController sends evicted events to the database and trims that
 * store, and BitRateLimiter counts bits per time window. setUp installs fresh reporter options for
 * account aid-1 and clears the cached database helper, so each test opens its own store.
 */
package com.volcengine.vegame.common.sdkreporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;
import com.volcengine.vegame.common.sdkreporter.queue.EventDatabaseHelper;
import com.volcengine.vegame.common.sdkreporter.queue.EventQueueController;
import com.volcengine.vegame.common.sdkreporter.queue.EventRecord;
import com.volcengine.vegame.common.sdkreporter.ratelimit.BitRateLimiter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SDKReporter.sCurrentOption = new SDKReporter.Options(32000, "aid-1", context);
        EventDatabaseHelper.instance = null;
    }

    @Test
    public void chunkedBufferSplitsIntoPowersOfTwoAndCopiesAcrossChunks() {
        ChunkedBuffer buffer = new ChunkedBuffer();
        buffer.setContent(1000, null);
        // 1000 = 512 + 256 + 128 + 64 + 32 + 8
        assertEquals(1, buffer.blocksBySize.get(512).size());
        // An 8-byte block exists because 1000 leaves 8 after 992, and there is no 16-byte block
        // because that bit of 1000 is zero.
        assertEquals(1, buffer.blocksBySize.get(8).size());
        assertTrue(buffer.blocksBySize.get(16).isEmpty());
        // Offset 600 lies 88 bytes past the first 512-byte block, and 88 is the last value locate
        // returns.
        assertArrayEquals(new int[] {8, 0, 88}, buffer.locate(600));

        byte[] written = new byte[300];
        for (int i = 0; i < written.length; i++) written[i] = (byte) i;
        // Writing 300 bytes at offset 500 runs from the 512-byte block into the next one, so the
        // copy must span two blocks; the last argument picks the direction, 0 into the buffer and
        // 1 out of it.
        buffer.copy(written, 500, written.length, 0);
        byte[] read = new byte[300];
        buffer.copy(read, 500, read.length, 1);
        assertArrayEquals(written, read);
        assertArrayEquals(written, Arrays.copyOfRange(buffer.toByteArray(), 500, 800));

        // Past the end: nothing is copied.
        byte[] outside = new byte[10];
        Arrays.fill(outside, (byte) 7);
        // A 10-byte copy at offset 995 would run past the 1000-byte end, and byte 995 stays zero,
        // so the whole copy is refused rather than cut short.
        buffer.copy(outside, 995, outside.length, 0);
        assertEquals(0, buffer.toByteArray()[995]);
    }

    @Test
    public void eventIsFramedInScrambledGzipPacketsAndAFailureStartsItOver() throws Exception {
        byte[] payload = new byte[2500];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) ('a' + i % 26);
        EventRecord record = new EventRecord("k", payload, EventRecord.EventType.EventType_Normal);

        List<ReportServer.Packet> packets = new ArrayList<>();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Acknowledged packets are sent until the record's status becomes 3, which here happens
        // after its third packet.
        while (record.status != 3) {
            ReportServer.Packet packet = sendPacket(record, true);
            packets.add(packet);
            joined.write(packet.body);
        }
        assertArrayEquals(payload, joined.toByteArray());
        // Three packets fit 1024-byte slices of the 2500-byte payload: 1024 + 1024 + 452.
        assertEquals(3, packets.size());
        for (int i = 0; i < 3; i++) {
            ReportServer.Packet p = packets.get(i);
            // Packet indexes count from 1; the first flag is set only on the first packet and the
            // last flag only on the third; each packet carries type 201 and the record's id.
            assertEquals(i + 1, p.packetIndex);
            assertEquals(i == 0, p.first);
            assertEquals(i == 2, p.last);
            assertEquals(201, p.eventType);
            assertEquals(record.eventId.toString(), p.eventId);
        }
        // One uninterrupted run of packets counts as a single attempt.
        assertEquals(1, record.attemptCount);

        // A failed packet sends the event again from its first packet, as a new attempt.
        EventRecord other = new EventRecord("k", payload, EventRecord.EventType.EventType_Normal);
        sendPacket(other, true);
        // A retry answer to the second packet sends the next poll back to packet 1 and counts a
        // second attempt.
        sendPacket(other, false);
        ReportServer.Packet again = sendPacket(other, true);
        assertEquals(1, again.packetIndex);
        assertTrue(again.first);
        assertEquals(2, other.attemptCount);
        assertEquals("2,", other.getFailureCodes());
    }

    /**
     * Sends one packet of the record using a pooled EventTransmissionInfo. It fills a buffer with
     * the next frame, starts the transmission, and feeds back either a success for the original
     * byte length or a retry. It then returns the info to the pool and decodes the frame as the
     * report server would.
     */
    private static ReportServer.Packet sendPacket(EventRecord record, boolean acknowledged) throws Exception {
        EventTransmissionInfo info = EventTransmissionInfo.poll();
        info.mCurrentEventData = record;
        ChunkedBuffer data = new ChunkedBuffer();
        info.getTransmissionData(data);
        info.startTransmit();
        byte[] frame = data.toByteArray();
        info.onReceiveTransmissionResult(acknowledged
                ? EventTransmissionResult.success(info.getCurrentTransmissionOriginLenInByte())
                : EventTransmissionResult.retry());
        EventTransmissionInfo.push(info);
        return ReportServer.decode(frame);
    }

    @Test
    public void cachePersistsWhatItEvictsAndTheStoreKeepsItsCapOldestFirst() throws Exception {
        SDKReporter.sCurrentOption.maxPersistenceCacheSize = 1;
        EventQueueController queue = new EventQueueController(context);
        queue.initialize();
        List<EventRecord> records = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Each pad is 300 * 1024 characters, or 307200 ASCII bytes, so two such records no
            // longer fit the 512000-byte cache.
            char[] pad = new char[300 * 1024];
            Arrays.fill(pad, (char) ('a' + i));
            EventRecord r = new EventRecord("e" + i, new JSONObject().put("pad", new String(pad)).toString()
                    .getBytes(StandardCharsets.UTF_8), EventRecord.EventType.EventType_Normal);
            // Sequence numbers come from the queue's own generator, and with true the sequence is
            // written into the record.
            r.setSequence(queue.sequenceGenerator.getAndIncrement(), true);
            queue.enqueue(r, true);
            records.add(r);
        }
        // The cache (512000 payload bytes) keeps the last record; the five before it went to the store.
        assertEquals(1, queue.eventCache.snapshot().size());
        // A rowId other than -1 shows that the first record was written to the database when it
        // was evicted.
        assertNotEquals(-1L, records.get(0).rowId);
        // An evicted record is loaded back from the store through its queue entry.
        EventRecord reloaded = queue.eventCache.get(records.get(2).getQueueEntry());
        assertArrayEquals(records.get(2).payload, reloaded.payload);
        // The reloaded third record carries seq 3, so the generator gave 1 to e0 and the sequence
        // was put into the JSON payload.
        assertEquals(3, new JSONObject(new String(reloaded.payload, StandardCharsets.UTF_8)).getInt("seq"));

        // All six stored now (about 1.76 MB, over the 1 MB cap): trimmed below 90 % of it, lowest seq first.
        queue.trimPersistence();
        // Six payloads of just over 307200 bytes make about 1843200 bytes; dropping the three
        // lowest seq leaves about 921600, which is under 90 % of 1048576, while dropping two would
        // leave about 1228800.
        assertEquals(3, queue.eventCache.droppedCount);
        assertEquals(4, queue.pendingQueue.peek().seq);
        assertEquals(3, queue.pendingQueue.size());
        // A dropped record is deleted from the store as well as from the queue.
        assertEquals(null, queue.eventCache.persistence.loadEvent(records.get(2).eventId));
        assertTrue(queue.eventCache.persistence.loadEvent(records.get(3).eventId) != null);
    }

    @Test
    public void rateLimiterAllowsOneWindowOfBitsAndOpensAgainInTheNext() throws Exception {
        BitRateLimiter limiter = new BitRateLimiter();
        limiter.setRate(32);
        // With rate 32, 26000 bits are allowed; once they are counted in transmittedBits, 1000
        // more are refused in the same window.
        assertTrue(limiter.allow(26000));
        limiter.transmittedBits += 26000;
        assertFalse(limiter.allow(1000));

        // After 250 ms a new window has begun, and 26000 bits are allowed again.
        Thread.sleep(250);
        assertTrue(limiter.allow(26000));
    }
}
