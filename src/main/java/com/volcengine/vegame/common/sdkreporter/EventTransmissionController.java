package com.volcengine.vegame.common.sdkreporter;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;
import com.volcengine.vegame.common.sdkreporter.queue.EventQueueController;
import com.volcengine.vegame.common.sdkreporter.queue.EventRecord;
import com.volcengine.vegame.common.sdkreporter.queue.QueueEntry;
import com.volcengine.vegame.common.sdkreporter.ratelimit.BitRateLimiter;
import com.volcengine.vegame.common.sdkreporter.transmitter.AbstractTransmitter;
import com.volcengine.vegame.common.sdkreporter.transmitter.NetworkAddressProvider;
import com.volcengine.vegame.common.sdkreporter.transmitter.TransmitResult;
import com.volcengine.vegame.common.sdkreporter.transmitter.WebSocketTransmitter;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reporter's hub. Pushed events become records in the queue (the LRU cache persists what it
 * evicts; dirty records are flushed to the store every second). One worker thread connects to the
 * endpoint, sends a handshake, then sends the queued records one packet at a time (stop and wait,
 * within the rate limit), applies the server's answer to each packet, resends on failure or
 * timeout, and clears a record from queue, cache and store once all its bytes are acknowledged.
 *
 * The server answers each packet with a text message
 * {"event_id": "&lt;the event id as a uuid&gt;", "packet_index": n, "result": "SUCCESS"}, where
 * result names an {@link EventTransmissionResult.ResultCode}.
 */
class EventTransmissionController implements AbstractTransmitter.StateListener {
    private static final String TAG = "EventTransmissionController";

    // The rate limiter's window; the intervals below count these ticks.
    static final long TICK_MS = 100;
    static final int RECONNECT_DELAY_TICKS = 10;
    static final int PERSIST_INTERVAL_TICKS = 10;

    private final Object lock = new Object();
    private EventQueueController queueController;
    private WebSocketTransmitter transmitter;
    private final BitRateLimiter limiter = new BitRateLimiter();
    private ScheduledExecutorService worker;

    // The packet waiting for its answer (guarded by lock).
    private EventTransmissionInfo inFlight;
    private short inFlightPacketIndex;
    private EventRecord handshake;
    // Counts the scheduled ticks only (the worker's time).
    private long ticks;
    private long lastBusyTick;
    private long nextConnectTick;
    private long nextPersistTick;
    private volatile boolean destroyed;

    int init(Context context) {
        if (context == null) {
            return SDKReporter.RESULT_ERR;
        }
        queueController = new EventQueueController(context);
        queueController.initialize();
        reportDrops(true);

        transmitter = new WebSocketTransmitter();
        transmitter.endpoint = BuildConfig.NETWORK_ADDRESS_TYPE;
        transmitter.listeners = new HashSet<>();
        transmitter.listeners.add(this);
        limiter.setRate(SDKReporter.sCurrentOption.bps / 1000f);

        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "sdkreporter-transmission");
            thread.setDaemon(true);
            return thread;
        });
        worker.scheduleWithFixedDelay(() -> {
            ticks++;
            tick();
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        return SDKReporter.RESULT_OK;
    }

    /**
     * Stops the worker, writes every record not yet sent to the store (a later create sends them)
     * and closes the connection.
     */
    void destroy() {
        destroyed = true;
        worker.shutdownNow();
        try {
            worker.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        synchronized (lock) {
            queueController.flushDirtyEntries();
        }
        transmitter.reset();
    }

    int pushEvent(String key, String value, int priority) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return SDKReporter.RESULT_ERR;
        }
        JSONObject json;
        try {
            json = new JSONObject(value);
        } catch (JSONException notJson) {
            // Sent as it is; the record leaves a payload that is not JSON unchanged.
            return enqueue(key, value.getBytes(StandardCharsets.UTF_8), priority);
        }
        return pushEvent(key, json, priority);
    }

    int pushEvent(String key, JSONObject value, int priority) {
        if (TextUtils.isEmpty(key) || value == null) {
            return SDKReporter.RESULT_ERR;
        }
        try {
            JSONObject json = new JSONObject(value.toString())
                    .put("aid", SDKReporter.sCurrentOption.aid)
                    .put("event_key", key)
                    .put("report_version", SDKReporter.SDK_VERSION);
            return enqueue(key, json.toString().getBytes(StandardCharsets.UTF_8), priority);
        } catch (JSONException e) {
            return SDKReporter.RESULT_ERR;
        }
    }

    private int enqueue(String key, byte[] payload, int priority) {
        if (destroyed) {
            return SDKReporter.RESULT_ERR;
        }
        EventRecord record = new EventRecord(key, payload, EventRecord.EventType.EventType_Normal);
        record.priority = priority;
        int result;
        synchronized (lock) {
            record.setSequence(queueController.sequenceGenerator.getAndIncrement(), true);
            result = queueController.enqueue(record, true);
        }
        wake();
        return result == 0 ? SDKReporter.RESULT_OK : SDKReporter.RESULT_ERR;
    }

    private void wake() {
        try {
            worker.execute(this::tick);
        } catch (RejectedExecutionException ignored) {
        }
    }

    private void tick() {
        if (destroyed) {
            return;
        }
        try {
            synchronized (lock) {
                if (inFlight != null) {
                    inFlight.checkTimeout();
                    EventTransmissionResult result = inFlight.getCurrentEventTransmissionResult();
                    if (result != null) {
                        finish(result);
                    }
                }
                if (ticks >= nextPersistTick) {
                    nextPersistTick = ticks + PERSIST_INTERVAL_TICKS;
                    queueController.flushDirtyEntries();
                    queueController.trimPersistence();
                    reportDrops(true);
                }
                if (inFlight != null) {
                    return;
                }
                if (queueController.pendingQueue.isEmpty()) {
                    closeWhenIdle();
                    return;
                }
                lastBusyTick = ticks;
            }
            switch (transmitter.state) {
                case IDLE:
                    connect();
                    break;
                case Connected:
                    sendHandshake();
                    break;
                case Transmittable:
                    sendNext();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "transmission failed", e);
        }
    }

    // Closes the connection once nothing was sent for NETWORK_TRANSMITTER_IDLE_DURATION seconds.
    private void closeWhenIdle() {
        long idleTicks = SDKReporter.sCurrentOption.NETWORK_TRANSMITTER_IDLE_DURATION * 1000 / TICK_MS;
        if (transmitter.state != AbstractTransmitter.ConnectionState.IDLE && ticks - lastBusyTick >= idleTicks) {
            LogUtils.i(TAG, "closing the idle connection");
            transmitter.closeSocket();
            transmitter.transitionTo(AbstractTransmitter.ConnectionState.IDLE);
        }
    }

    // Blocks the worker until the transport answers (30 s at most).
    private void connect() {
        if (ticks < nextConnectTick) {
            return;
        }
        URI uri = NetworkAddressProvider.endpointAddresses.get(transmitter.endpoint);
        transmitter.transitionTo(AbstractTransmitter.ConnectionState.Connecting);
        TransmitResult result = transmitter.connect(uri);
        LogUtils.i(TAG, "connect " + uri + ": " + result.code);
        if (result.code == TransmitResult.SUCC) {
            transmitter.transitionTo(AbstractTransmitter.ConnectionState.Connected);
        } else {
            nextConnectTick = ticks + RECONNECT_DELAY_TICKS;
            transmitter.transitionTo(AbstractTransmitter.ConnectionState.IDLE);
        }
    }

    private void sendHandshake() throws JSONException {
        JSONObject json = new JSONObject()
                .put("aid", SDKReporter.sCurrentOption.aid)
                .put("sdk_version", BuildConfig.SDK_VERSION)
                .put("report_version", SDKReporter.SDK_VERSION);
        EventRecord record = new EventRecord("handshake", json.toString().getBytes(StandardCharsets.UTF_8),
                EventRecord.EventType.EventType_HandShake);
        synchronized (lock) {
            handshake = record;
            transmitter.transitionTo(AbstractTransmitter.ConnectionState.Preprocessing);
            transmit(record);
        }
    }

    private void sendNext() {
        synchronized (lock) {
            QueueEntry entry = queueController.pendingQueue.peek();
            if (entry == null) {
                return;
            }
            EventRecord record = queueController.eventCache.get(entry);
            if (record == null) {
                // Neither cached nor stored any more: nothing left to send.
                queueController.pendingQueue.poll();
                queueController.pendingBits -= entry.size;
                return;
            }
            int packetBytes = Math.min(SDKReporter.sCurrentOption.splitProtocolDataSize * 1024,
                    record.payload.length - record.sentBytes) + 21;
            if (!limiter.allow(packetBytes * 8L)) {
                return;
            }
            transmit(record);
        }
    }

    // Builds the record's next packet and sends it; its answer comes to onReceiveMsg.
    private void transmit(EventRecord record) {
        EventTransmissionInfo info = EventTransmissionInfo.poll();
        info.mCurrentEventData = record;
        ChunkedBuffer data = (ChunkedBuffer) ChunkedBuffer.segmentPool.poll();
        try {
            info.getTransmissionData(data);
            inFlightPacketIndex = (short) (record.successCount + 1);
            info.startTransmit();
            inFlight = info;
            transmitter.send(data);
            limiter.transmittedBits += data.totalSize * 8L;
        } finally {
            ChunkedBuffer.segmentPool.push(data);
        }
    }

    @Override
    public void onReceiveMsg(byte[] buf) {
        try {
            worker.execute(() -> onReply(buf));
        } catch (RejectedExecutionException ignored) {
        }
    }

    private void onReply(byte[] buf) {
        synchronized (lock) {
            EventTransmissionInfo info = inFlight;
            if (info == null) {
                return;
            }
            EventTransmissionResult result;
            try {
                JSONObject reply = new JSONObject(new String(buf, StandardCharsets.UTF_8));
                if (!info.mCurrentEventData.eventId.toString().equals(reply.optString("event_id"))
                        || reply.optInt("packet_index", -1) != inFlightPacketIndex) {
                    // An answer to an earlier packet.
                    return;
                }
                result = toResult(reply.optString("result"), info);
            } catch (JSONException e) {
                result = EventTransmissionResult.invalidResponse();
            }
            info.onReceiveTransmissionResult(result);
            EventTransmissionResult applied = info.getCurrentEventTransmissionResult();
            if (applied != null) {
                finish(applied);
            }
        }
        tick();
    }

    private static EventTransmissionResult toResult(String name, EventTransmissionInfo info) {
        EventTransmissionResult.ResultCode code;
        try {
            code = EventTransmissionResult.ResultCode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return EventTransmissionResult.invalidResponse();
        }
        switch (code) {
            case SUCCESS:
                return EventTransmissionResult.success(info.getCurrentTransmissionOriginLenInByte());
            case TIMEOUT:
                return EventTransmissionResult.timeOut();
            case RETRY:
                return EventTransmissionResult.retry();
            case DROP:
                return EventTransmissionResult.drop();
            case INVALID_RESPONSE:
                return EventTransmissionResult.invalidResponse();
            case INVALID_STATE:
                return EventTransmissionResult.invalidState();
            case UN_SUPPORT:
                return EventTransmissionResult.unSupport();
            default:
                return EventTransmissionResult.unknown();
        }
    }

    // Called with lock held, once the in-flight packet's result has been applied to its record.
    private void finish(EventTransmissionResult result) {
        EventTransmissionInfo info = inFlight;
        inFlight = null;
        EventRecord record = info.mCurrentEventData;
        EventTransmissionInfo.push(info);
        boolean success = result.RESULT_CODE == EventTransmissionResult.ResultCode.SUCCESS;

        if (record == handshake) {
            handshake = null;
            transmitter.transitionTo(success
                    ? AbstractTransmitter.ConnectionState.Transmittable
                    : AbstractTransmitter.ConnectionState.Connected);
            return;
        }
        if (success) {
            if (record.status == 3) {
                clear(record);
            }
        } else if (result.RESULT_CODE == EventTransmissionResult.ResultCode.DROP
                || result.RESULT_CODE == EventTransmissionResult.ResultCode.UN_SUPPORT) {
            // The server refuses the event: sending it again cannot help.
            clear(record);
            if (record.eventType != EventRecord.EventType.EventType_Normal) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("drop_count", 1).put("dropped_event_key", record.eventKey);
            } catch (JSONException ignored) {
            }
            EventRecord drop = EventRecord.createDropEvent(false, queueController.sequenceGenerator.getAndIncrement(), json);
            if (drop != null) {
                queueController.enqueue(drop, true);
            }
        } else {
            // Sent again from its first byte; the failure is written to the store.
            queueController.dirtyEntries.add(record.getQueueEntry());
        }
    }

    // Removes an acknowledged (or refused) record from queue, cache and store.
    private void clear(EventRecord record) {
        QueueEntry entry = record.getQueueEntry();
        if (queueController.pendingQueue.remove(entry)) {
            queueController.pendingBits -= entry.size;
        }
        queueController.dirtyEntries.remove(entry);
        queueController.eventCache.remove(entry);
        if (record.rowId != -1L) {
            queueController.eventCache.persistence.deleteById(record.rowId);
            queueController.eventCache.totalBits -= record.getPayloadBits();
            record.rowId = -1L;
        }
    }

    // Queues one report of the events the queue dropped (expired or over the store's cap).
    private void reportDrops(boolean isOverCache) {
        int dropped = queueController.eventCache.droppedCount;
        if (dropped <= 0) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("drop_count", dropped)
                    .put("high_priority_drop_count", queueController.eventCache.highPriorityDroppedCount);
        } catch (JSONException ignored) {
        }
        queueController.eventCache.droppedCount = 0;
        queueController.eventCache.highPriorityDroppedCount = 0;
        EventRecord drop = EventRecord.createDropEvent(isOverCache, queueController.sequenceGenerator.getAndIncrement(), json);
        if (drop != null) {
            queueController.enqueue(drop, true);
        }
    }

    @Override
    public void onStateChange(AbstractTransmitter.ConnectionState oldState, AbstractTransmitter.ConnectionState newState) {
        if (newState != AbstractTransmitter.ConnectionState.IDLE || destroyed) {
            return;
        }
        // The connection is gone: the packet in flight will get no answer.
        try {
            worker.execute(() -> {
                synchronized (lock) {
                    if (inFlight != null) {
                        inFlight.onReceiveTransmissionResult(EventTransmissionResult.invalidState());
                        EventTransmissionResult applied = inFlight.getCurrentEventTransmissionResult();
                        if (applied != null) {
                            finish(applied);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }
}
