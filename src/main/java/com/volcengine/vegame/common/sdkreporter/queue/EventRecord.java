/*
 * One reported event: its payload bytes, which carry a JSON "seq", along with priority, type, send
 * progress, failure codes and persistence flags. sCurrentOption must be set before this class is
 * first used, since its static buffer is sized from splitProtocolDataSize. setSequence is the one
 * path that changes the sequence, updating both payload and queue entry. applyResult folds a
 * transmission result into the status and counters. getQueueEntry lazily builds the queue key that
 * shares this record's eventId.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import com.volcengine.vegame.common.sdkreporter.EventTransmissionResult;
import com.volcengine.vegame.common.sdkreporter.SDKReporter;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

public final class EventRecord {

    // 预分配的缓冲区
    public static final ByteBuffer scratchBuffer = ByteBuffer.allocate(SDKReporter.sCurrentOption.splitProtocolDataSize * 1024);

    /**
     * 事件类型
     */
    public enum EventType {
        //握手包
        EventType_HandShake(1),
        // 数据上报事件
        EventType_Report(2),
        // 普通事件
        EventType_Normal(201),
        // 不支持的类型
        EventType_UnSupport(-1);
        public final short code;

        EventType(int code) {
            this.code = (short) code;
        }
    }

    // 数据库存储中的行Id
    public long rowId = -1;

    /**
     * Identity of the event: QueueEntry equality and hashing, cache lookups and store loads all go
     * by it.
     */
    public final EventId eventId;

    public final String eventKey;

    // 优先级
    public int priority = SDKReporter.PRIORITY_NORMAL;

    public final EventType eventType;

    public QueueEntry queueEntry;

    // 状态：1 待发送，3 已全部发送成功
    public int status = 1;

    // 是否需要更新到持久化存储中
    public boolean needsWrite = true;

    // 已传输的字节大小
    public int sentBytes = 0;

    // 该事件封装在网络包中且成功发送的次数
    public short successCount = 0;

    // 更新时间
    public long lastUpdateTime = System.currentTimeMillis();

    // 尝试传输的次数
    public int attemptCount = 0;

    // 传输失败的code
    public ArrayList<EventTransmissionResult.ResultCode> failureCodes = new ArrayList<>();

    // 实际传输的内容
    public byte[] payload;

    /**
     * Builds a high-priority report event from dropJson, adding the aid, key, seq and SDK version
     * to that same object. A null or empty dropJson, or any failure while adding fields, returns
     * null.
     */
    public static EventRecord createDropEvent(boolean isOverCache, int seq, JSONObject dropJson) {
        if (dropJson == null || dropJson.length() == 0) {
            return null;
        }

        String eventKey = isOverCache ? "event_drop_over" : "event_report_drop";
        try {
            dropJson.put("aid", SDKReporter.sCurrentOption.aid)
                    .put("event_key", eventKey)
                    .put("seq", seq)
                    .put("report_version", SDKReporter.SDK_VERSION);
        } catch (Throwable e) {
            return null;
        }

        byte[] payload = dropJson.toString().getBytes();
        EventRecord r = new EventRecord(eventKey, payload, EventType.EventType_Report);
        // false because seq was already put into the JSON above.
        r.setSequence(seq, false);
        r.priority = SDKReporter.PRIORITY_HIGH;
        return r;
    }

    public EventRecord(String eventKey, byte[] payload, EventType eventType) {
        this.eventId = new EventId();
        this.eventKey = eventKey;
        this.payload = payload;
        this.eventType = eventType;
    }

    public EventRecord(EventId eventId, String eventKey, byte[] payload, EventType eventType) {
        this.eventId = eventId;
        this.eventKey = eventKey;
        this.payload = payload;
        this.eventType = eventType;
    }

    /**
     * Applies the result only when attemptCount minus the recorded failures is 1. For example, 3
     * attempts with 2 failure codes gives 1 and is applied, while 3 attempts with 1 failure code
     * gives 2 and is ignored. The return value tells which case happened.
     */
    public boolean applyResult(EventTransmissionResult result) {
        // 仅处理最近一次尝试的传输结果
        boolean isLatestAttempt = (attemptCount - failureCodes.size()) == 1;
        if (isLatestAttempt) {
            EventTransmissionResult.ResultCode code = result.RESULT_CODE;
            if (code == EventTransmissionResult.ResultCode.SUCCESS) {
                successCount += 1;
                sentBytes += result.TRANSMITTED_EVENT_LEN_IN_BYTE;
                // Partial successes add up: a 2048-byte payload reaches status 3 after two
                // 1024-byte results.
                if (sentBytes >= payload.length) {
                    status = 3;
                }
            } else {
                // A failure resets progress and marks the record for writing, so it is sent again
                // from the start.
                status = 1;
                failureCodes.add(code);
                sentBytes = 0;
                successCount = 0;
                lastUpdateTime = System.currentTimeMillis();
                needsWrite = true;
            }
        }

        return isLatestAttempt;
    }

    /**
     * A seq of zero or below is ignored. If the payload is not valid JSON, it is left as it is,
     * but the entry's seq is still set.
     */
    public void setSequence(int seq, boolean modifyPayload) {
        if (seq <= 0) {
            return;
        }

        if (modifyPayload) {
            try {
                if (payload != null && payload.length > 0) {
                    String s = new String(payload);

                    JSONObject json = new JSONObject(s);
                    json.put("seq", seq);
                    // Payload length can change here, e.g. seq 9 to 10 adds a byte, while an
                    // existing queueEntry keeps the size it was created with.
                    payload = json.toString().getBytes();
                }
            } catch (Throwable e) {
            }
        }

        QueueEntry entry = getQueueEntry();
        if (entry != null) {
            entry.seq = seq;
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadBits() {
        if (payload == null)
            return 0;
        return payload.length * 8;
    }

    public String getEventKey() {
        return eventKey;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Created once and reused, so its size reflects the payload bits at first call.
     */
    public QueueEntry getQueueEntry() {
        if (queueEntry == null) {
            queueEntry = new QueueEntry(getPayloadBits());
            queueEntry.eventId = eventId;
        }

        return queueEntry;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Ordinals joined with a trailing comma, e.g. "0,2,"; an empty list gives "".
     */
    public String getFailureCodes() {
        if (failureCodes.isEmpty()) {
            return "";
        }

        StringBuilder failureCodeStrBuilder = new StringBuilder();
        for (EventTransmissionResult.ResultCode code : failureCodes) {
            failureCodeStrBuilder.append(code.ordinal());
            failureCodeStrBuilder.append(",");
        }

        return failureCodeStrBuilder.toString();
    }

    public EventId getEventId() {
        return eventId;
    }
}
